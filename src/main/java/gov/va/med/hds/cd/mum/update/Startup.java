/*
 * Runs one startup. It creates the usage tracker and update manager, and the manager updates the
 * plugins. It then records plugin usage, removes plugins unused for too long, shows a completion
 * message and launches the application. With a "-silent" argument it throws SilentAbortException
 * after the plugins are updated, instead of launching.
 */
package gov.va.med.hds.cd.mum.update;

import gov.va.med.hds.cd.mum.InvalidConfigurationException;
import gov.va.med.hds.cd.mum.boot.IStartup;
import gov.va.med.hds.cd.mum.boot.IStartupInfo;
import gov.va.med.hds.cd.mum.boot.IStatusNotifier;
import gov.va.med.hds.cd.mum.boot.SilentAbortException;
import gov.va.med.hds.cd.mum.boot.utils.Utils;

import java.io.File;

/**
 * The startup class that updates the plug-ins and then
 * launches the application.
 */
public class Startup implements IStartup, IUpdateConstants {
	public void run(IStartupInfo info) throws Throwable {
		init(info);
		manager.update(info);
		finish(info);
	}

	private void finish(IStartupInfo info) throws Throwable {
		// Usage is recorded for the manager's specs before deletion runs, so plugins in current
		// use are dated today and kept.
		tracker.trackPluginUsage(manager.getSpecs());
		tracker.deleteUnusedPlugins(manager.getCurrentPlugins());
		notify(info, PLUGINS_UPDATED_MESSAGE);
		if (Utils.hasArgument(info.getArgs(), "-silent"))
			throw new SilentAbortException();
		launchApplication(info);
	}

    private void launchApplication(IStartupInfo info)
	throws InvalidConfigurationException, Throwable {
	    ApplicationLauncherFactory.newApplicationLauncher().launchApplication(manager.getConfigFileURL(info), manager.getSpecs(), info, manager.getStartupSpec());
	}

	public static void notify(IStartupInfo info, String message) {
		// Only a splash screen that also implements IStatusNotifier shows the message; otherwise
		// nothing is displayed.
		if (info.getSplashScreen() != null) {
			if (info.getSplashScreen() instanceof IStatusNotifier)
				((IStatusNotifier)info.getSplashScreen()).displayMessage(message);
		}
	}

	private void init(IStartupInfo info) {
		File root;
		
		// A null info gives the tracker a null root directory.
		if (info != null)
			root = info.getRootDirectory();
		else
			root = null;
		tracker = PluginClassFactory.newPluginUsageTracker(root);
		manager = UpdateManagerFactory.newUpdateManager();
	}
	
	private IUpdateManager manager;
	private IPluginUsageTracker tracker;
}
