package gov.va.med.hds.cd.mum.boot.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of strings.
 */
public class SimpleList {
	private List items = new ArrayList();

	/**
	 * @param item the string to add.
	 */
	public void add(String item) {
		// Duplicates are kept as separate entries. Lookup goes by String equals, which is
		// case-sensitive.
		items.add(item);
	}

	/**
	 * @param item the string to look for.
	 * @return true when the list holds item.
	 */
	public boolean contains(String item) {
		return items.contains(item);
	}
}
