/*
 * Prepares plugin class loaders, then either runs a JUnit test class or starts the application
 * plugin. launchApplication first resolves each plugin's files and manifest. It then initialises
 * the class loader manager with the command-line arguments, hands the startup plugin to a desktop
 * loader when one is present, and assigns loaders to all specs. A -test= or -guitest= argument
 * switches to test mode. Otherwise the application object is created, settings from a sibling
 * .settings file and the command line are merged, and plugin sources are built before the app is
 * run.
 */
package gov.va.med.hds.cd.mum.update;

import gov.va.med.hds.cd.mum.IApplication;
import gov.va.med.hds.cd.mum.IPluginSource;
import gov.va.med.hds.cd.mum.InvalidPluginException;
import gov.va.med.hds.cd.mum.boot.IBootConstants;
import gov.va.med.hds.cd.mum.boot.IStartupInfo;
import gov.va.med.hds.cd.mum.boot.loader.ClassLoaderManager;
import gov.va.med.hds.cd.mum.boot.loader.IDesktopClassLoader;
import gov.va.med.hds.cd.mum.boot.utils.ITreeData;
import gov.va.med.hds.cd.mum.boot.utils.ListMap;
import gov.va.med.hds.cd.mum.boot.utils.TreeDataFactory;
import gov.va.med.hds.cd.mum.utils.MUMUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;

