package gov.va.med.hds.cd.mum.update;

import gov.va.med.hds.cd.mum.boot.IStartupInfo;
import gov.va.med.hds.cd.mum.boot.utils.ListMap;

import java.net.URL;

/** Initializes the class loaders and launches the target application program */
public interface IApplicationLauncher {

	/**
	 * Initialize the class loaders and launch the target application.
	 * @param configFile the configuration MUM file in which the Application plugin was specified
	 * @param specs the specifications for each plugin to be loaded into the class loader
	 * @param info the runtime information collected during startup
	 * @param startupSpec the plugin needed for starting the Desktop application
	 * @throws Throwable if the application cannot be launched
	 */
	void launchApplication(URL configFile, ListMap specs, IStartupInfo info, IPluginSpec startupSpec)
			throws Throwable;
}
