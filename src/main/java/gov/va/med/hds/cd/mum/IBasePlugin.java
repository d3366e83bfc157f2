package gov.va.med.hds.cd.mum;

/**
 * What every plug-in has: its ID, version, directory and files.
 */
public interface IBasePlugin {
	/**
	 * @return the plug-in ID, the directory name before its first underscore.
	 */
	String getID();

	/**
	 * @return the plug-in version.
	 */
	Version getVersion();

	/**
	 * @return the directory name, ID_version.
	 */
	String getDirectory();

	/**
	 * @return the number of files.
	 */
	int getFileCount();
}
