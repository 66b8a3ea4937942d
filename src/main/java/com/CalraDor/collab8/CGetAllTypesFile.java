package com.CalraDor.collab8;

/**
 * One file of the all-files list: name, absolute path and whether the user has ticked it.
 */
public class CGetAllTypesFile {

	public String fileName;
	public String filePath;
	public boolean selection;

	public CGetAllTypesFile(String fileName, String filePath) {

		this.fileName = fileName;
		this.filePath = filePath;
	}

	/**
	 * Equality is decided by filePath alone, and the exact class must match.
	 */
	@Override
	public boolean equals(Object obj) {

		if (obj == null)
			return false;

		if (obj.getClass() != getClass())
			return false;

		if (obj == this)
			return true;

		CGetAllTypesFile other = (CGetAllTypesFile) obj;

		return (this.getFilePath().equals(other.getFilePath()));

	}

	@Override
	public int hashCode() {
		return filePath == null ? 0 : filePath.hashCode();
	}

	/**
	 * @return the filePath
	 */
	public String getFilePath() {
		return filePath;
	}

	/**
	 * @return the fileName
	 */
	public String getFileName() {
		return fileName;
	}
}
