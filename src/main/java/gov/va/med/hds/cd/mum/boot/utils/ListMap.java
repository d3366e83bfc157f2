package gov.va.med.hds.cd.mum.boot.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Values kept in the order they were added, each also found by its key.
 * A key may hold several values.
 */
public class ListMap {
	private List values = new ArrayList();
	private Map keys = new HashMap();

	/**
	 * @param key the key of the value.
	 * @param value the value to add.
	 */
	public void add(String key, Object value) {
		// A key's list is made on its first add. Every add also goes to values, so size counts
		// duplicates and get(index) follows add order across all keys.
		List list = (List) keys.get(key);
		if (list == null) {
			list = new ArrayList();
			keys.put(key, list);
		}
		list.add(value);
		values.add(value);
	}

	/**
	 * @param index the position in the order added.
	 * @return the value at index.
	 */
	public Object get(int index) {
		return values.get(index);
	}

	/**
	 * @param key the key to look for.
	 * @return the values added under key, in order; an empty list when there are none.
	 */
	public List get(String key) {
		// A known key returns its stored list, so adding to it skips values. An unknown key gets a
		// fresh list that is not kept.
		List list = (List) keys.get(key);
		if (list == null)
			return new ArrayList();
		return list;
	}

	/**
	 * @return the number of values.
	 */
	public int size() {
		return values.size();
	}

	/** Removes every value. */
	public void clear() {
		values.clear();
		keys.clear();
	}
}
