/*
 * Describes an installed plugin from its directory on disk: the directory name gives the ID and
 * version, and each entry in it is recorded with its checksum and size. The constructor validates
 * the directory, parses the name and then scans the entries. Any problem ends construction with an
 * exception, so a constructed object always has an ID, a version and a manifest.xml entry.
 */
package gov.va.med.hds.cd.mum.update;

import gov.va.med.hds.cd.mum.Version;
import gov.va.med.hds.cd.mum.VersionFormatException;
import gov.va.med.hds.cd.mum.utils.ChecksumCalculator;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Encapsulates a plugin that exists in the plugins/plugin_version directory on
 * the client machine
 */
public class ExistingPlugin implements IExistingPlugin, IUpdateConstants {

	private String id;

	private String directory;

	private List files;

	private Version version;

	protected ExistingPlugin(File pluginDir)
			throws FileNotFoundException, InvalidPluginDirectoryException {

		// A null directory throws InvalidPluginDirectoryException with no message, and a missing
		// one throws FileNotFoundException.
		if (pluginDir == null) {
			this.badDir(null);
		}
		if (!pluginDir.exists()) {
			throw new FileNotFoundException();
		}
		if (!pluginDir.isDirectory()) {
			this.badDir(FILE_NOT_DIRECTORY);
		}

		this.parse(pluginDir);
		this.getFiles(pluginDir);
	}

	private void parse(File pluginDir) throws InvalidPluginDirectoryException {

		this.directory = pluginDir.getName();

		// The name is split at the first underscore into ID and version, e.g. core_1.2.0 gives ID
		// core and version 1.2.0. A name with no underscore, or one that is first or last, is
		// rejected.
		int idx = this.directory.indexOf("_");

		if (idx <= 0 || idx == this.directory.length() - 1) {
			this.badDir(INVALID_DIRECTORY_ENTRY);
		}

		this.id = this.directory.substring(0, idx);

		try {
			this.version = new Version(this.directory.substring(idx + 1));
		} catch (VersionFormatException e) {
			this.badDir(INVALID_PLUGIN_VERSION, e);
		}

	}

	private void getFiles(File pluginDir)
			throws InvalidPluginDirectoryException {
		this.files = new ArrayList();

		ChecksumCalculator calc = new ChecksumCalculator();

		File[] list = pluginDir.listFiles();

		boolean noManifest = true;

		// Each listed entry, subdirectories included, is recorded, and only an entry named exactly
		// manifest.xml satisfies the manifest check.
		for (int i = 0; i < list.length; i++) {

			if (list[i].getName().equals("manifest.xml")) {
				noManifest = false;
			}

			long crc = calc.calcCachedChecksum(list[i]);
			this.files.add(new ExistingFileEntry(list[i], crc, list[i].length()));
		}
		if (noManifest) {
			this.badDir(MISSING_MANIFEST_FILE);

		}
	}

	private void badDir(String message) throws InvalidPluginDirectoryException {
		this.badDir(message, null);
	}

	/**
	 * A null message keeps only the cause.
	 */
	private void badDir(String message, Throwable cause)
			throws InvalidPluginDirectoryException {
		if (message == null) {
			throw new InvalidPluginDirectoryException(cause);
		} else {
			throw new InvalidPluginDirectoryException(message, cause);
		}
	}

	/* (non-Javadoc)
	 * @see gov.va.med.hds.cd.mum.update.IExistingPlugin#getFile(int)
	 */
	public ExistingFileEntry getFile(int index) {
		return (ExistingFileEntry) this.files.get(index);
	}

	/* (non-Javadoc)
	 * @see gov.va.med.hds.cd.mum.update.IExistingPlugin#getID()
	 */
	public String getID() {
		return this.id;
	}

	/* (non-Javadoc)
	 * @see gov.va.med.hds.cd.mum.update.IExistingPlugin#getVersion()
	 */
	public Version getVersion() {
		return this.version;
	}

	/* (non-Javadoc)
	 * @see gov.va.med.hds.cd.mum.update.IExistingPlugin#getDirectory()
	 */
	public String getDirectory() {
		return this.directory;
	}

	/* (non-Javadoc)
	 * @see gov.va.med.hds.cd.mum.update.IExistingPlugin#getFileCount()
	 */
	public int getFileCount() {
		return this.files.size();
	}

	/* (non-Javadoc)
	 * @see gov.va.med.hds.cd.mum.update.IExistingPlugin#getFiles()
	 */
	public File[] getFiles() {
		// Files are returned in the same order as the scanned entries.
		File[] fileList = new File[this.getFileCount()];

		for (int i = 0; i < fileList.length; i++) {
			fileList[i] = this.getFile(i).getFile();
		}

		return fileList;
	}

}
