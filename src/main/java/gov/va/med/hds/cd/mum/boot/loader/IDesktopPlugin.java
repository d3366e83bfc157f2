package gov.va.med.hds.cd.mum.boot.loader;

import gov.va.med.hds.cd.mum.boot.utils.KeyedList;
import gov.va.med.hds.cd.mum.boot.utils.SimpleList;

import java.io.File;

/**
 * A plug-in as its class loader sees it.
 */
public interface IDesktopPlugin {
	/**
	 * @return the number of files of the plug-in.
	 */
	int getFileCount();

	/**
	 * @param index the position in the file list.
	 * @return the installed file.
	 */
	File getPhysicalFile(int index);

	/**
	 * @param index the position in the file list.
	 * @return the packages the file serves, or null when it lists none.
	 */
	SimpleList getFilePackages(int index);

	/**
	 * @return true when every class of the plug-in is published.
	 */
	boolean publishAllClasses();

	/**
	 * @return the names of the published classes.
	 */
	SimpleList getPublishedClasses();

	/**
	 * @return the required plug-ins, keyed by directory.
	 */
	KeyedList getLinkedPlugins();

	/**
	 * @return the plug-in's class loader.
	 */
	ClassLoader getClassLoader();

	/**
	 * @param loader the plug-in's class loader.
	 */
	void setClassLoader(ClassLoader loader);
}
