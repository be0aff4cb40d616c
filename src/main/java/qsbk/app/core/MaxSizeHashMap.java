package qsbk.app.core;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map that drops its eldest entry beyond a maximum size.
 */
public class MaxSizeHashMap<K, V> extends LinkedHashMap<K, V> {
    private final int mMaxSize;

    public MaxSizeHashMap(int maxSize) {
        mMaxSize = maxSize;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > mMaxSize;
    }
}
