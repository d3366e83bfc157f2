package gov.va.med.hds.cd.mum.update;

import gov.va.med.hds.cd.mum.IDependentPlugin;
import gov.va.med.hds.cd.mum.InvalidPluginException;
import gov.va.med.hds.cd.mum.boot.loader.IDesktopPlugin;
import gov.va.med.hds.cd.mum.boot.utils.ITreeData;

import java.io.File;
import java.net.URL;

/**
 * Provides the specification for a plugin including it's dependencies.
 */
public interface IPluginSpec extends IDependentPlugin, IDesktopPlugin {

	/**
	 * @param index The position in the file list.
	 * @return The SpecFileEntry at the index
	 */
	public abstract SpecFileEntry getFile(int index);

	/**
	 * @param plugin The currently installed plugin to update from.
	 * @return true if the update plugin and the client have the same files.
	 */
	public abstract boolean samePlugin(IExistingPlugin plugin);

	/**
	 * @param plugin The currently installed plugin to update from.
	 */
	public abstract void assignNeededUpdates(IExistingPlugin plugin);

	/**
	 * @return true when the plugin needs updating.
	 */
	public abstract boolean hasUpdates();

	/**
	 * @param rootDir The plugin root directory.
	 * @return The Files to be loaded for this plugin.
	 */
	public abstract File[] getFiles(File rootDir);

	/**
	 * @param rootDir The plugin root directory.
	 * @return The URLs to be loaded for this plugin.
	 */
	public abstract URL[] getURLs(File rootDir);

	/**
	 * @return The URL to the manifest for this plugin.
	 */
	public abstract URL getManifestURL();

	/**
	 * @return The assigned ClassLoader
	 */
	ClassLoader getClassLoader();

	/**
	 * @param loader Assign the ClassLoader to be used for this plugin.
	 */
	void setClassLoader(ClassLoader loader);

	/**
	 * Load the manifest for the plugin from the URL.
	 * @param manifestURL the URL to the plugin's manifest.xml
	 * @throws InvalidPluginException if an error occurs while parsing the manifest
	 */
	void loadManifest(URL manifestURL) throws InvalidPluginException;

	/**
	 * Returns the parsed manifest tree, which is available only after loadManifest has been
	 * called.
	 */
	ITreeData getManifestXML();

}
