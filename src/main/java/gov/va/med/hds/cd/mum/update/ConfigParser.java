/*
 * Base for configuration parsers: loads an input stream into simple XML tree data and reports
 * every problem as InvalidConfigurationException through the badConfig helpers.
 */
package gov.va.med.hds.cd.mum.update;

import gov.va.med.hds.cd.mum.InvalidConfigurationException;
import gov.va.med.hds.cd.mum.boot.utils.ILoadableTreeData;
import gov.va.med.hds.cd.mum.boot.utils.ITreeData;
import gov.va.med.hds.cd.mum.boot.utils.TreeDataException;
import gov.va.med.hds.cd.mum.boot.utils.TreeDataFactory;

import java.io.InputStream;

public abstract class ConfigParser implements IUpdateConstants {

	/**
	 * Each badConfig overload always throws, so code after a call to it is never reached.
	 */
	protected void badConfig(Throwable cause) throws
			InvalidConfigurationException {
		throw new InvalidConfigurationException(cause);
	}

	protected void badConfig(String message, Throwable cause) throws
			InvalidConfigurationException {
		throw new InvalidConfigurationException(message, cause);
	}

	protected void badConfig(String message) throws
			InvalidConfigurationException {
		throw new InvalidConfigurationException(message);
	}

	/**
	 * A load failure is rethrown through badConfig, so the return is reached only after a
	 * successful load.
	 */
	protected ITreeData getDocument(InputStream input)
			throws InvalidConfigurationException {

		ILoadableTreeData xml = null;

		try {
			xml = TreeDataFactory.getSimpleXMLTreeDataInstance();
			xml.load(input);
		} catch (TreeDataException e) {
			badConfig(e);
		}

		return xml;
	}
	
	/**
	 * A missing settings element is allowed. A second one, found by searching after the first
	 * one's ID, is rejected with MULTIPLE_SETTINGS.
	 */
	protected void validateSettings(ITreeData xml)
			throws InvalidConfigurationException {
		int settings = xml.findChildID(xml.getRootID(), "settings");

		if (settings < 0) {
			return;
		}

		if (xml.findChildID(xml.getRootID(), "settings", settings) >= 0) {
			badConfig(MULTIPLE_SETTINGS);
		}
	}

}
