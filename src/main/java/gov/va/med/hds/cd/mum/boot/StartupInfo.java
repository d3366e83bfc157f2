package gov.va.med.hds.cd.mum.boot;

import gov.va.med.hds.cd.mum.boot.utils.Settings;

import java.io.File;

/**
 * The startup information that the start hands to the startup class.
 */
public class StartupInfo implements IStartupInfo {
	private File rootDirectory;
	private File startupDirectory;
	private String[] args;
	private ISplashScreen splashScreen;
	private ClassLoader loader;
	/**
	 * Null until setSettings is called; the constructor never sets it.
	 */
	private Settings settings;

	/**
	 * @param rootDirectory the folder that holds plugins/, updates/ and configuration/.
	 * @param startupDirectory the folder where force.update is written.
	 * @param args the command line arguments.
	 * @param splashScreen the splash screen, or null.
	 * @param loader the loader that loaded the startup classes.
	 */
	public StartupInfo(File rootDirectory, File startupDirectory, String[] args,
			ISplashScreen splashScreen, ClassLoader loader) {
		// Root and startup folder may be the same File, as Main passes them.
		this.rootDirectory = rootDirectory;
		this.startupDirectory = startupDirectory;
		// The array is held as given, so later changes to it are seen by getArgs.
		this.args = args;
		this.splashScreen = splashScreen;
		this.loader = loader;
	}

	public File getRootDirectory() {
		return rootDirectory;
	}

	public File getStartupDirectory() {
		return startupDirectory;
	}

	public String[] getArgs() {
		return args;
	}

	public ISplashScreen getSplashScreen() {
		return splashScreen;
	}

	public ClassLoader getLoader() {
		return loader;
	}

	public Settings getSettings() {
		return settings;
	}

	public void setSettings(Settings settings) {
		this.settings = settings;
	}
}
