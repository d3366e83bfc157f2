package gov.va.med.hds.cd.mum.update;

import gov.va.med.hds.cd.mum.boot.utils.ListMap;

import java.io.File;
import java.io.FileNotFoundException;

/** Scans installed plugin directories and parses the plugins */
public interface IPluginLocator {

	/**
	 * Populate the plugins map with all plugin information found in the pluginDir.
	 * @param pluginDir the directory containing the plugins
	 * @param plugins the map to hold the plugin information
	 * @throws FileNotFoundException if the plugin source directory was not found
	 * @throws InvalidPluginDirectoryException if the plugin directory is invalid
	 */
	void locatePlugins(File pluginDir, ListMap plugins)
			throws FileNotFoundException, InvalidPluginDirectoryException;

}
