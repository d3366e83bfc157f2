package gov.va.med.hds.cd.mum.boot;

/**
 * The window shown while the plug-ins are updated and the application starts.
 */
public interface ISplashScreen {
	/** Closes the window. */
	void close();
}
