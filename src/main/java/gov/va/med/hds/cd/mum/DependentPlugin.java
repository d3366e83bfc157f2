package gov.va.med.hds.cd.mum;

import gov.va.med.hds.cd.mum.boot.utils.ILoadableTreeData;
import gov.va.med.hds.cd.mum.boot.utils.ITreeData;
import gov.va.med.hds.cd.mum.boot.utils.KeyedList;
import gov.va.med.hds.cd.mum.boot.utils.SimpleList;
import gov.va.med.hds.cd.mum.boot.utils.TreeDataException;
import gov.va.med.hds.cd.mum.boot.utils.TreeDataFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * The identity of a plug-in, its required plug-ins and published classes.
 */
public abstract class DependentPlugin implements IDependentPlugin {
	private String name;
	private String directory;
	private String id;
	private Version version;
	private String module;
	private String sourceDirectory;
	private String applicationClass;
	/**
	 * Keys are the required plug-ins' directories, in manifest order. A duplicate key is kept, and
	 * lookups see only its first entry.
	 */
	private KeyedList required = new KeyedList();
	private SimpleList published = new SimpleList();

	public String getID() {
		return id;
	}

	public Version getVersion() {
		return version;
	}

	public String getDirectory() {
		return directory;
	}

	public String getName() {
		return name;
	}

	public String getSourceDirectory() {
		return sourceDirectory;
	}

	public String getApplicationClassName() {
		return applicationClass;
	}

	/**
	 * @return the directory of each required plug-in, mapped to "" until its spec is found.
	 */
	public KeyedList requiredPlugins() {
		return required;
	}

	/**
	 * @return the names of the published classes.
	 */
	protected SimpleList getPublished() {
		return published;
	}

	protected void setName(String name) {
		this.name = name;
	}

	protected void setDirectory(String directory) {
		this.directory = directory;
	}

	protected void setID(String id) {
		this.id = id;
	}

	protected void setVersion(Version version) {
		this.version = version;
	}

	protected void setModule(String module) {
		this.module = module;
	}

	protected void setSourceDirectory(String sourceDirectory) {
		this.sourceDirectory = sourceDirectory;
	}

	protected void setApplicationClass(String applicationClass) {
		this.applicationClass = applicationClass;
	}

	/**
	 * The first step of loading the manifest. The plug-in's identity is complete once it is
	 * parsed, so nothing is left to prepare here.
	 * @throws InvalidPluginException when the plug-in can not be prepared.
	 */
	protected void initPlugin() throws InvalidPluginException {
	}

	/**
	 * Reads the plug-in's manifest.
	 * @param manifest the URL of manifest.xml.
	 * @return the parsed manifest.
	 * @throws InvalidPluginException when the URL is null or the file is unreadable or
	 * ill-formed.
	 */
	protected ITreeData getManifestXML(URL manifest) throws InvalidPluginException {
		// The message uses the directory, so setDirectory should run before this call.
		if (manifest == null)
			throw new InvalidPluginException("No manifest.xml file found in plugin " + directory);
		try {
			// Every call builds a new tree, so two calls never share parsed data.
			ILoadableTreeData xml = TreeDataFactory.getSimpleXMLTreeDataInstance();
			InputStream in = manifest.openStream();
			// Closed in finally, so the stream is released whether load succeeds or throws.
			try {
				xml.load(in);
			} finally {
				in.close();
			}
			return xml;
		} catch (IOException e) {
			throw new InvalidPluginException("Invalid manifest " + manifest, e);
		} catch (TreeDataException e) {
			throw new InvalidPluginException("Invalid manifest " + manifest, e);
		}
	}
}
