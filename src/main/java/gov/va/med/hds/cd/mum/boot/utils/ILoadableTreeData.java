package gov.va.med.hds.cd.mum.boot.utils;

import java.io.File;
import java.io.InputStream;

/**
 * Tree data read from XML.
 */
public interface ILoadableTreeData extends ITreeData {
	/**
	 * @param input the XML to read.
	 * @throws TreeDataException when the XML can not be read or is ill-formed.
	 */
	void load(InputStream input) throws TreeDataException;

	/**
	 * @param file the XML file to read.
	 * @throws TreeDataException when the file can not be read or is ill-formed.
	 */
	void load(File file) throws TreeDataException;
}
