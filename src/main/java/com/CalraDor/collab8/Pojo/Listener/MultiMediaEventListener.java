/*
 * Handles the media control buttons, seek bars and volume toggle, turning them into commands on
 * main.mediaController and notifications through main.notifyObserver. The controller's
 * multIsPlaying and multIsPaused flags hold the playing and paused state; this listener reads them
 * to decide whether a button acts, and updates them after it sends a command. The play button's
 * path depends on the user type and, for presentation users, on moderator presence and display
 * ownership. The only play command is sent from playMedia.
 */
package com.CalraDor.collab8.Pojo.Listener;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.Welnonex.collab8.R;
import com.CalraDor.collab8.AppVariables;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.MediaFileType;
import com.CalraDor.collab8.Utils.CollabUtility;

public class MultiMediaEventListener implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener
{
	/**
	 * Shared singleton; all media state read here belongs to it, not to the listener.
	 */
	MainClass main=MainClass.getMainObj();

	@Override
	public void onClick(View v) {
		
		int id=v.getId();
		
	       if (id == R.id.btn_media_play)
	       {
	    	   // When chkMediaPlay is true while nothing is playing yet, the tap shows a wait
	    	   // toast and returns, so no second play request is sent.
	    	   if((main.chkMediaPlay==true)&&(main.mediaController.multIsPlaying==false))
	    	   {
	    		   CollabUtility.showThreadFreeToastLong(main.currentContext,CollabUtility.getStringResource(main.currentContext.getResources(), R.string.GENERAL_WAIT_MEDIA_IS_PLAYING));
	    		   return;
				}
	           
	            if (main.appVariable.userType == AppVariables.UserType.PRESENTATION_USER) 
	            {
	            	if (!main.isModeratorAvailable()) 
	            	{
							// Without a moderator the media plays in every case; holding the
							// display with chkDisplayWaitingStatus set only adds the PresentStop
							// notification first.
							if (main.mbDisplayMe)
							{
									if (main.chkDisplayWaitingStatus) 
									{
										// if display is applied or
										// if some User has applied for display
										// and
										// the check status of selective display
										// is true
										// then stop the video,
										// Enable/Show the main display button
										main.notifyObserver("PresentStop");
									}
							
							}
							playMedia();// function call
					} 
	            	else 
	            	{
						// If moderator is available.....	            		 
	            		if (main.mbDisplayMe) 
	            		{
							// Cleared first so that the flag ends up true only on the branch that
							// asks for the display.
							main.mediaController.isWaitingMediaRequest = false;							
							if (main.chkDisplayWaitingStatus) 
							{
								// If you have display
								// and If moderator has
								// selective Display check
								// status to true
								main.mediaController.isWaitingMediaRequest = true;
								main.notifyObserver("puser_request_display");
							} 
							else 
							{
								// either you dont have
								// display or either
								// moderator has
								// selective Display
								// check status to false											
								playMedia();// function call
							}
						
							
	            		} 
	            		else
	            		{
	            			// You don't have display
							if (main.mediaController.multIsPlaying) 
							{
								// If moderator has also applied
								// multimedia						
								playMedia();// function call
							} 
							else
							{
								// If you dont have display and
								// moderator has also not
								// applied multimedia
								main.mediaController.isWaitingMediaRequest = true;
								main.notifyObserver("puser_request_display");
							}
	            		}
	            }
	        }
	        else if (main.appVariable.userType == AppVariables.UserType.PRESENTATION_ADMIN) 
	            {
	        			// Admins and non-presentation users play directly, with no display
	        			// negotiation; any other user type does nothing.
	        			playMedia();
	            }
	            else if (main.appVariable.userType == AppVariables.UserType.NONPRESENTATION) {
	            	playMedia();
	            }
	       }
	        
	       else if (id == R.id.btn_media_rewind)
	       {
	            	
            	// Rewind, forward, next and previous are ignored unless media is playing; stop
            	// below is sent unconditionally.
            	if(main.mediaController.multIsPlaying)
            	{           		
            		main.mediaController.rewindVideoCommand();
            	}
           
	       }
	        	
	       else if (id == R.id.btn_media_stop)
	       {
				main.mediaController.stopMultimedia();
	       }

	       else if (id == R.id.btn_media_pause)
	       {
	        
	        	if(main.mediaController.multIsPlaying) // get the current state of media
	        	{
	        		// A repeated pause tap changes nothing; resuming goes through the play button,
	        		// where playMedia sends pausePlayVideoCommand.
	        		if(main.mediaController.multIsPaused==false)// get the current state of pause
	        		{
	        			
	    			    main.mediaController.pauseVideoCommand();
	    			    main.mediaController.multIsPaused=true;
	        		}
	        	}
	        	else
	        	{
	        		// When nothing is playing, a pending play (chkMediaPlay) gets the wait toast;
	        		// otherwise the play-first toast is shown.
	        		if(main.chkMediaPlay==true)
	        		{
	        			CollabUtility.showThreadFreeToastLong(main.currentContext,CollabUtility.getStringResource(main.currentContext.getResources(), R.string.GENERAL_WAIT_MEDIA_IS_PLAYING));
						return;
	        		}
	        		CollabUtility.showThreadFreeToastLong(main.currentContext,CollabUtility.getStringResource(main.currentContext.getResources(), R.string.MULTIMEDIA_PLEASE_PLAY_MEDIA_FIRST));
	        		return;  
	        	}
	        	
	       }

	       else if (id == R.id.btn_media_forward)
	       {
	        	
	        	
	        	if(main.mediaController.multIsPlaying)
	        	{
	        		main.mediaController.forwardVideoCommand();
	        		 
	        	}
	       }
	        	
	       else if (id == R.id.btn_media_next)
	       {
	        	
	        	
	        	if(main.mediaController.multIsPlaying)
	        	{
	        		// Moving to another item clears the paused flag before the command is sent.
	        		main.mediaController.multIsPaused=false;
	        		main.mediaController.nextVideoCommand();
	        		
	        		
	        		 
	        	}
	       }
	        	
	       else if (id == R.id.btn_media_previous)
	       {
	        	
	        	if(main.mediaController.multIsPlaying)
	        	{
	        		main.mediaController.multIsPaused=false;
	        		main.mediaController.previousVideoCommand();
	        		
	        		 
	        	}
	       }
	}

