package gov.va.med.hds.cd.mum.boot;

import gov.va.med.hds.cd.mum.boot.utils.ListMap;
import gov.va.med.hds.cd.mum.update.ConfigReaderFactory;
import gov.va.med.hds.cd.mum.update.IConfigReader;
import gov.va.med.hds.cd.mum.update.IPluginSpec;
import gov.va.med.hds.cd.mum.update.IPluginUpdater;
import gov.va.med.hds.cd.mum.update.IUpdateConstants;
import gov.va.med.hds.cd.mum.update.PluginClassFactory;
import gov.va.med.hds.cd.mum.update.Startup;
import gov.va.med.hds.cd.mum.update.UpdateManagerFactory;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.net.URL;

/**
 * Starts the program in the install folder: brings the startup plug-in up to date when
 * force.update asks for it or its folder is missing, then updates the plug-ins and launches
 * the application.
 */
public class Main {
	/**
	 * @param args [-silent] [-test=class] [-guitest=class] [-a.b.name=value] configuration
	 */
	public static void main(String[] args) {
		// The working directory is both the root and the startup folder, so plugins/ and
		// force.update are looked for under it.
		File root = new File(System.getProperty("user.dir"));
		// There is no window when headless, so every later use of the splash screen or its
		// notifier must accept null.
		SplashScreen splash = GraphicsEnvironment.isHeadless() ? null : new SplashScreen();
		IStartupInfo info = new StartupInfo(root, root, args, splash, Main.class.getClassLoader());
		try {
			updateStartupPlugin(info);
			new Startup().run(info);
		} catch (SilentAbortException e) {
			close(splash);
			System.exit(0);
		} catch (Throwable t) {
			t.printStackTrace();
			close(splash);
			try {
				// An exception without a message falls back to toString(). The finally block still
				// exits with status 1 if showing the error fails.
				UpdateManagerFactory.newUpdateNotifier().fatalErrorMessage(
						t.getMessage() != null ? t.getMessage() : t.toString());
			} finally {
				System.exit(1);
			}
		}
		// Reached when the application returns normally. There is no System.exit here, so threads
		// the application left running keep the program alive.
		close(splash);
	}

	/**
	 * When force.update is in the startup folder, or the configuration's startup plug-in has no
	 * folder in plugins/, copies that plug-in from the server, then deletes force.update.
	 * @param info the startup information.
	 * @throws Throwable when the configuration is invalid or the update fails.
	 */
	public static void updateStartupPlugin(IStartupInfo info) throws Throwable {
		File force = new File(info.getStartupDirectory(), IUpdateConstants.FORCE_COPY_FILENAME);
		URL config = UpdateManagerFactory.newUpdateManager().getConfigFileURL(info);
		IConfigReader reader = ConfigReaderFactory.newConfigReader();
		reader.readConfiguration(config, new ListMap());
		IPluginSpec spec = reader.getStartupPlugin();
		File plugins = new File(info.getRootDirectory(), "plugins");
		// Nothing is copied unless force.update exists or the startup plug-in's folder is missing.
		if (!force.exists() && new File(plugins, spec.getDirectory()).isDirectory())
			return;
		spec.assignNeededUpdates(null);
		// The progress total is the sum of every file of the spec, in bytes.
		long size = 0;
		for (int i = 0; i < spec.getFileCount(); i++)
			size += spec.getFile(i).getSize();
		IStatusNotifier notifier = null;
		// The notifier stays null when there is no splash screen or it cannot show progress.
		if (info.getSplashScreen() instanceof IStatusNotifier)
			notifier = (IStatusNotifier) info.getSplashScreen();
		IPluginUpdater updater = PluginClassFactory.newPluginUpdater();
		updater.beginUpdate(info.getRootDirectory(), IUpdateConstants.MUM_UPDATE_MESSAGE, notifier, size);
		try {
			// The URL is resolved against the configuration's URL: for .../app/config.xml it gives
			// .../app/plugins/. The trailing slash keeps later relative names inside plugins/.
			updater.update(new URL(config, "plugins/"), plugins, spec);
		} finally {
			updater.endUpdate(notifier);
		}
		// Deleted only after the update succeeds. A failure leaves force.update in place, so the
		// next start tries again.
		force.delete();
	}

	private static void close(ISplashScreen splash) {
		if (splash != null)
			splash.close();
	}
}
