// Stand-in for Tencent MMKV (its JNI store cannot load on the JVM): an in-memory key-value store per id.
package com.tencent.mmkv;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MMKV {

    private static final Map<String, MMKV> sInstances = new HashMap<>();
    private static String sRootDir;

    private final Map<String, Object> mValues = new ConcurrentHashMap<>();

    private MMKV() {
    }

    public static String initialize(Context context) {
        sRootDir = context.getFilesDir().getAbsolutePath() + "/mmkv";
        return sRootDir;
    }

    public static MMKV mmkvWithID(String id) {
        synchronized (sInstances) {
            // stores live under the root folder, as the files of the real store do
            MMKV kv = sInstances.get(sRootDir + "/" + id);
            if (kv == null) {
                kv = new MMKV();
                sInstances.put(sRootDir + "/" + id, kv);
            }
            return kv;
        }
    }

    private boolean put(String key, Object value) {
        if (key == null) {
            return false;
        }
        if (value == null) {
            mValues.remove(key);
        } else {
            mValues.put(key, value);
        }
        return true;
    }

    public boolean encode(String key, int value) {
        return put(key, value);
    }

    public boolean encode(String key, boolean value) {
        return put(key, value);
    }

    public boolean encode(String key, long value) {
        return put(key, value);
    }

    public boolean encode(String key, float value) {
        return put(key, value);
    }

    public boolean encode(String key, double value) {
        return put(key, value);
    }

    public boolean encode(String key, String value) {
        return put(key, value);
    }

    public boolean encode(String key, byte[] value) {
        return put(key, value == null ? null : value.clone());
    }

    public boolean encode(String key, Set<String> value) {
        return put(key, value == null ? null : new java.util.HashSet<>(value));
    }

    public String decodeString(String key) {
        Object value = mValues.get(key);
        return value instanceof String ? (String) value : null;
    }

    public boolean decodeBool(String key, boolean defaultValue) {
        Object value = mValues.get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public int decodeInt(String key, int defaultValue) {
        Object value = mValues.get(key);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    public boolean contains(String key) {
        return key != null && mValues.containsKey(key);
    }

    public long count() {
        return mValues.size();
    }

    public String[] allKeys() {
        return mValues.keySet().toArray(new String[0]);
    }

    // Writes go straight to memory, so there is nothing left to flush.
    public boolean commit() {
        return true;
    }
}
