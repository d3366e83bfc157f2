/*
 * File entry of a plugin spec: adds a file name, an optional package list and an update flag to
 * the CRC and size kept by FileData.
 */
package gov.va.med.hds.cd.mum.update;

import gov.va.med.hds.cd.mum.boot.utils.SimpleList;

public class SpecFileEntry extends FileData {
	public SpecFileEntry(String fileName, long crc, long size) {
		super(crc, size);
		this.file = fileName;
	}

	public String getFileName() {
		return file;
	}

	public SimpleList getPackages() {
		return packages;
	}
	
	/**
	 * Null packages are ignored, and the list is created on the first add, so getPackages returns
	 * null until then.
	 */
	public void addPackage(String pkg) {
		if (pkg == null)
			return;
		if (this.packages == null)
			this.packages = new SimpleList();
		this.packages.add(pkg);
	}
	
	public void setUpdate(boolean update) {
		this.update = update;
	}
	
	public boolean getUpdate() {
		return update;
	}

	private String file;
	private SimpleList packages;
	private boolean update;
}
