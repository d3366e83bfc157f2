package gov.va.med.hds.cd.mum.boot;

/**
 * The class that the start runs once the startup plug-in is up to date.
 */
public interface IStartup {
	/**
	 * Updates the plug-ins and launches the application.
	 * @param info the startup information.
	 * @throws Throwable when the update or the launch fails.
	 */
	void run(IStartupInfo info) throws Throwable;
}
