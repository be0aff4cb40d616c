package qsbk.app.utils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A cache that holds strong references to a limited number of values. Each time
 * a value is accessed, it is moved to the head of a queue. When a value is
 * added to a full cache, the value at the end of that queue is evicted and may
 * become eligible for garbage collection.
 */
public class LruNumCache<K, V> {

	private int maxNum = 3;

	private final LinkedHashMap<K, V> map;

	public LruNumCache(int maxSize) {
		this.maxNum = maxSize;
		// Access order: every get or put moves the entry to the tail, so iteration runs from least
		// to most recently used.
		map = new LinkedHashMap<K, V>(0, 0.75f, true);
	}

	public void putValue(K key, V value) {
		map.put(key, value);
		if (map.values().size() > maxNum) {
			// Drops the surplus from the head, the least recently used entries; a smaller setSize
			// takes effect only on the next put.
			removeNode(map.values().size() - maxNum);
		}
	}

	public void setSize(int maxSize) {
		this.maxNum = maxSize;
	}

	private void removeNode(int toRemove) {
		int index = 0;
		Iterator<Map.Entry<K, V>> iterator = map.entrySet().iterator();
		while (iterator.hasNext()) {
			if (index == toRemove) {
				break;
			}
			iterator.next();
			iterator.remove();
			index++;
		}
	}

	public V get(K k) {
		return map.get(k);
	}

	/**
	 * Counts from the tail: 0 is the most recently used entry.
	 */
	public V getLast(int lastPosition) {
		if (map.values().size() <= lastPosition) {
			return null;
		}
		int toFind = map.values().size() - 1;
		int index = 0;
		for (Map.Entry<K, V> entry : map.entrySet()) {
			if (toFind - lastPosition == index) {
				K key = entry.getKey();
				// map.get also moves this entry to the tail, so positions change after every read.
				return map.get(key);
			}
			index++;
		}
		return null;
	}

	public V get(int position) {
		if (map.values().size() <= position) {
			return null;
		}
		int index = 0;
		for (Map.Entry<K, V> entry : map.entrySet()) {
			if (index == position) {
				K key = entry.getKey();
				return map.get(key);
			}
			index++;
		}
		return null;
	}

	public Map<K, V> getMap() {
		return map;
	}

	public void clearAll() {
		map.clear();
	}

}
