/*
 * Maps each feature to a short code string, which toString returns and fromString looks up in
 * reverse.
 */
package com.CalraDor.collab8.Pojo;

public enum EFeature {

	Chat("B2"), 
	CloudFileTransfer("B3"), 
	Collaboration(
			"B5"), 
	FileTransfer("B6"), 
	Multimedia("B7"), 
	WhiteBoard("B8"),
	ViewGateway("B9"),
	HDMI1("B11"),
	HDMI2("B12"),
	PIP("B13"),
	WebBrowser("B18"),
	GoogleDrive("B27"),
	DropBox("B28"),
	OneDrive("B29"),
	PhotoAlbum("B31"),
	ThirdPartyApps("B20"),
	Poll("Poll"),
	VERSION_CHECK("BN");

	public final String featureString;

	private EFeature(String text) {
		this.featureString = text;
	}

	public String toString() {
		return featureString;
	}
	
	/**
	 * A linear scan over values() that returns null when no code matches, for example "B4" or
	 * null.
	 */
	public static EFeature fromString(String strFeature)
	{
		for(EFeature f : EFeature.values()){
			if(f.featureString.equals(strFeature)){
				return f;
			}
		}
		return null;
	}
}
