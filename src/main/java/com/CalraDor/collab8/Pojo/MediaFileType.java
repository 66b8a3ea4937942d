/*
 * Media categories, including All and NA, with no attached values.
 */
package com.CalraDor.collab8.Pojo;

public enum MediaFileType {

	Image, PDF, PPT, Video, PhotoGallery, All, NA;	
	}
