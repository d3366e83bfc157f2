package gov.va.med.hds.cd.mum.boot;

import gov.va.med.hds.cd.mum.boot.utils.Settings;

import java.io.File;

/**
 * The information the start collects for the startup class.
 */
public interface IStartupInfo {
	/**
	 * @return the folder that holds plugins/, updates/ and configuration/.
	 */
	File getRootDirectory();

	/**
	 * @return the folder where force.update is written.
	 */
	File getStartupDirectory();

	/**
	 * @return the command line arguments.
	 */
	String[] getArgs();

	/**
	 * @return the splash screen, or null when there is none.
	 */
	ISplashScreen getSplashScreen();

	/**
	 * @return the class loader that loaded the startup classes.
	 */
	ClassLoader getLoader();

	/**
	 * @return the settings of the configuration, or null before they are read.
	 */
	Settings getSettings();

	/**
	 * @param settings the settings of the configuration.
	 */
	void setSettings(Settings settings);
}
