package gov.va.med.hds.cd.mum;

import gov.va.med.hds.cd.mum.boot.utils.KeyedList;

/**
 * A plug-in of the configuration, with the plug-ins it requires.
 */
public interface IDependentPlugin extends IBasePlugin {
	/**
	 * @return the name shown to the user, or null.
	 */
	String getName();

	/**
	 * @return the directory on the server that holds the plug-in's files.
	 */
	String getSourceDirectory();

	/**
	 * @return the application class, or null when the plug-in names none.
	 */
	String getApplicationClassName();

	/**
	 * @return the directories of the required plug-ins, each mapped to its spec once found.
	 */
	KeyedList requiredPlugins();
}
