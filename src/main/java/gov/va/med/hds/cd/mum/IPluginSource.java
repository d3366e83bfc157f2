package gov.va.med.hds.cd.mum;

import gov.va.med.hds.cd.mum.boot.utils.ITreeData;

/**
 * What the application receives of each plug-in.
 */
public interface IPluginSource {
	/**
	 * @return the plug-in's manifest.
	 */
	ITreeData getManifest();

	/**
	 * @return the plug-in's class loader.
	 */
	ClassLoader getClassLoader();
}
