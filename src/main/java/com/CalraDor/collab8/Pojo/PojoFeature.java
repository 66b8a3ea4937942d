/*
 * Pairs a feature button with either an EFeature or a third-party app name and image-data string,
 * plus a visibility flag that both constructors start at false. Equality is by feature code.
 */
package com.CalraDor.collab8.Pojo;

import android.widget.Button;

public class PojoFeature {

	EFeature eFeature;
	Boolean isVisible;
	Button btnFeature;	
	String appName;
	String appImageData;
	public PojoFeature(EFeature feature){
		isVisible =false;
		this.eFeature = feature;
		
	}
	
	/**
	 * The app form leaves eFeature null, so such an object never equals anything, itself included.
	 */
	public PojoFeature( String appName, String appImageData) {		
		isVisible =false;
		this.appName = appName;
		this.appImageData = appImageData;
	}

	public EFeature geteFeature() {
		return eFeature;
	}
	
	public Boolean getIsVisible() {
		return isVisible;
	}
	
	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getImageData() {
		return appImageData;
	}

	public void setImageData(String appImageData) {
		this.appImageData = appImageData;
	}

	public void setIsVisible(Boolean isAvailable) {
		this.isVisible = isAvailable;
	}
		
	/**
	 * @return the btnFeature
	 */
	public Button getBtnFeature() {
		return btnFeature;
	}
	/**
	 * @param btnFeature the btnFeature to set
	 */
	public void setBtnFeature(Button btnFeature) {
		this.btnFeature = btnFeature;
	}
	
	/**
	 * @param eFeature the eFeature to set
	 */
	public void seteFeature(EFeature eFeature) {
		this.eFeature = eFeature;
	}

	/**
	 * Compares the toString codes of both features; if either side has no feature, the result is
	 * false.
	 */
	@Override
	public boolean equals(Object o) {
		PojoFeature ptr = (PojoFeature) o;
		boolean retVal = false;
		if(this.eFeature!= null && ptr.eFeature != null)
		{
			String source =ptr.eFeature.toString();
			String dest =this.eFeature.toString();
			retVal = (source.equals(dest));
			
		}
		
		return retVal;
	}
}
