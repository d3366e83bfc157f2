package gov.va.med.hds.cd.mum.update;

import java.io.File;

/** Encapsulates a bootstrap file entry */
public class ExistingFileEntry extends FileData {

	/**
	 * The file that was measured. Its CRC and size are fixed when the entry is created.
	 */
	private File file;

	/**
	 * @param file The file.
	 * @param crc The calculated CRC value
	 * @param size The size of the file in bytes.
	 */
	public ExistingFileEntry(File file, long crc, long size) {
		super(crc, size);
		this.file = file;
	}

	/**
	 * @return The file.
	 */
	public File getFile() {
		return this.file;
	}

}
