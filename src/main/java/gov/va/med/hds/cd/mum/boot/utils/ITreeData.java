package gov.va.med.hds.cd.mum.boot.utils;

/**
 * An XML element tree whose elements are addressed by int ids; -1 means none.
 */
public interface ITreeData {
	/**
	 * @return the id of the root element, or -1 when there is none.
	 */
	int getRootID();

	/**
	 * @param id the element.
	 * @return the element's name.
	 */
	String getName(int id);

	/**
	 * @param id the element.
	 * @param name the attribute's name.
	 * @return the attribute's value, or null when it is absent.
	 */
	String getAttribute(int id, String name);

	/**
	 * @param id the element.
	 * @return the element's text.
	 */
	String getValue(int id);

	/**
	 * @param id the element.
	 * @return the number of child elements.
	 */
	int getChildCount(int id);

	/**
	 * @param parent the element.
	 * @param index the position among its child elements.
	 * @return the id of the child element.
	 */
	int getChildID(int parent, int index);

	/**
	 * @param parent the element.
	 * @param name the name to look for.
	 * @return the first child element of that name, or -1.
	 */
	int findChildID(int parent, String name);

	/**
	 * @param parent the element.
	 * @param name the name to look for.
	 * @param after the child to search after; -1 searches from the start.
	 * @return the next child element of that name after the child after, or -1.
	 */
	int findChildID(int parent, String name, int after);
}
