/*
 * Carries one local file's upload progress as plain mutable fields filled by setters. equals and
 * hashCode use filePath alone, so contains, indexOf and remove on a list of these find a record by
 * its path, whatever its progress or size.
 */
package com.garsato.cloud;

/**
 * Upload progress record for one local file, the upload twin of FileDownloadingInfo. Records are
 * matched by filePath alone, so two records with the same path count as the same upload.
 */
public class FileUploadingInfo {
	String fileNameWithExt;
	int	position;
	String filePath;
	long uploadStatus;
	long fileSize;

	public String getFileNameWithExt() {
		return fileNameWithExt;
	}
	public void setFileNameWithExt(String fileNameWithExt) {
		this.fileNameWithExt = fileNameWithExt;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	/**
	 * Percentage uploaded, 0 to 100.
	 */
	public long getUploadStatus() {
		return uploadStatus;
	}
	public void setUploadStatus(long uploadStatus) {
		this.uploadStatus = uploadStatus;
	}
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	/**
	 * Compares filePath only.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof FileUploadingInfo))
			return false;
		String otherPath = ((FileUploadingInfo) obj).getFilePath();
		return filePath == null ? otherPath == null : filePath.equals(otherPath);
	}

	@Override
	public int hashCode() {
		// Hashes exactly the field equals compares, so records equal by path share a hash. A null
		// path gives 0, which matches equals, where two null paths are equal.
		return filePath == null ? 0 : filePath.hashCode();
	}

	/**
	 * Complete only at exactly 100, like FileDownloadingInfo.isDownloadComplete.
	 */
	public boolean isUploadComplete() {
		return uploadStatus == 100;
	}
}