	/**
	 * Progress is acted on only when the finger lifts, in onStopTrackingTouch.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

		int id=seekBar.getId();
		
		int progress=0;
			// Only the progress and volume bars are handled; other seek bars do nothing.
			if (id == R.id.seek_mult_progress)
			{
	        	
	        	// When nothing is playing, the toast shows and the bar keeps the position the user
	        	// dragged it to.
	        	if(!main.mediaController.multIsPlaying)
	            {
	                CollabUtility.showThreadFreeToastLong(main.currentContext,CollabUtility.getStringResource(main.currentContext.getResources(), R.string.MULTIMEDIA_PLEASE_PLAY_MEDIA_FIRST));
		       		return;
	            }
	        	progress=seekBar.getProgress();
	        	
		        main.mediaController.seekVideoProgressCommand(progress);
			}
		   
		
	        else if (id == R.id.seek_mult_vol)
	        {
	        	 // The volume position passes through mediaController.sendProgVal before it is
	        	 // sent; no playing check applies to volume.
	        	 main.mediaController.seekAudioProgressCommand(main.mediaController.sendProgVal(seekBar.getProgress()));
	        }
		
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The audio level is fetched only when the toggle turns on; ViewVolBar is notified both
		// when it turns on and when it turns off.
		if(isChecked){main.mediaController.getAudioProgressCommand();}
		 
		main.notifyObserver("ViewVolBar");
		
	}
	
	/**
	 * Resumes paused media, leaves running media alone, or starts new playback. Starting requires
	 * getMediaFileType() to be Video and multSelectionList to be non-empty; either failure shows
	 * the same select-a-media toast.
	 */
	private void playMedia() {		
		if (this.main.mediaController.multIsPlaying) 
		{
			if (this.main.mediaController.multIsPaused) {
				// now play the Playing Video
				
				this.main.mediaController.pausePlayVideoCommand();
				
				this.main.mediaController.multIsPaused = false;
			}
		} 
		else 
		{
			if (this.main.getMediaFileType() != MediaFileType.Video) 
			{
				
				CollabUtility.showThreadFreeToastLong(this.main.currentContext,CollabUtility.getStringResource(this.main.currentContext.getResources(), R.string.MULTIMEDIA_PLEASE_SELECT_A_MEDIA_TO_PLAY));
				return;
			} else if (this.main.mediaController.multSelectionList.size() <= 0) 
			{
				
				CollabUtility.showThreadFreeToastLong(this.main.currentContext,CollabUtility.getStringResource(this.main.currentContext.getResources(), R.string.MULTIMEDIA_PLEASE_SELECT_A_MEDIA_TO_PLAY));
				return;
			}else
			{
									
			// ScreenNumberNew "2" (in any case) resumes the display and flags a UI change; "1" and
			// every other value pause the display before playback starts.
			if(MainClass.ScreenNumberNew.equalsIgnoreCase("1"))
			{
				this.main.pauseDisplay();
			}	
			
			else if(MainClass.ScreenNumberNew.equalsIgnoreCase("2"))
			{
				this.main.resumeDisplay();
				this.main.setUIChanged(true);
			}
			else
			{
				this.main.pauseDisplay();
			}
				
			// The flags are set right after the play command, marking media as playing and
			// unpaused, so later pause, seek and skip taps take effect.
			this.main.mediaController.playVideoCommand();			
			this.main.mediaController.multIsPlaying = true;
			this.main.mediaController.multIsPaused = false;						
			// Observers get MediaProgressDisable after each fresh start, not after a resume.
			this.main.notifyObserver("MediaProgressDisable");
		}
		}
	}
	
	
}
