/*
 * Keeps a usage.xml file under the root's configuration directory, with one "plugin" element per
 * plugin directory whose "used" attribute is the day number of its last use. trackPluginUsage
 * moves each listed plugin's date forward to today. deleteUnusedPlugins removes from disk and from
 * the file any plugin not used in the last 90 days. The document loads on first use, the current
 * element is kept in a field between lookups, and the file is written only when saveNeeded is set.
 */
package gov.va.med.hds.cd.mum.update;

import gov.va.med.hds.cd.mum.boot.utils.ISavableTreeData;
import gov.va.med.hds.cd.mum.boot.utils.ListMap;
import gov.va.med.hds.cd.mum.boot.utils.TreeDataException;
import gov.va.med.hds.cd.mum.boot.utils.TreeDataFactory;
import gov.va.med.hds.cd.mum.utils.MUMUtils;

import java.io.File;
import java.io.IOException;

public class PluginUsageTracker implements IPluginUsageTracker, IUpdateConstants {
	protected PluginUsageTracker(File root) {
		usageFile = new File(root, "/configuration/usage.xml");
		saveNeeded = false;
	}

	public void trackPluginUsage(ListMap plugins) {
		// Get current day, and set the current plugins to be used today.
		int today = MUMUtils.getDaysSince1970();
		for (int i = 0; i < plugins.size(); i++) {
			IPluginSpec spec = (IPluginSpec)plugins.get(i);
			try {
				assignDirectory(spec.getDirectory());
			} catch (TreeDataException e) {
				// A tree error ends tracking without saving the changes made so far.
				return;
			}
			if (getDate() < today)
				setDate(today);
		}
		saveIfNeeded();
	}

	public void deleteUnusedPlugins(ListMap plugins) {
		// Get current day, then subtract 90 days as the last valid use date.
		int lastValidDate = MUMUtils.getDaysSince1970() - 90;
		
		// Delete the plugins that were last used before lastValidDate.
		for (int i = 0; i < plugins.size(); i++) {
			IExistingPlugin plugin = (IExistingPlugin)plugins.get(i);
			// Plugins with no files are skipped, since the directory to delete is the parent of
			// the first file.
			if (plugin.getFileCount() > 0) {
				try {
					// A plugin missing from the file gets a new element dated today, so it is
					// never deleted on the run that first records it.
					assignDirectory(plugin.getDirectory());
				} catch (TreeDataException e) {
					return;
				}
				if (getDate() < lastValidDate) {
					deleteDirectory(plugin.getFile(0).getFile().getParentFile());
					if (element >= 0) {
						doc.removeChild(root, element);
						// element is reset so later getDate and setDate calls see no current
						// element.
						element = -1;
						saveNeeded = true;
					}
				}
			}
		}
		saveIfNeeded();
	}

	private void saveIfNeeded() {
		if (saveNeeded) {
			try {
				doc.save(usageFile);
			} catch (IOException e) {
			}
			// Cleared even when saving fails, so a failed write is not retried in this run.
			saveNeeded = false;
		}
	}

	private void deleteDirectory(File file) {
		if (file.exists() && file.isDirectory()) {
			File[] files = file.listFiles();
			for (int i = 0; files != null && i < files.length; i++)
				deleteDirectory(files[i]);
		}
		// Deletes depth-first; a directory that still holds a file that could not be deleted
		// stays.
		file.delete();
	}

	private int getElement(String directory) throws TreeDataException {
		ensureXML();
		int result = findExistingElement(directory);
		if (result < 0)
			result = createNewElement(directory);
		return result;
	}

	private int createNewElement(String directory) {
		int result = doc.createChild(root, "plugin");
		doc.setAttribute(result, "directory", directory);
		doc.setAttribute(result, "used", Integer.toString(MUMUtils.getDaysSince1970()));
		saveNeeded = true;
		return result;
	}

	private int findExistingElement(String directory) {
		for (int i = 0; i < doc.getChildCount(root); i++) {
			int child = doc.getChildID(root, i);
			if ("plugin".equals(doc.getName(child))
			&&  directory.equals(doc.getAttribute(child, "directory")))
				return child;
		}
		return -1;
	}

	private void ensureXML() throws TreeDataException {
		if (doc == null) {
			boolean build;
			if (usageFile.exists()) {
				build = false;
				try {
					doc = TreeDataFactory.getSimpleXMLTreeDataInstance();
					doc.load(usageFile);
					root = doc.getRootID();
				}
				catch (Exception e) {
					// An unreadable usage file is deleted and replaced by an empty "plugins"
					// document, which is marked for saving.
					build = true;
					usageFile.delete();
				}
			}
			else build = true;
			if (build) {
				usageFile.getParentFile().mkdirs();
				doc = TreeDataFactory.getSimpleXMLTreeDataInstance();
				root = doc.createRoot("plugins");
				saveNeeded = true;
			}
		}
	}

	private void assignDirectory(String directory) throws TreeDataException {
		element = getElement(directory);
	}

	private int getDate() {
		// With no current element the date is 0, which is below any cutoff.
		if (element < 0) return 0;
		return Integer.parseInt(doc.getAttribute(element, "used"));
	}
	
	private void setDate(int value) {
		if (element >= 0) {
			doc.setAttribute(element, "used", Integer.toString(value));
			saveNeeded = true;
		}
	}

	private File usageFile;
	private ISavableTreeData doc;
	private int root;
	private boolean saveNeeded;
	private int element;
}
