/*
 * Copies one plugin's files from a source URL into a staging "updates" directory, checks each copy
 * against the CRC in its spec entry, then moves the checked files into the plugin's final
 * directory. beginUpdate opens a session: it claims the staging directory with a flag file and
 * sets up the progress display. endUpdate closes the session by deleting the staging tree, and
 * update throws if no session is open. The file arrays are index-aligned with the spec's file
 * entries. The private helpers share a string buffer, a checksum calculator and stream fields, so
 * an instance handles one update at a time.
 */
package gov.va.med.hds.cd.mum.update;

import gov.va.med.hds.cd.mum.IMUMConstants;
import gov.va.med.hds.cd.mum.boot.IStatusNotifier;
import gov.va.med.hds.cd.mum.boot.SilentAbortException;
import gov.va.med.hds.cd.mum.boot.UpdateAuthorizationFailureException;
import gov.va.med.hds.cd.mum.utils.ChecksumCalculator;
import gov.va.med.hds.cd.mum.utils.MUMUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class PluginUpdater implements IPluginUpdater, IUpdateConstants {

	protected PluginUpdater() {
	}

	/**
	 * Returns the final file handles, but cleanUp nulls the slots of entries not flagged for
	 * update, so only the moved files remain non-null; the source URL, target root and spec must
	 * all be non-null.
	 */
	public File[] update(URL fromPluginDir, File toPluginDir, IPluginSpec plugin)
	throws UpdateException, UpdateAuthorizationFailureException {
		// Files are first copied into the updates directory and only
		// moved into place once they have all been copied and verified.

		if ((fromPluginDir == null) || (plugin == null) || (toPluginDir == null))
			throw new NullPointerException();

		// Only beginUpdate sets updating, so a call without an open session fails here before
		// anything is written.
		if (!updating)
			throw new UpdateException(UPDATER_NOT_STARTED_ERROR);

		// Show which plugin is being copied.
		notify(plugin);

		// DETERMINE NAMES
		// Temp directory where a "copy" of the plugin files will be
		// placed.
		File pluginDir = new File(updateDirectory, plugin.getDirectory());
		// Final directory for the plugin files.
		File finalPluginDir = new File(toPluginDir, plugin.getDirectory());
		// Canonical-path checks reject a plugin directory name that would resolve outside the
		// staging or target root, such as one containing "..", before any directory is created.
		checkWithin(updateDirectory, pluginDir);
		checkWithin(toPluginDir, finalPluginDir);
		try {
			// Create the intermediate directory.
			pluginDir.mkdirs();
		}
		catch (SecurityException e) {
			throw new UpdateException(IMUMConstants.WRITE_FAILURE_ERROR, e);
		}

		// Destination for the final plugin files.
		File[] results = getResults(plugin, toPluginDir);
		// File handles for the intermediate copy of the plugin files.
		File[] updates = getUpdates(plugin, updateDirectory);
		// Each staged and final file must also stay inside its own plugin directory; null slots in
		// updates are skipped.
		checkWithin(finalPluginDir, results);
		checkWithin(pluginDir, updates);

		// Copy/update plugin files into the updateDirectory.
		copyPlugin(fromPluginDir, pluginDir, plugin, updates);

		// Move plugin files from updateDirectory into place.
		cleanUp(plugin, pluginDir, finalPluginDir, results, updates);

		// File.delete removes a directory only if it is empty; endUpdate later deletes the whole
		// staging tree regardless.
		updateDirectory.delete();

		return results;
	}
	
	/**
	 * Starts an update session. Only one session may be active at a
	 * time; a flag file in the updates directory keeps other
	 * simultaneous update sessions out.
	 */
	public void beginUpdate(File rootDirectory, String message,
			IStatusNotifier notifier, long size) throws UpdateException {
		// A second beginUpdate without endUpdate is rejected, so the running session's flag file
		// and staging directory are not taken over.
		if (updating)
			throw new UpdateException(UPDATER_NOT_STOPPED_ERROR);
		// Runs before any state changes, so if UnauthorizedUpdateException is thrown, updating
		// stays false and the stored notifier is unchanged.
		validateUpdateAuthority(rootDirectory);
		this.notifier = notifier;
		if (notifier != null) {
			// The display calls are bracketed by begin/endDisplayUpdate, with the end in finally
			// so the display is released even if one of them throws.
			notifier.beginDisplayUpdate();
			try {
				notifier.showCancelButton(true);
				notifier.setCancelMessage("Canceling Plug-in Update...");
				notifier.showProgressBar(size, message);
			}
			finally {
				notifier.endDisplayUpdate();
			}
		}
		// Set last, so a failure above leaves the updater outside a session.
		updating = true;
	}
	
	public void endUpdate(IStatusNotifier notifier) {
		// Has no effect when no session is open, so repeated calls do nothing.
		if (updating) {
			// Removes the staging tree, including the flag file, so the next session can start at
			// once instead of waiting for the timeout.
			MUMUtils.deleteTree(updateDirectory);
			// The notifier used here is the parameter, not the one stored by beginUpdate.
			if (notifier != null) {
				notifier.beginDisplayUpdate();
				try {
					notifier.showCancelButton(false);
					notifier.displayMessage(null);
					notifier.hideProgressBar();
				}
				finally {
					notifier.endDisplayUpdate();
				}
			}
			updating = false;
		}
	}

	// PRIVATE METHODS
	private void checkWithin(File base, File[] files) throws UpdateException {
		// Null slots stand for entries not flagged for update and are not checked.
		for (int i = 0; i < files.length; i++)
			if (files[i] != null)
				checkWithin(base, files[i]);
	}

	private void checkWithin(File base, File file) throws UpdateException {
		try {
			String basePath = base.getCanonicalPath();
			// Appending the separator makes the prefix test match whole path segments: with base
			// /a/up the prefix becomes /a/up/, so /a/upx/f is rejected while /a/up/f passes.
			if (!basePath.endsWith(File.separator))
				basePath = basePath + File.separator;
			if (!file.getCanonicalPath().startsWith(basePath))
				throw new UpdateException("Invalid plugin path: " + file);
		}
		catch (IOException e) {
			// A failure to canonicalize a path fails the update rather than skipping the check.
			throw new UpdateException(e);
		}
	}

	private void validateUpdateAuthority(File root) throws UpdateException {
		// Determine where to store a copy of the plugins that will be updated.
		// This prevents problems with partial updates occurring when only
		// a few files are copied over due to some error before all of them
		// are copied into place.
		updateDirectory = new File(root, "updates");
		// The flag file marks a running session; comparing its age with UPDATE_TIMEOUT lets a flag
		// left by a session that never finished stop blocking after a while.
		File flagFile = new File(updateDirectory, UPDATE_PROGRESS_FILE);
		if (flagFile.exists()) {
			// A flag file younger than 12 hours means another update is running.
			if (flagFile.lastModified() >= System.currentTimeMillis() - UPDATE_TIMEOUT)
				throw new UnauthorizedUpdateException(UPDATE_IN_PROGRESS_ERROR);
			else
				flagFile.delete();
		}
		// Created before the flag file because createNewFile needs its parent directory to exist.
		updateDirectory.mkdirs();
		try {
			flagFile.createNewFile();
			// deleteOnExit removes the flag when the JVM exits normally, even if endUpdate is
			// never reached.
			flagFile.deleteOnExit();
		}
		catch (IOException e) {
			// don't worry about this
		}
	}
	
	private void copyPlugin(URL fromPluginDir, File pluginDir,
			IPluginSpec plugin, File[] updates)
	throws UpdateException, UpdateAuthorizationFailureException {
		// count holds the number of failed checks; once it reaches MAX_COPY_TRIES the update stops
		// with COPY_FAILED_ERROR naming the plugin.
		int count = 0;
		for (boolean copying = true; copying; ) {
			// The listener is told of each copy before it is checked, so it may hear of files that
			// are then discarded.
			copyFiles(plugin, fromPluginDir, updates);
			// Let the update listener know about the plugin files
			// that now exist in the updates folder.
			if (listener != null)
				listener.copiedToUpdateFolder(plugin);
			copying = copiedFilesInvalid(updates, plugin);
			if (copying) {
				// Failed copies are deleted and the plugin directory removed before the next try;
				// copyURL recreates parent directories.
				clearUpdates(updates);
				pluginDir.delete();
				if (++count >= MAX_COPY_TRIES)
					throw new UpdateException(new StringBuffer().
						append(COPY_FAILED_ERROR).
						append(plugin.toString()).
						append(COPY_FAILED_REASON).
						toString());
			}
		}
	}

	private void clearUpdates(File[] updates) {
		for (int i = 0; i < updates.length; i++)
			if (updates[i] != null)
				updates[i].delete();
	}

	private boolean copiedFilesInvalid(File[] updates,
			IPluginSpec plugin) {
		boolean invalid = false;
		// Walks the spec's entries and stops at the first mismatch; only staged (non-null) slots
		// are checked, each against its entry's recorded CRC, using the shared calculator.
		for (int i = 0; i < plugin.getFileCount(); i++) {
			if (updates[i] != null) {
				SpecFileEntry entry = plugin.getFile(i);
				try {
					calc.calcCRC(updates[i].toURL());
				}
				catch (MalformedURLException e) {
					invalid = true;
					break;
				}
				if (entry.getCRC() != calc.getValue()) {
					invalid = true;
					break;
				}
			}
		}
		if (invalid) {
			// Reset progress bar displays (since copying will reoccur)
			for (int i = 0; i < plugin.getFileCount(); i++) {
				SpecFileEntry entry = plugin.getFile(i);
				if (notifier != null)
					notifier.updateProgressBarMax(entry.getSize());
			}
		}
		return invalid;
	}

	private void copyFiles(IPluginSpec plugin, URL fromPluginDir,
			File[] updates)
	throws UpdateException, UpdateAuthorizationFailureException {
		// assignWithTrailingSlash returns a String copy of the shared buffer, so its result stays
		// valid while getSourceURL reuses the buffer.
		String fromPlugin = assignWithTrailingSlash(fromPluginDir.toString());
		for (int i = 0; i < plugin.getFileCount(); i++) {
			SpecFileEntry entry = plugin.getFile(i);
			// Only entries flagged for update are downloaded; these are exactly the non-null slots
			// of updates.
			if (entry.getUpdate())
				copyURL(getSourceURL(plugin, fromPlugin, entry), updates[i]);
		}
	}

	private URL getSourceURL(IPluginSpec plugin, String fromPlugin,
			SpecFileEntry entry) throws UpdateException {
		// Builds base + source directory + "/" + file name; for example base "dist/", directory
		// "p" and file "a.jar" give "dist/p/a.jar".
		buf.setLength(0);
		buf.append(fromPlugin);
		buf.append(plugin.getSourceDirectory());
		buf.append("/");
		buf.append(entry.getFileName());
		try {
			return MUMUtils.newURL(buf.substring(0, buf.length()));
		}
		catch (MalformedURLException e) {
			throw new UpdateException(e);
		}
	}

	private File[] getUpdates(IPluginSpec plugin, File update) {
		String toPlugin = assignWithTrailingSlash(update.toString());
		// Slots of entries not flagged for update stay null, which tells copying, checking and
		// cleanUp to skip them.
		File[] updates = new File[plugin.getFileCount()];
		for (int i = 0; i < plugin.getFileCount(); i++) {
			SpecFileEntry entry = plugin.getFile(i);
			if (entry.getUpdate())
				updates[i] = getTargetFile(plugin, toPlugin, entry);
			else
				updates[i] = null;
		}
		return updates;
	}

	private File[] getResults(IPluginSpec plugin, File toPluginDir) {
		String finalToPlugin = assignWithTrailingSlash(toPluginDir.toString());
		// Unlike getUpdates, every entry gets a final path, so the files that are not updated can
		// go into cleanUp's exclusion list.
		File[] results = new File[plugin.getFileCount()];
		for (int i = 0; i < plugin.getFileCount(); i++) {
			SpecFileEntry entry = plugin.getFile(i);
			results[i] = getTargetFile(plugin, finalToPlugin, entry);
		}
		return results;
	}

	private void cleanUp(IPluginSpec plugin, File pluginDir, File finalPluginDir,
			File[] results, File[] updates) throws UpdateException {
		// Files that are not updated are kept in the final directory;
		// updated files are moved there from the updates directory.
		boolean bad = false;
		boolean erase = false;
		// exclude holds the final paths of files not being updated and is passed to deleteTree
		// with the plugin directory; the matching results slots are nulled, and that array is what
		// update returns.
		File[] exclude = new File[results.length];

		for (int i = 0; i < results.length; i++) {
			if (updates[i] == null) {
				exclude[i] = results[i];
				results[i] = null;
			}
			else
				exclude[i] = null;
		}

		MUMUtils.deleteTree(finalPluginDir, exclude);
		// Recreated so the renames below have a target directory.
		finalPluginDir.mkdirs();

		for (int i = 0; i < results.length; i++) {
			if (updates[i] != null) {
				// renameTo returns false instead of throwing; a failed move deletes its staged
				// copy and marks the update bad.
				if (!updates[i].renameTo(results[i])) {
					bad = true;
					updates[i].delete();
				}
				else {
					erase = true;
				}
			}
		}
		pluginDir.delete();
		if (bad) {
			// If any file was already moved, the whole final directory is removed so old and new
			// files are not left mixed; the user sees a fatal message and SilentAbortException
			// ends the run.
			if (erase)
				MUMUtils.deleteTree(finalPluginDir);
			UpdateManagerFactory.newUpdateNotifier()
				.fatalErrorMessage(ERROR_MOVING_PLUGIN_FILES + plugin.toString());
			throw new SilentAbortException();
		}
	}

	private File getTargetFile(IPluginSpec plugin, String toPlugin,
			SpecFileEntry entry) {
		// Builds root + plugin directory + "/" + file name; staging root "r/updates/", directory
		// "p" and file "a.jar" give "r/updates/p/a.jar".
		buf.setLength(0);
		buf.append(toPlugin);
		buf.append(plugin.getDirectory());
		buf.append("/");
		buf.append(entry.getFileName());
		return new File(buf.substring(0, buf.length()));
	}

	private String assignWithTrailingSlash(String txt) {
		buf.setLength(0);
		buf.append(txt);
		// Only '/' counts as a trailing separator; the input must be non-empty, or charAt(-1)
		// throws.
		if (buf.charAt(buf.length() - 1) != '/')
			buf.append("/");
		return buf.substring(0, buf.length());
	}

	private void copyURL(URL from, File to)
	throws UpdateException, UpdateAuthorizationFailureException {
		int bytesRead;

		try {
			// A file left from an earlier try is removed so the new copy starts empty.
			if (to.exists())
				to.delete();
			to.getParentFile().mkdirs();
	    	in = new BufferedInputStream(from.openConnection().getInputStream());
	    	out = new BufferedOutputStream(new FileOutputStream(to));

	    	while ((bytesRead = in.read(buffer)) != -1) {
	    		out.write(buffer, 0, bytesRead);
	    		// Progress advances by each chunk's byte count, at most 16384 per read.
	    		notify(bytesRead);
	    		// Cancellation is checked after every chunk; the partial file is not deleted here.
	    		if ((notifier != null) && notifier.isCanceled()) {
					close(true);
					throw new SilentAbortException();
				}
	    	}
		}
		catch (IOException e) {
      		try {
    			// Closes without throwing so the original IOException is the one reported, wrapped
    			// as UpdateAuthorizationFailureException.
    			close(false);
        		if (to.exists())
            		to.delete();
    		}
    		catch (Exception ex) {
    			// ignore close or delete exceptions
    		}
			throw new UpdateAuthorizationFailureException(IMUMConstants.WRITE_FAILURE_ERROR, e);
		}
		// A close or flush failure after a complete copy still fails the update with
		// UpdateException.
		close(true);
	}

	private void close(boolean throwException) throws UpdateException {
    	// Both streams are always closed; if both fail, the output stream's exception is the one
    	// kept.
    	Exception ex = null;

    	if (in != null) {
			try { in.close(); } catch (IOException e) { ex = e; }
			in = null;
		}	

		// flush pushes buffered bytes to the file before closing; the fields are set to null so a
		// repeated close does nothing.
		if (out != null) {
			try { out.flush(); out.close(); } catch (IOException e) { ex = e; }
			out = null;
		}

		if (throwException && (ex != null))
			throw new UpdateException(ex.getMessage(), ex);
	}
	
	public void assignUpdateListener(IUpdateListener listener) {
		this.listener = listener;
	}

	// Show which plugin is being copied.
	private void notify(IPluginSpec spec) {
		// Shows the name, a carriage return and the spec's string form in parentheses when the
		// spec has a name, otherwise only the spec's string form.
		if (this.notifier != null) {
			StringBuffer buf = new StringBuffer();
			boolean parens = false;

			if (spec.getName() != null) {
				buf.append(spec.getName());
				parens = true;
			}

			if (parens)
				buf.append('\r').append("(");
			buf.append(spec.toString());
			if (parens)
				buf.append(")");

			this.notifier.updateProgressMessage(buf.toString());
		}	
	}

	/**
	 * Called by copyURL with the byte count of each chunk it writes.
	 */
	private void notify(long size) {
		if (notifier != null)
			notifier.updateProgressBar(size);
	}

	/**
	 * Size in bytes of the copy buffer, 16 * 1024 = 16384.
	 */
	private int MAX_BUF_SIZE = 16 * 1024;
	private byte[] buffer = new byte[MAX_BUF_SIZE];
	private InputStream in;
	private OutputStream out;
	private IStatusNotifier notifier;
	private IUpdateListener listener;
	/**
	 * Scratch buffer shared by the path builders; each resets it and returns a String copy.
	 */
	private StringBuffer buf = new StringBuffer();
	private ChecksumCalculator calc = new ChecksumCalculator();
	/**
	 * True between beginUpdate and endUpdate.
	 */
	private boolean updating;
	/**
	 * Set by validateUpdateAuthority to root/updates; holds the staged files and the flag file.
	 */
	private File updateDirectory;
}
