/*
 * Tracks the state of shared media playback and turns user actions into commands written through
 * main.lc.writeData. Playback commands are XML Play/Commands envelopes carrying an
 * EVideoPlayStatus operation code, the user's nickname and the local IP; volume commands are plain
 * pipe-delimited lines. The public state fields (playing, paused, mute, current volume, progress,
 * selection) drive the seek-bar helpers, and stopMultimedia resets them and notifies observers so
 * the multimedia screen refreshes. Progress values are converted per gateway OS, with Windows
 * using fractions and Linux whole numbers, and the volume panel slides in and out by looking up
 * its layout in the current activity.
 */
package com.Connection.collab8.Media;

import android.app.Activity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.Welnonex.collab8.CMultimediaActivity;
import com.Welnonex.collab8.R;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.EVideoPlayStatus;
import com.CalraDor.collab8.Utils.CollabUtility;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class MediaController
{
    
    /**
     * Event names passed to main.notifyObserver; stopMultimedia fires four of them when the
     * current screen is the multimedia activity.
     */
    public static final String MULTIMEDIA_CURRENTLY_PLAYING = "CurrentlyPlaying";
    public static final String MULTIMEDIA_PUSER_REQUEST_DISPLAY = "puser_request_display";
    public static final String MULTIMEDIA_MEDIA_PROGRESS = "MediaProgress";
    public static final String MULTIMEDIA_MEDIA_PROGRESS_DISABLE = "MediaProgressDisable";
    public static final String MULTIMEDIA_VIEW_VOL_BAR = "ViewVolBar";
    public static final String MULTIMEDIA_MEDIA_SET_VOL = "set_vol";
    public static final String MULTIMEDIA_MEDIA_PLAY_COMPLETE = "MediaPlayComplete";
    public static final String MULTIMEDIA_DISABLE_LAYOUT = "disable_layout";
    public static final String MULTIMEDIA_MEDIA_LIST_UPDATE = "media_list_update";
    public static final String MULTIMEDIA_PLAY_MEDIA_BUTTON_CLICK = "play_media_button_click";
    public static final String SYNC_VOLUME = "SYNC_VOLUME";



    /**
     * multIsPlaying decides whether stopMultimedia sends a stop command and whether the progress
     * seek bar is enabled; stopMultimedia clears it and multIsPaused.
     */
    public Boolean multIsPlaying = false;
    public Boolean multIsPaused = false;
    /**
     * When true, setVolSeekBarEnableStatus disables the volume bar instead of restoring its
     * position.
     */
    public Boolean multIsMute = false;
    /**
     * Kept as text and parsed with Integer.parseInt in setVolSeekBarEnableStatus, so it must hold
     * a decimal integer such as "50" or that call throws NumberFormatException.
     */
    public String currentVol = "50";
    /**
     * Starts at -999, the same default rcvProgVal returns for an unhandled gateway OS;
     * stopMultimedia sets it to 0.
     */
    public Integer mediaProgress = -999;
    public ToggleButton tgl_Mult_Vol;
    /**
     * Positions into main.mediaVideoList, in selection order; playVideoCommand emits one File
     * entry per position and stopMultimedia empties the list.
     */
    public ArrayList<Integer> multSelectionList = new ArrayList<Integer>();
    public PopupWindow popupWindow;
    public File fileCurrentlyPlaying;
    public Boolean isWaitingMediaRequest = false;
    public HttpMultimediaServer httpServer;
    MainClass main;

    /**
     * Only reachable through getInstance; the given main supplies the connection, app variables
     * and context used by every command.
     */
    private MediaController(MainClass mainObj) {
        main = mainObj;

    }

    /**
     * Builds a fresh controller on each call rather than reusing one, so state set on one instance
     * is not seen by another.
     */
    public static MediaController getInstance(MainClass mainObj)
    {
        return new MediaController(mainObj);
    }

    public void setSeekVolume(SeekBar seek_Mult_Volume, int volume)
    {
        seek_Mult_Volume.setProgress(volume);
        // Forces a redraw so the new volume position shows at once.
        seek_Mult_Volume.invalidate();
    }

    /**
     * Slides the llseekvol panel in from the right: the x offset runs from one full panel width to
     * zero over 500 ms with an accelerating curve. The layout is found through
     * MainClass.getMainObj(), not the main field, so currentContext must be an Activity holding
     * that view or the cast or setVisibility call fails.
     */
    public void animateVolOpen(ToggleButton tgl_Mult_Vol)
    {
        MainClass main = MainClass.getMainObj();
        final TranslateAnimation animation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF,
                0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f
        );
        animation.setDuration(500);
        animation.setInterpolator(new AccelerateInterpolator(1.0f));
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                MainClass main = MainClass.getMainObj();
                final LinearLayout ll = (LinearLayout) ((Activity) main.currentContext).findViewById(R.id.llseekvol);
                // Hidden while the slide starts and made visible again in onAnimationEnd.
                ll.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                MainClass main = MainClass.getMainObj();
                final LinearLayout ll = (LinearLayout) ((Activity) main.currentContext).findViewById(R.id.llseekvol);
                ll.setVisibility(View.VISIBLE);
            }
        });

        final LinearLayout ll = (LinearLayout) ((Activity) main.currentContext).findViewById(R.id.llseekvol);
        ll.startAnimation(animation);

    }

    /**
     * Reverse of animateVolOpen: moves the panel from its place to one panel width right over 500
     * ms, drawn below other content, then sets it GONE so it no longer takes layout space.
     */
    public void animateVolClose()
    {
        final TranslateAnimation animation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                TranslateAnimation.RELATIVE_TO_SELF,
                0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f
        );
        animation.setDuration(500);
        animation.setZAdjustment(Animation.ZORDER_BOTTOM);
        animation.setInterpolator(new AccelerateInterpolator(1.0f));
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                MainClass main = MainClass.getMainObj();
                final LinearLayout ll = (LinearLayout) ((Activity) main.currentContext).findViewById(R.id.llseekvol);
                ll.setVisibility(View.GONE);
            }
        });

        MainClass main = MainClass.getMainObj();
        final LinearLayout ll = (LinearLayout) ((Activity) main.currentContext).findViewById(R.id.llseekvol);
        ll.startAnimation(animation);
    }

    public void setSeekMultProgressStatus(SeekBar seek_Mult_progress, int value)
    {
        seek_Mult_progress.setProgress(value);
    }

    /**
     * Tells the gateway to stop only if playback was marked active, restores screen sharing when
     * allowed, then resets every playback field and the selection before notifying the screen.
     */
    public void stopMultimedia()
    {
        if (multIsPlaying)
            stopVideoCommand();
        // Display resumes only when this device is the presenter, is not waiting for display
        // status and has not paused data writes.
        if (main.mbDisplayMe && !main.chkDisplayWaitingStatus && main.mbDisplayMe && !main.stopWriteDataPause)
            main.resumeDisplay();
        // When this device is not presenting, the name check flag is cleared instead.
        if (!main.mbDisplayMe)
            main.mbNameChk = false;

        multIsPlaying = false;
        multIsPaused = false;
        mediaProgress = 0;
        fileCurrentlyPlaying = null;
        multSelectionList.clear();

        // Observers are notified only while the multimedia activity is in front; other screens
        // read the reset fields later.
        if (main.currentContext instanceof CMultimediaActivity)
        {
            main.notifyObserver(MediaController.MULTIMEDIA_MEDIA_LIST_UPDATE);
            main.notifyObserver(MediaController.MULTIMEDIA_MEDIA_PROGRESS);
            main.notifyObserver(MediaController.MULTIMEDIA_CURRENTLY_PLAYING);
            main.notifyObserver(MediaController.MULTIMEDIA_MEDIA_PROGRESS_DISABLE);
        }

    }

    /**
     * Muted leaves the bar's position as is and only disables it; unmuted re-enables it and
     * restores the position from currentVol, for example "50" gives progress 50.
     */
    public void setVolSeekBarEnableStatus(SeekBar seek_Mult_Volume)
    {
        if (multIsMute)
        {
            seek_Mult_Volume.setEnabled(false);
        }
        else
        {
            seek_Mult_Volume.setEnabled(true);
            setSeekVolume(seek_Mult_Volume, Integer.parseInt(currentVol));
        }
    }

    public void setProgressSeekBarEnableStatus(SeekBar seek_progress)
    {
        // The progress bar can be dragged only while media is marked as playing.
        if(multIsPlaying == false)
        {
            seek_progress.setEnabled(false);
        }
        else
        {
            seek_progress.setEnabled(true);
        }
    }

    public void setTxtCurrentlyPlaying(TextView txtCurrentlyPlaying, String strcurrentmedia)
    {
        txtCurrentlyPlaying.setText(strcurrentmedia);
    }

    /**
     * Stop uses the shared envelope: OSType and File left empty, UserHandle fixed at 1, and a CRLF
     * line end.
     */
    private void stopVideoCommand() {
        String stopMedia = "<Play><Commands><OSType>" + "" +
                "</OSType><Operation>" + EVideoPlayStatus.eMultStop.getVal() + "</Operation><UserHandle>1" +
                "</UserHandle><UserNickName>" + main.appVariable.mstrNickName +
                "</UserNickName><LocalIP>" + main.appVariable.getLocalIP(main.currentContext) +
                "</LocalIP><FileSelected><File></File></FileSelected></Commands></Play>\r\n";
        try {
            main.lc.writeData(stopMedia);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts a progress value reported by the gateway into a whole percentage; val must be a
     * String or the cast throws. On Windows a value under 1 is a fraction: "0.423" becomes 42.3,
     * rounded up to 43, while "57.2" is rounded up directly to 58. On Linux the text must be an
     * integer, so "57.2" would throw NumberFormatException. Any other OS gives -999.
     */
    public int rcvProgVal(Object val)
    {
        Integer prog = -999;
        if (main.gatewayOperatingSystem == MainClass.OSType.Windows)
        {
            Double progval = Double.parseDouble((String) val);
            if (progval < 1)
                prog = (int) Math.ceil(progval * 100);
            else
                prog = (int) Math.ceil(progval);

        }
        else if (main.gatewayOperatingSystem == MainClass.OSType.Linux)
        {
            prog = Integer.parseInt((String) val);
        }
        return prog;
    }

    /**
     * Inverse of rcvProgVal for outgoing values: on Windows 42 becomes 0.42f and is sent as
     * "0.42", on Linux it stays "42", and any other OS yields "-999".
     */
    public String sendProgVal(int value)
    {
        String strValue = "-999";
        if (main.gatewayOperatingSystem == MainClass.OSType.Windows)
        {
            int volprog = value;
            float volprogcurrent = ((float) volprog) / 100;
            strValue = "" + volprogcurrent;
        } else if (main.gatewayOperatingSystem == MainClass.OSType.Linux)
        {
            strValue = "" + value;
        }
        return strValue;
    }

    /**
     * Sends a play request whose FileSelected block lists one URL per selected position, served on
     * port 12345 of this device's local IP.
     */
    public void playVideoCommand() {
        StringBuilder fileSelectedXML = new StringBuilder("<FileSelected>");
        for (Integer position : multSelectionList) {

            fileSelectedXML.append("<File>");
            try {
                // Only spaces are escaped: a path "my clip.mp4" becomes "my%20clip.mp4". If the
                // lookup fails the error is printed and an empty File element is left in place, so
                // the count of entries still matches the selection.
                String filepath = main.mediaVideoList.get(position).getDocPath().replace(" ", "%20"); fileSelectedXML.append("http://" + main.appVariable.getLocalIP(main.currentContext) + ":12345/" + filepath);
            } catch (Exception e) {
                e.printStackTrace();
            }

            fileSelectedXML.append("</File>");
        }
        fileSelectedXML.append("</FileSelected>");

        // An empty selection yields an empty FileSelected element; unlike the other commands this
        // string has no CRLF ending.
        String playString =
                "<Play><Commands><OSType>" +
                        "" +
                        "</OSType><Operation>" +
                        EVideoPlayStatus.eMultPlay.getVal() +
                        "</Operation><UserHandle>1</UserHandle><UserNickName>" +
                        main.appVariable.mstrNickName +
                        "</UserNickName><LocalIP>" +
                        main.appVariable.getLocalIP(main.currentContext) +
                        "</LocalIP>" +
                        fileSelectedXML +
                        "</Commands></Play>";
        try {
            // The bytes from CollabUtility.fixEncoding are decoded back with the platform default
            // charset before being written.
            byte[] bs = CollabUtility.fixEncoding(playString);
            String str = new String(bs);
            main.lc.writeData(str);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Same envelope as stop, with the pause operation code.
     */
    public void pauseVideoCommand()
    {
        String pauseMedia = "<Play><Commands><OSType>" + "" +
                "</OSType><Operation>" + EVideoPlayStatus.eMultPause.getVal() + "</Operation><UserHandle>1" +
                "</UserHandle><UserNickName>" + main.appVariable.mstrNickName +
                "</UserNickName><LocalIP>" + main.appVariable.getLocalIP(main.currentContext) +
                "</LocalIP><FileSelected><File></File></FileSelected></Commands></Play>\r\n";
        try {
            main.lc.writeData(pauseMedia);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same envelope with the eMultPausePlay operation code.
     */
    public void pausePlayVideoCommand()
    {
        String resumeMedia = "<Play><Commands><OSType>" + "" +
                "</OSType><Operation>" + EVideoPlayStatus.eMultPausePlay.getVal() + "</Operation><UserHandle>1" +
                "</UserHandle><UserNickName>" + main.appVariable.mstrNickName +
                "</UserNickName><LocalIP>" + main.appVariable.getLocalIP(main.currentContext) +
                "</LocalIP><FileSelected><File></File></FileSelected></Commands></Play>\r\n";
        try {
            main.lc.writeData(resumeMedia);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Same envelope with the rewind operation code.
     */
    public void rewindVideoCommand()
    {
        String rewindMedia = "<Play><Commands><OSType>" + "" +
                "</OSType><Operation>" + EVideoPlayStatus.eMultRewind.getVal() + "</Operation><UserHandle>1" +
                "</UserHandle><UserNickName>" + main.appVariable.mstrNickName +
                "</UserNickName><LocalIP>" + main.appVariable.getLocalIP(main.currentContext) +
                "</LocalIP><FileSelected><File></File></FileSelected></Commands></Play>\r\n";
        try {
            main.lc.writeData(rewindMedia);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same envelope with the forward operation code.
     */
    public void forwardVideoCommand()
    {
        String fwdMedia = "<Play><Commands><OSType>" + "" +
                "</OSType><Operation>" + EVideoPlayStatus.eMultForward.getVal() + "</Operation><UserHandle>1</UserHandle><UserNickName>" +
                main.appVariable.mstrNickName + "</UserNickName><LocalIP>" + main.appVariable.getLocalIP(main.currentContext) +
                "</LocalIP><FileSelected><File></File></FileSelected></Commands></Play>\r\n";
        try {
            main.lc.writeData(fwdMedia);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same envelope with the previous-item operation code.
     */
    public void previousVideoCommand()
    {
        String prevsMedia = "<Play><Commands><OSType>" + "" +
                "</OSType><Operation>" + EVideoPlayStatus.eMultPrev.getVal() + "</Operation><UserHandle>1" +
                "</UserHandle><UserNickName>" + main.appVariable.mstrNickName +
                "</UserNickName><LocalIP>" + main.appVariable.getLocalIP(main.currentContext) +
                "</LocalIP><FileSelected><File></File></FileSelected></Commands></Play>\r\n";
        try {
            main.lc.writeData(prevsMedia);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same envelope with the next-item operation code.
     */
    public void nextVideoCommand()
    {
        String nextMedia = "<Play><Commands><OSType>" + "" +
                "</OSType><Operation>" + EVideoPlayStatus.eMultNext.getVal() + "</Operation><UserHandle>1" +
                "</UserHandle><UserNickName>" + main.appVariable.mstrNickName +
                "</UserNickName><LocalIP>" + main.appVariable.getLocalIP(main.currentContext) +
                "</LocalIP><FileSelected><File></File></FileSelected></Commands></Play>\r\n";
        try {
            main.lc.writeData(nextMedia);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses the UserHandle element to carry the target position, so sliderVal replaces the fixed
     * 1 used by the other commands.
     */
    public void seekVideoProgressCommand(int sliderVal) {

        String seekMedia = "<Play><Commands><OSType>" + "" +
                "</OSType><Operation>" + EVideoPlayStatus.eMultSetPosition.getVal() + "</Operation><UserHandle>" + sliderVal +
                "</UserHandle><UserNickName>" + main.appVariable.mstrNickName +
                "</UserNickName><LocalIP>" + main.appVariable.getLocalIP(main.currentContext) +
                "</LocalIP><FileSelected><File></File></FileSelected></Commands></Play>\r\n";
        try {
            main.lc.writeData(seekMedia);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void seekAudioProgressCommand(String value)
    {
        // Volume does not use the XML envelope: a value of "50" is sent as the line "setVol|50"
        // followed by CRLF.
        String seekAudio = "setVol|" + value + "\r\n";
        try {
            main.lc.writeData(seekAudio);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a volume query with an empty argument and returns nothing; any exception from
     * writeData, not only IOException, is printed and swallowed.
     */
    public void getAudioProgressCommand() {

        String getAudio = "getVol|\r\n";
        try {
            main.lc.writeData(getAudio);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void setVolButton (ToggleButton btn_Mult_Vol)
    {
        // Keeps the volume toggle on the controller so it can be reached from the controller
        // later.
        tgl_Mult_Vol = btn_Mult_Vol;
    }

}
