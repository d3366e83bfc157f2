package gov.va.med.hds.cd.mum.boot.utils;

import java.io.File;
import java.io.IOException;

/**
 * Tree data that can be built, changed and saved.
 */
public interface ISavableTreeData extends ILoadableTreeData {
	/**
	 * Replaces the tree by a new root element.
	 * @param name the root's name.
	 * @return the root's id.
	 */
	int createRoot(String name);

	/**
	 * @param parent the element.
	 * @param name the new child's name.
	 * @return the new child's id.
	 */
	int createChild(int parent, String name);

	/**
	 * @param id the element.
	 * @param name the attribute's name.
	 * @param value the attribute's value.
	 */
	void setAttribute(int id, String name, String value);

	/**
	 * Removes a child element; the ids of the other elements stay valid.
	 * @param parent the element.
	 * @param child the child to remove.
	 */
	void removeChild(int parent, int child);

	/**
	 * @param file the file to write the XML to.
	 * @throws IOException when the file can not be written.
	 */
	void save(File file) throws IOException;
}
