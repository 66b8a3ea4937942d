/*
 * Holds the state of one file download: which drive it comes from, its path and names, a progress
 * value and the total size. The progress value is compared with 100 to decide completion, and the
 * Dropbox download task writes a percentage into it. Identity is the file path alone, so list
 * lookups such as contains, indexOf and remove match entries by path.
 */
package com.garsato.cloud;

public class FileDownloadingInfo {
	PojoCloudFile.DriveType driveType;
	String fileFolderID;
	String fileNameWithExt;
	int	position;
	String fileName;
	String filePath;
	/**
	 * Compared with 100 to decide completion; the shown progress listener stores a whole-number
	 * percentage here even though the setter's parameter is named as a size.
	 */
	long downloadStatus;
	long fileSize;
	
	public FileDownloadingInfo(PojoCloudFile.DriveType dType) {
		driveType = PojoCloudFile.DriveType.UNDEFINED;
		driveType = dType;
	}
	/**
	 * Status and size arrive as int and are widened to long. The name-with-extension and folder ID
	 * are left null until their setters are called.
	 */
	public FileDownloadingInfo(PojoCloudFile.DriveType dType, int pos, String fileName,String path, int dstatus, int fsize) {
		driveType = PojoCloudFile.DriveType.UNDEFINED;
		this.driveType = dType;
		this.position = pos;
		this.fileName = fileName;
		this.filePath = path;
		this.downloadStatus = dstatus;
		this.fileSize = fsize;
	}	
	public PojoCloudFile.DriveType getDriveType() {
		return driveType;
	}
	public void setDriveType(PojoCloudFile.DriveType driveType) {
		this.driveType = driveType;
	}
	public String getFileNameWithExt() {
		return fileNameWithExt;
	}
	public void setFileNameWithExt(String fileNameWithExt) {
		this.fileNameWithExt = fileNameWithExt;
	}
	public String getFileFolderID() {
		return fileFolderID;
	}
	public void setFileFolderID(String fileFolderID) {
		this.fileFolderID = fileFolderID;
	}
	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public long getDownloadStatus() {
		return downloadStatus;
	}
	public void setDownloadStatus(long downloadedFileSize) {
		this.downloadStatus = downloadedFileSize;
	}
	public long getFileSize() {
		return fileSize;
	}
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}
	/**
	 * Equality looks only at filePath, so two infos for the same path are equal even if their
	 * drive types, names or progress differ.
	 */
	@Override
	public boolean equals(Object obj) {
		if(filePath.equals(((FileDownloadingInfo) obj).getFilePath()))
			return true;
		return false;
	}

	/**
	 * Exactly 100 counts as complete, so 99 is still in progress. The result is a boxed Boolean.
	 */
	public Boolean isDownloadComplete() {
		if(downloadStatus == 100)
			return true;
		return false	;
	}
}