/** Initializes the class loaders and launches the target application program */
public class ApplicationLauncher implements IApplicationLauncher,
		IUpdateConstants, IBootConstants {

	/**
	 * {@inheritDoc}
	 */
	public void launchApplication(URL configFile, ListMap specs,
			IStartupInfo info, IPluginSpec startupSpec) throws Throwable {

		// Dependencies are resolved first, so every spec has had its files and manifest processed
		// before any class loader is set up.
		assignPluginDependencies(specs, info);

		ClassLoaderManager.init(info.getArgs());

		if (info.getLoader() instanceof IDesktopClassLoader) {
			((IDesktopClassLoader) info.getLoader())
					.assignPlugin(startupSpec);
		}

		ClassLoaderManager.assignClassLoaders(info.getLoader(), specs);

		IApplication app;

		// Test mode is chosen when any argument begins with -test= or -guitest=. In that case no
		// application object is created and no settings are merged.
		if (this.runTests(info)) {
			this.releaseSingletons();
			this.executeTests(specs, info);
		} else {
			// Instantiates the first spec that names a non-empty application class.
			app = getAppObject(specs);
			Startup.notify(info, LAUNCHING_APP_MESSAGE);
			this.getSettingsXML(configFile, info);
			IPluginSource[] source = getPluginSource(specs);
			// Set-up is done, so release the singletons before running the application.
			this.releaseSingletons();
			// Settings stay null when the startup info carries none, and the application then
			// receives null.
			ITreeData settings = null;
			if (info.getSettings() != null) {
				settings = info.getSettings().data();
			}
			app.run(info.getArgs(), settings, source, info.getSplashScreen());
		}
	}


	private void releaseSingletons() {
		TreeDataFactory.releaseSingleton();
	}

	private boolean runTests(IStartupInfo info) {
		// -test= is checked before -guitest=, matching the order executeTests uses.
		if (this.getTestClass("-test=", info) != null) {
			return true;
		} else if (this.getTestClass("-guitest=", info) != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the text after the first argument that starts with the tag, e.g. -test=foo.MyTest
	 * yields foo.MyTest. Null args, null entries or no match give null. An argument of exactly
	 * -test= yields an empty string, which still counts as a match.
	 */
	private String getTestClass(String tag, IStartupInfo info) {

		if (info.getArgs() != null) {
			for (int i = 0; i < info.getArgs().length; i++) {
				String arg = info.getArgs()[i];

				if (arg != null && arg.startsWith(tag)) {
					return arg.substring(tag.length());
				}
			}
		}

		return null;
	}

	private void executeTests(ListMap specs, IStartupInfo info)
			throws TestFailureException {

		// The text runner gets one argument for -test=. Otherwise the UI runner gets a second
		// argument, -noloading, so cnt is the args length, e.g. -guitest=a.B gives {"a.B",
		// "-noloading"}.
		String junitClassName = JUNIT_TEXT_TEST_CLASS;
		String testClassName = this.getTestClass("-test=", info);
		int cnt = 1;

		if (testClassName == null) {
			junitClassName = JUNIT_UI_TEST_CLASS;
			testClassName = this.getTestClass("-guitest=", info);
			cnt++;
		}

		for (int i = 0; i < specs.size(); i++) {
			IPluginSpec spec = (IPluginSpec) specs.get(i);

			// The spec ID is lower-cased before comparison, and the first matching spec's loader
			// loads the runner.
			if (spec.getID().toLowerCase().equals(JUNIT)) {
				try {
					Class junit = spec.getClassLoader().loadClass(
							junitClassName);
					String[] args = new String[cnt];
					args[0] = testClassName;

					if (cnt > 1) {
						args[1] = "-noloading";
					}

					// The method takes a String array and is invoked with a null target, so it
					// must be static.
					Method main = junit.getMethod(MAIN_METHOD, args.getClass());

					if (info.getSplashScreen() != null) {
						info.getSplashScreen().close();
					}

					// The splash screen is closed and the shared loader reset just before control
					// passes to the test runner.
					ClassLoaderManager.resetSharedLoader();
					main.invoke(null, new Object[] {args});

					return;

				} catch (ClassNotFoundException e) {
					throw new TestFailureException(JUNIT_RUN_ERROR, e);
				} catch (NoSuchMethodException e) {
					throw new TestFailureException(JUNIT_RUN_ERROR, e);
				} catch (IllegalAccessException e) {
					throw new TestFailureException(JUNIT_RUN_ERROR, e);
				} catch (InvocationTargetException e) {
					throw new TestFailureException(JUNIT_RUN_ERROR, e);
				}
			}

		}

		// Reached only when no spec matched, so no test ran.
		throw new IllegalArgumentException(
				JUNIT_PLUGIN_NOT_FOUND);
	}

	private void getSettingsXML(URL configFile, IStartupInfo info)
			throws MalformedURLException {
		// Merging happens only when settings exist and the config URL ends in .xml in any case,
		// e.g. .../app.XML becomes .../app.settings. An unreadable file leaves reader null, which
		// is still passed to mergeWithSettings. Command-line parameters are merged after the file,
		// so they are applied last.
		if (info.getSettings() != null && configFile != null) {
			String path = configFile.toString();

			if (path.toLowerCase().endsWith(".xml")) {
				path = path.substring(0, path.length() - ".xml".length())
						.concat(".settings");
				URL settingsFile = MUMUtils.newURL(path);
				Reader reader;
				try {
					reader = new InputStreamReader(settingsFile.openConnection()
							.getInputStream());
				} catch (IOException e) {
					reader = null;
				}
				info.getSettings().mergeWithSettings(reader);

				info.getSettings().mergeWithCommandLineParameters(info.getArgs());
			}
		}
	}

	private IPluginSource[] getPluginSource(ListMap specs) {
		// One plugin source per spec, index-aligned with the specs list.
		IPluginSource[] source = new IPluginSource[specs.size()];

		for (int i = 0; i < specs.size(); i++) {
			source[i] = PluginClassFactory.newPluginSource((IPluginSpec) specs
					.get(i));
		}

		return source;
	}

	/**
	 * Parse the needed jar files and manifest URLs from the plugin specification
	 * data (the configuration.xml) and from the manifest.xml.
	 */
	public void assignPluginDependencies(ListMap specs, IStartupInfo info)
			throws InvalidPluginException, MalformedURLException {

		// Each spec's files are resolved against the root directory before its manifest is loaded;
		// the returned file array is not kept here.
		for (int i = 0; i < specs.size(); i++) {
			IPluginSpec spec = (IPluginSpec) specs.get(i);

			spec.getFiles(info.getRootDirectory());
			spec.loadManifest(spec.getManifestURL());
		}
	}

	private IApplication getAppObject(ListMap specs)
			throws ClassNotFoundException, InstantiationException,
			IllegalAccessException {

		// Each application object is created through its own spec's class loader and no-argument
		// constructor; null is returned when no spec names one.
		for (int i = 0; i < specs.size(); i++) {
			IPluginSpec spec = (IPluginSpec) specs.get(i);

			if (spec.getApplicationClassName() != null
					&& spec.getApplicationClassName().length() > 0) {

				Class appClass = spec.getClassLoader().loadClass(
						spec.getApplicationClassName());

				return (IApplication) appClass.newInstance();
			}
		}

		return null;
	}

}
