/*
 * Reads a whole file into memory through a FileChannel or a stream copy, and writes a byte array
 * to a file after creating its parent folders. Failures are printed and turned into a null or
 * false result. Each method closes what it opened through CloseUtils.closeIO in a finally block.
 */
package com.netease.cg.filedownload.utils;

import com.netease.cg.center.sdk.utils.CloseUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Whole-file reads and writes; every method returns null or false instead of throwing.
 */
public class FileIOUtil {

    public static byte[] readFile2BytesByChannel(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        FileChannel channel = null;
        try {
            channel = new RandomAccessFile(file, "r").getChannel();
            // The buffer is sized once from the channel's length, so the returned array has
            // exactly that length. The loop ends when read returns 0 on a full buffer or -1 at the
            // end of the file.
            ByteBuffer buffer = ByteBuffer.allocate((int) channel.size());
            while (channel.read(buffer) > 0) {
                // reads until the buffer is full or the file ends
            }
            return buffer.array();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            CloseUtils.closeIO(channel);
        }
    }

    public static byte[] readFile2BytesByStream(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies in 8 KB chunks, so the file length need not be known in advance.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            CloseUtils.closeIO(in);
        }
    }

    public static boolean writeFileFromBytesByStream(File file, byte[] bytes) {
        return writeFileFromBytesByStream(file, bytes, false);
    }

    public static boolean writeFileFromBytesByStream(File file, byte[] bytes, boolean append) {
        if (file == null || bytes == null) {
            return false;
        }
        File parent = file.getParentFile();
        // Missing parent folders are created first; if that fails nothing is written and false is
        // returned. With append false an existing file is truncated.
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file, append);
            out.write(bytes);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            CloseUtils.closeIO(out);
        }
    }
}
