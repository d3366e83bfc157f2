package gov.va.med.hds.cd.mum.update;

import gov.va.med.hds.cd.mum.boot.utils.ListMap;

/** Provides tracking of plug-in usage */
public interface IPluginUsageTracker {

	/**
	 * Records whether the plug-ins are being used or not.
	 * @param plugins list of the existing plug-ins
	 */
	void trackPluginUsage(ListMap plugins);

	/**
	 * Removes unused plug-ins.
	 * @param plugins the existing plug-in list
	 */
	void deleteUnusedPlugins(ListMap plugins);

}
