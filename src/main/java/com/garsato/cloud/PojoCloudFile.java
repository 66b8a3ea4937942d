/*
 * Describes one entry of a cloud file listing, with shared fields for Google Drive, Dropbox and
 * SkyDrive and a flag and progress value for downloads. Equality depends on the entry's drive
 * type: Google Drive entries match by id, Dropbox and SkyDrive entries match by filePath, and
 * UNDEFINED entries never match. Callers can therefore build a probe with only a type and a path,
 * and use it to find the real entry in a list.
 */
package com.garsato.cloud;

public class PojoCloudFile {
	long downloadStatus;
	/**
	 * Each constant carries a fixed number, 1 to 4 in declaration order, that getValue returns.
	 */
	public static enum DriveType { GoogleDrive(1), DropBox(2), SkyDrive(3), UNDEFINED(4);
		private final int value;

		DriveType(int val) {
			value = val;
		}
		public int getValue() { return value; }
	}; 
	/*
	 * common parameters in all drive pojo  
	 */
	String fileName;
	String fileType;
	/**
	 * Kept as a String here, unlike the long size in FileDownloadingInfo.
	 */
	String fileSize;
	/**
	 * This field is also the equality key for SkyDrive entries.
	 */
	String filePath; //use for drop box drive
	int filePosition;
	String fileNameWithExt;
	
	String id;
	/**
	 * Both constructors leave this equal to id or null; only setDownloadFileID can make it differ
	 * from id.
	 */
	String downloadFileID;
	int fileType1;
	int fileType2;
	/**
	 * Both boxed flags start at false, so their getters return a value even if the setters are
	 * never called.
	 */
	Boolean isDownloading = false;
	
	DriveType driveType;
	Boolean isDir = false;

	/**
	 * Sets only the drive type, so id and filePath stay null. This is the form the download task
	 * uses to build path-only lookup probes.
	 */
	public PojoCloudFile(DriveType dType) {
		driveType = dType;
	}
	public PojoCloudFile(String fileID, String fileName, String fileType, String fileSize,String filePath,
		String fileNameWithExt, int filePosition, DriveType driveType, int fileType1, int fileType2) {
		this.id = fileID;
		this.downloadFileID = fileID;
		this.fileName = fileName;
		this.fileType = fileType;
		this.fileSize = fileSize;
		this.filePath = filePath;
		this.fileNameWithExt = fileNameWithExt;
		this.filePosition = filePosition;
		this.driveType = driveType;
		this.fileType1 = fileType1;
		this.fileType2 = fileType2;
	}
	public long getDownloadStatus() {
		return downloadStatus;
	}
	public void setDownloadStatus(long fileDownloadedSize) {
		this.downloadStatus = fileDownloadedSize;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public Boolean getIsDownloading() {
		return isDownloading;
	}

	public void setIsDownloading(Boolean isDownloading) {
		this.isDownloading = isDownloading;
	}
	public Boolean getIsDir() {
		return isDir;
	}

	public void setIsDir(Boolean isDir) {
		this.isDir = isDir;
	}
	public Boolean isDownloadComplete() {
		if(downloadStatus == 100)
			return true;
		return false	;
	}
	/**
	 * The switch runs on this object's drive type. When this object is the argument to
	 * List.contains or indexOf, its equals is called on each element, so the probe's type decides
	 * how entries are matched. The DropBox case falls through into SkyDrive, and SkyDrive falls
	 * into an empty default. Example: a DropBox probe with path "/a.pdf" equals any entry whose
	 * path is "/a.pdf", whatever its id. A null argument gives false.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean ret = false;
		if(obj!= null) {
		switch(driveType) {
			case GoogleDrive:
				ret = this.id.equals(((PojoCloudFile) obj).getId());
				break;
			case DropBox:
			case SkyDrive:
				ret = this.filePath.equals(((PojoCloudFile) obj).getFilePath());
			default:;
		}
		}
		
		return ret;
	}
	public int getFilePosition() {
		return filePosition;
	}
	public void setFilePosition(int filePosition) {
		this.filePosition = filePosition;
	}
	public DriveType getDriveType() {
		return driveType;
	}
	public void setDriveType(DriveType driveType) {
		this.driveType = driveType;
	}
	public String getDownloadFileID() {
		return downloadFileID;
	}
	public void setDownloadFileID(String downloadFileID) {
		this.downloadFileID = downloadFileID;
	}
	public int getFileType1() {
		return fileType1;
	}
	public void setFileType1(int fileType1) {
		this.fileType1 = fileType1;
	}
	public int getFileType2() {
		return fileType2;
	}
	public void setFileType2(int fileType2) {
		this.fileType2 = fileType2;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getFileType() {
		return fileType;
	}
	public void setFileType(String fileType) {
		this.fileType = fileType;
	}
	public String getFileSize() {
		return fileSize;
	}
	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public String getFileNameWithExt() {
		return fileNameWithExt;
	}
	public void setFileNameWithExt(String fileNameWithExt) {
		this.fileNameWithExt = fileNameWithExt;
	}
	
	

}
