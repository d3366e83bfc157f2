package gov.va.med.hds.cd.mum.boot.utils;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Creates tree data objects.
 */
public class TreeDataFactory {
	/**
	 * Made on the first call and shared by every tree made after it, until released.
	 */
	private static DocumentBuilderFactory factory;

	/**
	 * @return a new, empty tree built on the JDK's XML parser.
	 */
	public static ISavableTreeData getSimpleXMLTreeDataInstance() {
		if (factory == null)
			factory = DocumentBuilderFactory.newInstance();
		return new SimpleXMLTreeData(factory);
	}

	/** Drops the parser factory kept between calls. */
	public static void releaseSingleton() {
		// Trees made earlier keep the old factory. The next call creates a new one.
		factory = null;
	}
}
