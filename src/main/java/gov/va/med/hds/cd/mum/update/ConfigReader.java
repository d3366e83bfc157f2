/*
 * Reads a configuration document from a URL into memory, then parses the root, the startup element
 * and the plugin entries into a caller-supplied ListMap. It finally checks the document's checksum
 * against the crc attribute on the root. The file is buffered once so the same bytes can be parsed
 * and then re-read for the checksum. The crc and startup fields are cleared at the start of each
 * read and hold the results of the last call.
 */
package gov.va.med.hds.cd.mum.update;

import gov.va.med.hds.cd.mum.IMUMConstants;
import gov.va.med.hds.cd.mum.InvalidConfigurationException;
import gov.va.med.hds.cd.mum.boot.utils.ITreeData;
import gov.va.med.hds.cd.mum.boot.utils.ListMap;
import gov.va.med.hds.cd.mum.boot.utils.Settings;
import gov.va.med.hds.cd.mum.utils.ChecksumCalculator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/** Reads the configuration file and parses it */
public class ConfigReader extends ConfigParser implements IConfigReader {

	/**
	 * When true, each read recomputes the checksum and rejects files whose value differs from the
	 * root crc attribute.
	 */
	public final static boolean ENABLE_CRC_CHECKING = true;

	private long crc;

	private IPluginSpec startupPlugin;

	private String startupPluginName;

	private Settings settings;
	
	protected ConfigReader() {
		// protects against external access
	}
	
	/* (non-Javadoc)
	 * @see gov.va.med.hds.cd.mum.update.IConfigReader#getCRC()
	 */
	public long getCRC() {
		return this.crc;
	}

	/* (non-Javadoc)
	 * @see gov.va.med.hds.cd.mum.update.IConfigReader#readConfiguration(java.net.URL, gov.va.med.hds.cd.mum.boot.utils.ListMap)
	 */
	public void readConfiguration(URL configFile, ListMap plugins)
			throws InvalidConfigurationException {
		// Both arguments are required. plugins is filled in place and is not cleared here, so
		// entries are added to whatever it already holds.
		if (configFile == null || plugins == null) {
			throw new NullPointerException();
		}
		this.reset();
		ByteArrayInputStream input = this.getInputBuffer(configFile);
		ITreeData xml = this.getDocument(input);
		int root = this.parseRoot(xml);
		this.parseStartup(xml, root);
		this.parseChildren(plugins, xml, root);
		if (ENABLE_CRC_CHECKING) {
			ChecksumCalculator calc = new ChecksumCalculator();
			// Rewinds the buffer so the checksum covers the same bytes that were parsed.
			input.reset();
			calc.calcConfigFile(input);
			if (calc.getValue() != this.crc) {
				this.badConfig(INCORRET_CONFIGURATION_CRC);
			}
		}

		input.reset();

		// Settings are built only after all checks pass, so a failed read leaves the previous
		// settings in place.
		this.settings = new Settings(xml);
	}

	private void reset() {
		this.startupPlugin = null;
		this.startupPluginName = null;
		this.crc = 0;
	}

	/**
	 * Only the first startup element is read; any later one is an error. With none,
	 * startupPluginName stays null and parseChildren fails because no plugin directory matches it.
	 */
	private void parseStartup(ITreeData xml, int root)
			throws InvalidConfigurationException {
		this.startupPluginName = null;
		int startup = xml.findChildID(root, "startup");

		if (startup >= 0) {
			this.startupPluginName = xml.getAttribute(startup, "plugin");

			if (xml.findChildID(root, "startup", startup) >= 0) {
				this.badConfig(IMUMConstants.MULTIPLE_STARTUP_CLASSES);
			}
		}
	}

