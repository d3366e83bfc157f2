package gov.va.med.hds.cd.mum.update;

import gov.va.med.hds.cd.mum.boot.IStatusNotifier;
import gov.va.med.hds.cd.mum.boot.UpdateAuthorizationFailureException;

import java.io.File;
import java.net.URL;

/** Performs the plugin update activities */
public interface IPluginUpdater {

	/**
	 * Request from the server the files required to update a plugin and create the new
	 * plugin.
	 * @param serverLocation the URL to the MUM server
	 * @param pluginDir the directory in which the plug-in is being installed
	 * @param spec the plug-in specification
	 * @return the files that were updated and installed
	 * @throws UpdateException if the update or installation fails
	 */
	File[] update(URL serverLocation, File pluginDir, IPluginSpec spec)
			throws UpdateException, UpdateAuthorizationFailureException;

	/**
	 * Pre-initializing the update engine with information about the scope of the impeding update.
	 * This method should be called immediately prior to processing the updates for all plugins in
	 * the full installation.
	 * @param pluginBaseDir the target installation directory
	 * @param message the message shown with the progress bar
	 * @param notifier the status notifier to receive start/status/stop notifications
	 * @param totalDataRemaining the number of bytes that will be transferred in total to
	 * complete all updates
	 * @throws UpdateException if the update engine returns a fatal error
	 */
	void beginUpdate(File pluginBaseDir, String message,
			IStatusNotifier notifier, long totalDataRemaining) throws UpdateException;

	/**
	 * Performing the cleanup  and finalization operations for an entire plugin update sequence.
	 * This method is called after all of the client's plugins have been updated from the server.
	 * This should be paired with a previous invocation to beginUpdate().
	 * @param notifier the status notifier that handles the GUI display; must be the same as that
	 * passed to beginUpdate()
	 */
	void endUpdate(IStatusNotifier notifier);

	/**
	 * The listener receives update events; it is registered on the updater before updates begin.
	 */
	void assignUpdateListener(IUpdateListener listener);

}
