package gov.va.med.hds.cd.mum.update;

/**
 * Provides the base data for existing and spec file entries
 */
public abstract class FileData {

	/**
	 * The values are fixed at construction and are not recomputed if the file changes later.
	 */
	private long crc;

	private long size;

	/**
	 * @param crc The calculated CRC value
	 * @param size The size of the file in bytes.
	 */
	public FileData(long crc, long size) {
		this.crc = crc;
		this.size = size;
	}

	/**
	 * @return The calculated CRC value
	 */
	public long getCRC() {
		return this.crc;
	}

	/**
	 * @return The size of the file in bytes.
	 */
	public long getSize() {
		return this.size;
	}

}
