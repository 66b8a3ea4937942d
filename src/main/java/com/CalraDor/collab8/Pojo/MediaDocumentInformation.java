/*
 * Describes one document by name and path, with a selection flag and a downloading flag that both
 * constructors start at false. Equality rests on the path alone.
 */
package com.CalraDor.collab8.Pojo;

public class MediaDocumentInformation {
	
	public String docName;
	public String docPath;
	public boolean selected;
	
	Boolean isDownloading;
	
	public MediaDocumentInformation() {
		isDownloading = false;
	}
	
	public Boolean getIsDownloading() {
		return isDownloading;
	}
	public void setIsDownloading(Boolean isDownloading) {
		this.isDownloading = isDownloading;
	}
	public MediaDocumentInformation(String docname, String docpath, boolean isSelected) {
		this.docName = docname;
		this.docPath = docpath;
		selected = isSelected;
		this.isDownloading = false;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	/**
	 * A null argument or another class gives false before the same-object shortcut is checked.
	 * Otherwise two documents match when their paths are equal, so entries with different names at
	 * the same path are equal.
	 */
	@Override
	public boolean equals(Object obj) {

		if (obj == null)
			return false;

		if (obj.getClass() != getClass())
			return false;

		if (obj == this)
			return true;

		MediaDocumentInformation docinfo = (MediaDocumentInformation) obj;

		return (this.getDocPath().equals(docinfo.getDocPath()));

	}
	
	/**
	 * @param docPath the docPath to set
	 */
	public void setDocPath(String docPath) {
		this.docPath = docPath;
	}
	/**
	 * @return the docPath
	 */
	public String getDocPath() {
		return docPath;
	}

	/**
	 * @param docName the docName to set
	 */
	public void setDocName(String docName) {
		this.docName = docName;
	}
	/**
	 * @return the docName
	 */
	public String getDocName() {
		return docName;
	}
	
}
