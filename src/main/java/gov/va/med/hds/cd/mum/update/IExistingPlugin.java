package gov.va.med.hds.cd.mum.update;

import gov.va.med.hds.cd.mum.IBasePlugin;

import java.io.File;

/**
 * Provides the interface to an existing plugin
 */
public interface IExistingPlugin extends IBasePlugin {

	/**
	 * @param index The position in the file list.
	 * @return The ExistingFileEntry at the index
	 */
	public abstract ExistingFileEntry getFile(int index);

	/**
	 * @return The list of files for this plugin
	 */
	public abstract File[] getFiles();

}