	private void parseChildren(ListMap plugins, ITreeData xml, int root)
			throws InvalidConfigurationException {

		this.verifyValidSettings(xml);

		int appCount = 0;

		// Only direct children named plugin are considered. The startup plugin is matched by
		// directory, not by ID.
		for (int i = 0; i < xml.getChildCount(root); i++) {

			int child = xml.getChildID(root, i);

			if ("plugin".equals(xml.getName(child))) {
				IPluginSpec plugin = PluginClassFactory.newPluginSpec(xml, child);

				// Any non-null application class name counts, even an empty one.
				if (plugin.getApplicationClassName() != null) {
					appCount++;
				}
				plugins.add(plugin.getID(), plugin);

				if (plugin.getDirectory().equals(this.startupPluginName)) {
					if (this.startupPlugin == null) {
						this.startupPlugin = plugin;
					} else {
						this.badConfig(IMUMConstants.MULTIPLE_STARTUP_CLASSES);
					}
				}
			}
		}

		// These checks run after the loop, so a configuration needs exactly one matching startup
		// plugin and exactly one application plugin.
		if (this.startupPlugin == null) {
			this.badConfig(IMUMConstants.MISSING_STARTUP_PLUGIN_TXT);
		}

		if (appCount == 0) {
			this.badConfig(IMUMConstants.MISSING_APPLICATION_PLUGINS_TXT);
		}

		if (appCount > 1) {
			this.badConfig(IMUMConstants.MULTIPLE_APPLICATION_CLASSES);
		}
	}

	private void verifyValidSettings(ITreeData xml) throws
			InvalidConfigurationException {
		this.validateSettings(xml);
	}

	/**
	 * The root must be a configuration element with a non-empty, numeric, non-zero crc attribute.
	 * For example, crc="123" sets crc to 123, while crc="0" or crc="abc" is rejected.
	 */
	private int parseRoot(ITreeData xml) throws InvalidConfigurationException {
		int root = xml.getRootID();

		if (root < 0) {
			this.badConfig(NO_CONFIG_ROOT);
		}

		if (!"configuration".equals(xml.getName(root))) {
			this.badConfig(NO_CONFIG_ROOT);
		}

		String crcValue = xml.getAttribute(root, "crc");

		if (crcValue == null || crcValue.length() == 0) {
			this.badConfig(MISSING_CONFIG_CRC);
		}

		try {
			this.crc = Long.parseLong(crcValue);
		} catch (NumberFormatException e) {
			this.badConfig(MISSING_CONFIG_CRC,
					e);
		}

		if (this.crc == 0) {
			this.badConfig(MISSING_CONFIG_CRC);
		}

		return root;
	}

	/**
	 * Reads the whole resource into memory, and an I/O failure becomes
	 * InvalidConfigurationException.
	 */
	private ByteArrayInputStream getInputBuffer(URL configFile) throws
			InvalidConfigurationException {
		ByteArrayInputStream input = null;

		try {
			input = new ByteArrayInputStream(this.convertStreamToByteArray(
					configFile.openConnection().getInputStream()));
		} catch (IOException e) {
			this.badConfig(e);
		}

		return input;
	}

	/**
	 * Convert a stream into an byte array
	 * @param in the InputStream to read from
	 * @return the byte array read from the stream
	 * @throws IOException when an I/O error occurs
	 */
	private byte[] convertStreamToByteArray(InputStream in)
			throws IOException {

		byte[] result = null;

		try {
			// allocate a reasonable buffer up front
			int bufSize = 1024;
			ByteArrayOutputStream slurpBuffer = new ByteArrayOutputStream();

			byte[] buffer = new byte[bufSize];
			int bytesRead;

			// Copies in 1024-byte chunks until read returns -1. The finally block closes the
			// stream even when reading fails.
			while ((bytesRead = in.read(buffer)) != -1) {
				slurpBuffer.write(buffer, 0, bytesRead);
			}

			result = slurpBuffer.toByteArray();

		} finally {
			try {
				in.close();
			} catch (IOException ioe) {
				// ignore this since succeeding or failing here shouldn't
				// affect
				// the returned result
			}
		}

		return result;
	}

	/* (non-Javadoc)
	 * @see gov.va.med.hds.cd.mum.update.IConfigReader#getStartupPlugin()
	 */
	public IPluginSpec getStartupPlugin() {
		return this.startupPlugin;
	}

	/* (non-Javadoc)
	 * @see gov.va.med.hds.cd.mum.update.IConfigReader#getSettings()
	 */
	public Settings getSettings() {
		return this.settings;
	}

}
