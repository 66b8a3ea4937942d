/*
 * Holds a beacon's major number, an IP string, a validated flag and an optional Estimote Beacon
 * object; two instances are equal when their major numbers are equal.
 */
package com.CalraDor.collab8.Pojo;

import com.estimote.sdk.Beacon;

public class BeaconIP {
	
	Beacon beaconData;
	
	/**
	 * Both strings start empty here. The two-argument form leaves isValidated at its field default
	 * of false, and both forms leave beaconData null.
	 */
	public BeaconIP() {
		beaconIP ="";
		majorNum="";
		isValidated = false;
	}

	public BeaconIP(String majorNum, String ip) {
		this.majorNum = majorNum;
		this.beaconIP = ip;
	}

	public void setBeaconData(Beacon beaconDataobj)
	{
		this.beaconData = beaconDataobj;
		
	}
	public Beacon getBeaconData()
	{
		return this.beaconData;
		
	}
	public String getMajorNum() {
		return majorNum;
	}

	public void setMajorNum(String majorNum) {
		this.majorNum = majorNum;
	}

	public String getBeaconIP() {
		return beaconIP;
	}

	public void setBeaconIP(String beaconIP) {
		this.beaconIP = beaconIP;
	}

	String majorNum, beaconIP;
	Boolean isValidated = false;
	
	
	public void setIsValidated(Boolean isValidated) {
		this.isValidated = isValidated;
	}

	public Boolean getIsValidated() {
		return isValidated;
	}

	/**
	 * Only the major number is compared; IP, beacon data and flag are ignored, and a null argument
	 * gives false.
	 */
	@Override
	public boolean equals(Object o) {
		boolean retVal = false;

		if (o != null) {
			BeaconIP ptr = (BeaconIP) o;
			if (ptr.getMajorNum().equals(this.getMajorNum())) {
				retVal = true;
			}
		}

		return retVal;
	}

}
