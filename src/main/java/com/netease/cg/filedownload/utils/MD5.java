/*
 * Computes MD5 digests of a UTF-8 string or of a file's bytes and renders them through toHex as 32
 * lower-case hex characters. Each call makes its own MessageDigest, so calls share no digest
 * state.
 */
package com.netease.cg.filedownload.utils;

import com.netease.cg.center.sdk.utils.CloseUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Lower-case hex MD5 digests.
 */
public class MD5 {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private static MessageDigest digest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must support MD5, so this path is not expected; the checked
            // exception is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Each byte yields two chars, high nibble first. Masking with 0x0f after the shift
            // removes the sign bits, so the byte -1 (0xff) gives "ff".
            chars[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
            chars[i * 2 + 1] = HEX[bytes[i] & 0x0f];
        }
        return new String(chars);
    }

    public static String getStringMD5(String text) {
        // A null text is hashed as the empty string instead of throwing.
        return toHex(digest().digest((text == null ? "" : text).getBytes(Charset.forName("UTF-8"))));
    }

    /** Null when the file cannot be read. */
    public static String getFileMD5(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            MessageDigest md = digest();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                md.update(buffer, 0, len);
            }
            return toHex(md.digest());
        } catch (IOException e) {
            return null;
        } finally {
            CloseUtils.closeIO(in);
        }
    }
}
