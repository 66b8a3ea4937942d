/*
 * Playback commands, each tied to a fixed integer from getVal(); the values are not sequential,
 * for example eMultPlay is 14 and eMultPause is 8.
 */
package com.CalraDor.collab8.Pojo;

public enum EVideoPlayStatus {
	eMultPlay(14),
	eMultPause(8),
	eMultPausePlay(9),
	eMultNext(10),
	eMultPrev(11),
	eMultStop(12),
	eMultForward(20),
	eMultRewind(21),
	eMultSetPosition(22);
	
	private final int play_status_value;
	
	EVideoPlayStatus(int value)
	{
		play_status_value = value;
	}
	
	
	public int getVal()
	{
		return play_status_value;
	}

}
