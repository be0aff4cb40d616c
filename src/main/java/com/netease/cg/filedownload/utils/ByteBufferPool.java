/*
 * A static pool of at most 16 byte arrays, shared across threads under one lock. obtain removes
 * and returns a pooled array of exactly the requested length or allocates a new one. recycle keeps
 * a returned array only while fewer than 16 are held.
 */
package com.netease.cg.filedownload.utils;

import java.util.ArrayDeque;

/**
 * Reuses the read buffers of the segment workers; only buffers of the default size are kept.
 */
public class ByteBufferPool {
    private static final int MAX_POOLED = 16;
    private static final ArrayDeque<byte[]> sPool = new ArrayDeque<>();

    public static byte[] obtain(int size) {
        synchronized (sPool) {
            for (byte[] buffer : sPool) {
                if (buffer.length == size) {
                    sPool.remove(buffer);
                    return buffer;
                }
            }
        }
        return new byte[size];
    }

    public static void recycle(byte[] buffer) {
        if (buffer == null) {
            return;
        }
        synchronized (sPool) {
            if (sPool.size() < MAX_POOLED) {
                sPool.push(buffer);
            }
        }
    }
}
