package gov.va.med.hds.cd.mum.boot.loader;

/**
 * A class loader that serves the classes of one plug-in.
 */
public interface IDesktopClassLoader {
	/**
	 * Makes this the plug-in's class loader.
	 * @param plugin the plug-in to serve.
	 */
	void assignPlugin(IDesktopPlugin plugin);
}
