package gov.va.med.hds.cd.mum.update;

import gov.va.med.hds.cd.mum.InvalidConfigurationException;
import gov.va.med.hds.cd.mum.boot.utils.ListMap;
import gov.va.med.hds.cd.mum.boot.utils.Settings;

import java.net.URL;

/** Reads the configuration file and parses it */
public interface IConfigReader {

	/**
	 * @return The CRC value for the config file.
	 */
	long getCRC();

	/**
	 * Reads and parses the configuration file into the plugins list.
	 * @param configFile the URL of the configuration file
	 * @param plugins the ListMap to be filled with the plugin specifications
	 * @throws InvalidConfigurationException if the configuration file is invalid
	 */
	void readConfiguration(URL configFile, ListMap plugins) throws InvalidConfigurationException;

	/**
	 * @return The Plugin used to make the initial connection to the server.
	 */
	IPluginSpec getStartupPlugin();

	/**
	 * @return The settings section of the configuration.
	 */
	Settings getSettings();

}
