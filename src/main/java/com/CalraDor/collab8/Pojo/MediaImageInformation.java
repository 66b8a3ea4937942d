/*
 * Describes one image by name and full path, plus a folder name and the path without its file
 * name, along with selection and downloading flags. Equality depends on the image path only.
 */
package com.CalraDor.collab8.Pojo;

public class MediaImageInformation {
	
	String folderName;
	String pathWithoutFileName;
	public String imageName;
	public String imagePath;
	public boolean selection;
	
	
	/**
	 * Starts false. The no-argument and two-argument constructors set it to false again, and the
	 * three-argument constructor relies on this initializer.
	 */
	Boolean isDownloading = false;
	
	public MediaImageInformation() {
		isDownloading = false;		
	}
	public MediaImageInformation(String imageName, String imagePath) {
		
		this.imagePath = imagePath;
		this.imageName = imageName;		
		this.isDownloading = false;
	}
	
	/**
	 * Folder form: stores the folder name, image path and parent path, and leaves imageName null.
	 */
	public MediaImageInformation(String folderName, String imagePath, String pathWithoutFileName) {
		
		this.folderName = folderName;
		this.imagePath = imagePath;
		this.pathWithoutFileName = pathWithoutFileName;		
	}
	
	/**
	 * Checks run in order: null, then exact class, then same object, then equal image paths. Name,
	 * folder and flags play no part, so two entries with the same path but different selection
	 * states compare equal.
	 */
	@Override
	public boolean equals(Object obj) {

		if (obj == null)
			return false;

		if (obj.getClass() != getClass())
			return false;

		if (obj == this)
			return true;

		MediaImageInformation docinfo = (MediaImageInformation) obj;

		return (this.getImagePath().equals(docinfo.getImagePath()));

	}
	public boolean isSelection() {
		return selection;
	}



	public void setSelection(boolean selection) {
		this.selection = selection;
	}



	public Boolean getIsDownloading() {
		return isDownloading;
	}



	public void setIsDownloading(Boolean isDownloading) {
		this.isDownloading = isDownloading;
	}



	

	/**
	 * @param imagePath the imagePath to set
	 */
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	/**
	 * @return the imagePath
	 */
	public String getImagePath() {
		return imagePath;
	}

	/**
	 * @param imageName the imageName to set
	 */
	public void setImageName(String imageName) {
		this.imageName = imageName;
	}
	/**
	 * @return the imageName
	 */
	public String getImageName() {
		return imageName;
	}
	/**
	 * @return the folderName
	 */
	public String getFolderName() {
		return folderName;
	}
	/**
	 * @param folderName the folderName to set
	 */
	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}
	/**
	 * @return the pathWithoutFileName
	 */
	public String getPathWithoutFileName() {
		return pathWithoutFileName;
	}
	/**
	 * @param pathWithoutFileName the pathWithoutFileName to set
	 */
	public void setPathWithoutFileName(String pathWithoutFileName) {
		this.pathWithoutFileName = pathWithoutFileName;
	}
	
	
}
