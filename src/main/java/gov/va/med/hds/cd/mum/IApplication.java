package gov.va.med.hds.cd.mum;

import gov.va.med.hds.cd.mum.boot.ISplashScreen;
import gov.va.med.hds.cd.mum.boot.utils.ITreeData;

/**
 * The application that the configuration's application entry names. The class has a public
 * constructor without arguments.
 */
public interface IApplication {
	/**
	 * Runs the application.
	 * @param args the command line arguments.
	 * @param settings the merged settings, or null.
	 * @param plugins one source per plug-in.
	 * @param splash the splash screen, or null.
	 * @throws Throwable when the application fails.
	 */
	void run(String[] args, ITreeData settings, IPluginSource[] plugins, ISplashScreen splash)
		throws Throwable;
}
