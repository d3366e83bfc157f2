package gov.va.med.hds.cd.mum.boot.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Keys in the order they were added, each with one value. A key may be null.
 */
public class KeyedList {
	/**
	 * keys and values are parallel lists; entry i pairs keys[i] with values[i].
	 */
	private List keys = new ArrayList();
	private List values = new ArrayList();

	/**
	 * @param key the key; may be null.
	 * @param value the value of the key.
	 */
	public void add(String key, Object value) {
		// Duplicates are not checked. get and update act only on the first match.
		keys.add(key);
		values.add(value);
	}

	/**
	 * @return the keys in the order added.
	 */
	public List getKeys() {
		// The live list is returned, so changes to it change this KeyedList.
		return keys;
	}

	/**
	 * Replaces the value of a key.
	 * @param key the key.
	 * @param value the new value.
	 */
	public void update(String key, Object value) {
		int index = keys.indexOf(key);
		// An unknown key is ignored and nothing is added.
		if (index >= 0)
			values.set(index, value);
	}

	/**
	 * @param key the key.
	 * @return the value of the key, or null when the key is not held.
	 */
	public Object get(String key) {
		// indexOf compares with equals, so a null key is found too.
		int index = keys.indexOf(key);
		if (index < 0)
			return null;
		return values.get(index);
	}
}
