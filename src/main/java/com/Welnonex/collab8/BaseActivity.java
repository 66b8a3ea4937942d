/*
 * Holds the session header that in-session screens share and keeps it in step with MainClass.
 * MainClass notifies this observer with event strings. update turns each string into a message
 * code for hRefresh, whose handler changes the views on the main thread and passes unknown codes
 * to onRefresh. onResume makes the screen MainClass's current context, projection listener and
 * orientation receiver owner, then redraws the header. onPause and onDestroy undo the receiver and
 * the observer. Header taps in onClick change MainClass state directly, and activity results send
 * screen capture consent to ProjectionService and picked files to the file transfer.
 */
package com.Welnonex.collab8;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.Connection.collab8.Projection.ProjectionService;
import com.Welnonex.collab8.BroadcastListeners.OrientationBroadcastReceiver;
import com.garsato.nfc.NfcDetectorActivity;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

/**
 * Base of every in-session screen: the shared header (display me, full screen, pause, DND, view
 * gateway, participants, features or e-exam, help and logout) and its updates from MainClass. A
 * screen calls setHeader after setContentView, gets its own refresh messages in onRefresh and
 * extends update.
 * A gateway's NFC tag read during a session either names this gateway, or moves the user to the
 * gateway it names.
 * The screen in front asks for screen capture when display me starts through a projection, and
 * follows rotations for it.
 */
public abstract class BaseActivity extends NfcDetectorActivity implements View.OnClickListener, Observer, MainClass.OnProjection {

    /**
     * Request code of the screen capture permission that display me asks for.
     */
    public static final int ScreenCaptureRequestCode = 1144;

    /**
     * Used without a null check in onResume, setHeader and the handler, so it must be set before
     * any of them runs.
     */
    protected MainClass main;
    // Main UI Objects
    private ImageButton feature,participantActivity,displayME,fullScreen,pauseScreen;
    private ImageButton closePic;
    private TextView tv_gateway_text;
    private ImageButton helpPic;
    private TextView tv_Display_Status;
    /**
     * Its checked state after a click decides whether onClick enables or disables DND.
     */
    private ToggleButton toggleDnd;
    private ImageButton viewGateway;
    // Feature button, or the e-exam button while the gateway runs an exam.
    private LinearLayout switchHeaderLeft;
    /**
     * Opens the exam browser when tapped; setHeader gives it the same listener as the other header
     * buttons.
     */
    private ImageButton eExam;
    /**
     * Passed to MainClass, which lays out the DND and gateway areas of the header with them.
     */
    private LinearLayout switcherCenter, switcherRight, switcherLeft;
    /**
     * Filled by the DND moderator and non-moderator status updates.
     */
    private TextView tvDNDModerator;
    /**
     * A new receiver is made on each resume, and onPause unregisters it and clears this field.
     */
    private OrientationBroadcastReceiver orientationBroadcastReceiver;


    // Handler that applies UI updates on the main thread
    Handler hRefresh = new Handler()
    {
        // Every message marks the UI as changed after its case runs. This includes codes with no
        // case of their own.
        @Override
        public void handleMessage(Message msg) {
            // A screen without the header (the remote canvas) gets the header's dialog (1007) and
            // its own messages, not the header's view updates.
            if (displayME == null && msg.what != 1007 && (msg.what >= 1000 && msg.what <= 1006 || msg.what >= 2014 && msg.what <= 2018)) {
                // This return also skips setUIChanged, so a dropped header message leaves the UI
                // flag as it was.
                return;
            }

            switch (msg.what) {

                // 1000 and 1001 are queued by every update call, so these two cases run after each
                // notification.
                case 1000:
                    updateDisplayMe();
                    break;
                case 1001:
                    fullDisplayButton();
                    break;
                case 1002:
                    // Disconnects first, then resets the display button and status text. The full
                    // screen and pause buttons are hidden because there is nothing left to
                    // control.
                    main.disconnectDisplayME();
                    main.setStopDisplay(displayME, tv_Display_Status, BaseActivity.this);
                    fullScreen.setVisibility(View.INVISIBLE);
                    pauseScreen.setVisibility(View.INVISIBLE);
                    break;
                case 1003:
                    // Only swaps the pause icon while displaying; it never makes the button
                    // visible.
                    stopWriteData();
                    break;
                case 1004:
                    // Leaving the waiting state shows the pause button with the pause icon,
                    // because output has just started.
                    main.chkDisplayWaitingStatus=false;
                    main.setDisplayMeOn(displayME, tv_Display_Status, BaseActivity.this);
                    pauseScreen.setImageResource(R.drawable.pausedisp);
                    pauseScreen.setVisibility(View.VISIBLE);
                    break;
                case 1005:
                    // Sets the waiting flag so that updateDisplayMe and waitingImageStatus keep
                    // showing the waiting state until a 1004 clears it.
                    main.chkDisplayWaitingStatus=true;
                    main.setPresentWaiting(displayME, tv_Display_Status, BaseActivity.this);
                    pauseScreen.setVisibility(View.INVISIBLE);
                    break;
                case 1006:
                    waitingImageStatus();
                    break;
                case 1007:
                    // MainClass handles the incoming present request with this screen as its
                    // context.
                    main.updateProcessRequest(BaseActivity.this);
                    break;
                case 2014:
                    // The display controls are reset before the header areas are laid out for a
                    // non-moderator.
                    main.stopDisplayNonDNDModerator(displayME, tv_Display_Status, fullScreen, pauseScreen);
                    main.updateNonDNDModertorStatus(tvDNDModerator, tv_Display_Status, tv_gateway_text, switcherLeft,
                            switcherCenter, switcherRight, displayME);
                    break;
                case 2015:
                    main.updateDNDModertorStatus(tvDNDModerator, tv_Display_Status, tv_gateway_text, switcherCenter,
                            switcherRight, switcherLeft);
                    break;
                case 2016:
                    main.updateDNDButton(switcherRight, toggleDnd);
                    break;

                case 2017:
                    // performClick flips the toggle's checked state as a tap would and runs any
                    // click listener on it. The button is also drawn as pressed.
                    toggleDnd.setPressed(true);
                    toggleDnd.performClick();
                    break;

                case 2018:
                    // Same click as 2017, so both events end in onClick's toggleDnd case, which
                    // reads the new checked state.
                    toggleDnd.setPressed(true);
                    toggleDnd.performClick();
                    break;
                case 2020:
                    // MainClass decides from the exam state which button the left header area
                    // shows.
                    main.switchToExamMode(switchHeaderLeft);
                    break;
                case 2021:
                    main.switchToFeatureMode(switchHeaderLeft);
                    break;
                case 2121:
                    // A stopped poll can no longer be joined from its dialog.
                    main.dismissNewPollNotification();
                    break;
                default:
                    // Codes that a subclass sends to hRefresh itself reach it here, after the
                    // header check above.
                    onRefresh(msg.what);
                    break;
            }
            main.setUIChanged(true);
            // The base Handler method adds nothing to these messages.
            super.handleMessage(msg);
        }
    };

    /**
     * A screen's own refresh messages, on the main thread. The header's codes (1000-1007,
     * 2014-2018, 2020, 2021, 2121) do not come here.
     */
    protected void onRefresh(int what) {
    }

    /**
     * Reapplies the waiting indicator only while the waiting flag is set. Otherwise the display
     * button is left as it is.
     */
    public void waitingImageStatus(){

        if(main.chkDisplayWaitingStatus){
            main.setPresentWaiting(displayME, tv_Display_Status, BaseActivity.this);
        }
    }



    /**
     * The waiting state takes precedence over display-on, and both buttons stay hidden while
     * waiting. The last branch covers every remaining case, because mbDisplayMe is false there.
     */
    public void updateDisplayMe()
    {
        if(main.chkDisplayWaitingStatus){
            main.setPresentWaiting(displayME, tv_Display_Status, BaseActivity.this);
            pauseScreen.setVisibility(View.INVISIBLE);
            fullScreen.setVisibility(View.INVISIBLE);
        }else if(main.mbDisplayMe)
        {
            main.setDisplayMeOn(displayME, tv_Display_Status, BaseActivity.this);
            pauseScreen.setVisibility(View.VISIBLE);
        }
        else if(!main.mbDisplayMe)
        {
            pauseScreen.setVisibility(View.INVISIBLE);
            fullScreen.setVisibility(View.INVISIBLE);
            main.setStopDisplayUI(displayME, tv_Display_Status, BaseActivity.this);
        }

    }

    /**
     * The full screen button is visible only when mbDisplayMe and fullScreenDisplay are both true.
     */
    public void fullDisplayButton()
    {
        if(main.mbDisplayMe)
        {
            if(main.fullScreenDisplay)
            {
                fullScreen.setVisibility(View.VISIBLE);
            }
            else
            {
                fullScreen.setVisibility(View.INVISIBLE);
            }
        }
        else
            fullScreen.setVisibility(View.INVISIBLE);
    }

    /**
     * While displaying, the button shows the pause icon when writing and the resume icon when
     * paused. When not displaying, it is hidden.
     */
    public void stopWriteData()
    {
        if(main.mbDisplayMe)
        {
            // The icon follows stopWriteDataPause. For example, a display that is on and paused
            // gets resumedisp, while visibility is left to 1004 or updateDisplayMe.
            if(!main.stopWriteDataPause)
                pauseScreen.setImageResource(R.drawable.pausedisp);
            else
                pauseScreen.setImageResource(R.drawable.resumedisp);
        }
        else
            pauseScreen.setVisibility(View.INVISIBLE);
    }

    /**
     * Finds the header views of the screen's layout and listens to their clicks.
     */
    protected void setHeader() {
        // The screen's layout must contain every one of these ids, because each field found here
        // gets a click listener below.
        feature = (ImageButton) findViewById(R.id.featurepic);

        tv_Display_Status = (TextView) findViewById(R.id.txt_header_display_status);
        participantActivity = (ImageButton) findViewById(R.id.headerparticipantpic);
        displayME = (ImageButton) findViewById(R.id.displaypic);
        fullScreen = (ImageButton) findViewById(R.id.fullScreenImage);
        pauseScreen = (ImageButton) findViewById(R.id.pauseScreenImage);
        closePic = (ImageButton) findViewById(R.id.closepic);
        helpPic = (ImageButton) findViewById(R.id.helppic);

        tvDNDModerator = (TextView) findViewById(R.id.txt_header_dnd_moderator_info); // DND Mode status.

        toggleDnd = (ToggleButton) findViewById(R.id.toggleDnd);
        viewGateway = (ImageButton) findViewById(R.id.hdrviewGateway);
        switcherCenter = (LinearLayout) findViewById(R.id.switcherCenter);
        switcherRight = (LinearLayout) findViewById(R.id.switcherRight);
        switcherLeft = (LinearLayout) findViewById(R.id.switcherLeft);
        tv_gateway_text = (TextView) findViewById(R.id.textViewhdrvmd);
        switchHeaderLeft = (LinearLayout) findViewById(R.id.switchHeaderLeft);
        eExam = (ImageButton) findViewById(R.id.hdreexam);
        // A screen opened during an exam shows the e-exam button in place of the features.
        main.switchToExamMode(switchHeaderLeft);


        // Every header button shares onClick, which tells them apart by view id.
        viewGateway.setOnClickListener(this);
        participantActivity.setOnClickListener(this);
        feature.setOnClickListener(this);
        displayME.setOnClickListener(this);
        fullScreen.setOnClickListener(this);
        pauseScreen.setOnClickListener(this);
        closePic.setOnClickListener(this);
        helpPic.setOnClickListener(this);
        toggleDnd.setOnClickListener(this);
        eExam.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resuming re-registers this activity as the current context. Otherwise UI calls routed
        // through MainClass would go to whichever activity set it last.
        setDetecting(true);
        // A tag read while this screen is in front comes here; onPause turns dispatch off.
        if (nfcAdapter != null && nfcAdapter.isEnabled()) {
            // Foreground dispatch is enabled only when the device has NFC and it is turned on.
            enableForeground();
        }
        main.currentContext=this;
        // The screen capture request of display me now comes to this screen's onStartProjection.
        main.setOnProjectionListener(this);
        // Registration here pairs with unregistration in onPause, so only the screen in front
        // holds a receiver.
        orientationBroadcastReceiver = new OrientationBroadcastReceiver();
        registerReceiver(orientationBroadcastReceiver, new IntentFilter(OrientationBroadcastReceiver.BROADCAST_CONFIGCHANGED));
        // MainClass gets the same receiver instance that is registered here.
        main.setOrientationBroadcastReceiver(orientationBroadcastReceiver);
        // While an NFC handover to another gateway is under way, the whole refresh is skipped,
        // including the exitPrefLoginView branch.
        if(main != null && !main.nfcLoginLogoutChk) {

            main.currentContext = this;
            // Without a connected lc, the user is returned to the preference login view instead of
            // refreshing the UI.
            if (main.lc != null && main.getLcBConnected()) {
                // Runs on every resume. java.util.Observable does not add an observer that is
                // already registered, so this screen is notified once per event.
                main.addObserver(this);
                setDetecting(true);

                // Messages run in the order they are sent: display button, then full screen
                // button, then pause icon, then waiting indicator.
                hRefresh.sendEmptyMessage(1000);
                hRefresh.sendEmptyMessage(1001);
                hRefresh.sendEmptyMessage(1003);
                hRefresh.sendEmptyMessage(1006);
                // Marked here as well as by the queued messages, because those run only after
                // onResume returns.
                main.setUIChanged(true);
                // With no share pending, the out-of-context flag is cleared.
                if (!main.isShareScreenPending) {
                    main.isOutOfContext = false;
                }
                // A pending share request is shown once here, and the flag is cleared so it is not
                // shown again on the next resume.
                if (main.isShareScreenPending && main.isOutOfContext) {
                    // This line only runs with a share pending, because the flag is cleared above
                    // whenever none is pending.
                    main.shareScreenMessage();
                    main.isOutOfContext = false;
                }
                // A screen without the header (the remote canvas) has no DND state to show.
                if (displayME == null) {
                    return;
                }
                // Moderators of either NONPRESENTATION or PRESENTATION_ADMIN type get the
                // moderator header. PRESENTATION_USER always gets the non-moderator header.
                if (main.isDNDFeatureEnabled) {
                    // A user type with no case here changes nothing in the switch, but the DND
                    // toggle below is still updated.
                    switch (main.appVariable.userType) {

                        case NONPRESENTATION:
                            if (main.isDNDModerator()) {
                                main.updateDNDModertorStatus(tvDNDModerator, tv_Display_Status, tv_gateway_text, switcherCenter,
                                        switcherRight, switcherLeft);
                            } else {
                                main.updateNonDNDModertorStatus(tvDNDModerator, tv_Display_Status, tv_gateway_text, switcherLeft,
                                        switcherCenter, switcherRight, displayME);
                            }
                            break;

                        case PRESENTATION_ADMIN:
                            if (main.isDNDModerator()) {
                                main.updateDNDModertorStatus(tvDNDModerator, tv_Display_Status, tv_gateway_text, switcherCenter,
                                        switcherRight, switcherLeft);
                            } else {
                                main.updateNonDNDModertorStatus(tvDNDModerator, tv_Display_Status, tv_gateway_text, switcherLeft,
                                        switcherCenter, switcherRight, displayME);
                            }
                            break;

                        case PRESENTATION_USER:
                            main.updateNonDNDModertorStatus(tvDNDModerator, tv_Display_Status, tv_gateway_text, switcherLeft, switcherCenter,
                                    switcherRight, displayME);

                            break;
                    }

                    // Update the DND toggle button based on the DND Mode
                    main.updateDNDButton(switcherRight, toggleDnd);
                } else {
                    // When the DND feature is off, the header is laid out without any DND
                    // controls.
                    main.noDNDFeature(tvDNDModerator, tv_Display_Status, tv_gateway_text, switcherCenter,
                            switcherRight, switcherLeft);
                }
            } else {
                main.exitPrefLoginView(BaseActivity.this);
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The null check and reset keep a receiver from being unregistered twice, which would
        // throw.
        if (orientationBroadcastReceiver != null) {
            unregisterReceiver(orientationBroadcastReceiver);
            orientationBroadcastReceiver = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Only destruction removes the observer. onPause leaves it, so a screen in the background
        // keeps queuing header refreshes until it is destroyed.
        super.onDestroy();
        // A screen that is gone no longer takes the session's notifications.
        MainClass.getMainObj().deleteObserver(this);
    }

    /**
     * Asks the user to allow screen capture for display me; onActivityResult takes the answer.
     * Called on the thread that got the gateway's play status.
     */
    @Override
    public void onStartProjection() {
        // runOnUiThread runs the block at once when already on the main thread, and posts it
        // otherwise.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MediaProjectionManager projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                // The system consent screen replies through onActivityResult with
                // ScreenCaptureRequestCode.
                startActivityForResult(projectionManager.createScreenCaptureIntent(), ScreenCaptureRequestCode);
            }
        });
    }

    /**
     * Allowed capture goes to ProjectionService, which takes the projection once it runs in the
     * foreground. Refused capture, or a display stopped meanwhile, ends display me. The file picked
     * in the chooser that showFileChooser opens goes out over XMPP to the target and with the
     * description the share choice set.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ScreenCaptureRequestCode) {
            // All three conditions must hold. For example, RESULT_OK with mbDisplayMe false falls
            // to the else branch and disconnects.
            if (resultCode == RESULT_OK && data != null && main.mbDisplayMe) {
                Intent projection = new Intent(this, ProjectionService.class)
                        .putExtra(ProjectionService.ExtraResultCode, resultCode)
                        .putExtra(ProjectionService.ExtraResultData, data);
                // From O on, a service started this way must call startForeground soon after,
                // which ProjectionService does before anything else.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(projection);
                } else {
                    startService(projection);
                }
            } else {
                main.disconnectDisplayME();
                // Observers, including this screen's update, get PresentStop, which queues 1002 to
                // reset the header.
                main.notifyObserver("PresentStop");
            }
        } else if (requestCode == MainClass.FILE_SHARE_SELECTION_INTENT_REQUEST_CODE && resultCode == RESULT_OK
                && data != null && data.getData() != null) {
            File chosen = chosenFile(data.getData());
            // A null from chosenFile means the Uri could not be read, and nothing is sent.
            if (chosen != null) {
                main.getXMPPTransferManager().forOutGoingFileTransfer(chosen);
            }
        }
    }

    /**
     * This can run on whatever thread notifies the observers, so view changes go through hRefresh.
     * data must be non-null, because each branch calls data.equals.
     */
    @Override
    public void update(Observable observable, Object data) {
        // Both refreshes are queued for every notification. For the full screen strings, 1001 is
        // therefore handled twice.
        hRefresh.sendEmptyMessage(1000);
        hRefresh.sendEmptyMessage(1001);
        if (data.equals("FullScreen")) {
            hRefresh.sendEmptyMessage(1001);
        } else if (data.equals("7|Full Screen")) {
            hRefresh.sendEmptyMessage(1002);
        } else if (data.equals("FULL")) {
            hRefresh.sendEmptyMessage(1001);
        }
        else if(data.equals("NOTFULL"))
        {
            hRefresh.sendEmptyMessage(1001);
        }
        else if(data.equals("MEDIAPLAYING"))
        {
            hRefresh.sendEmptyMessage(1002);
        }
        else if(data.equals("Present"))
        {
            // Set on the notifying thread before 1004 runs on the main thread, so updateDisplayMe
            // and the 1004 case already see it as true.
            main.mbDisplayMe=true;
            hRefresh.sendEmptyMessage(1004);
        }
        else if(data.equals("PresentStop"))
        {
            // The same 1002 as "7|Full Screen" and "MEDIAPLAYING": display me is disconnected and
            // the header is reset.
            hRefresh.sendEmptyMessage(1002);
        }
        else if(data.equals("ConditionNine"))
        {
            // Enters the waiting state; the flag set by 1005 holds it until the next 1004.
            hRefresh.sendEmptyMessage(1005);
        }
        else if(data.equals("PRESENTREQUESTCOME"))
        {
            hRefresh.sendEmptyMessage(1007);
        }
        else if(data.equals("CSKYDRIVEACTIVITYISVISIBLE")){
            // Called directly, not through hRefresh, so it runs on the notifying thread.
            main.showSkyDriveActivity(BaseActivity.this);
        }
        else if(data.equals(MainClass.DND_EVENT.NonDNDModeratorUpdate.getName())) {
            // DND, exam and poll events send the value their enum entry carries as the message
            // code.
            hRefresh.sendEmptyMessage(MainClass.DND_EVENT.NonDNDModeratorUpdate.getValue());
        }
        else if(data.equals(MainClass.DND_EVENT.DNDModeratorUpdate.getName())) {
            hRefresh.sendEmptyMessage(MainClass.DND_EVENT.DNDModeratorUpdate.getValue());
        }
        else if(data.equals(MainClass.DND_EVENT.UpdateDNDButton.getName())) {
            hRefresh.sendEmptyMessage(MainClass.DND_EVENT.UpdateDNDButton.getValue());
        }
        else if(data.equals(MainClass.DND_EVENT.SetDNDAdmin.getName())) {
            hRefresh.sendEmptyMessage(MainClass.DND_EVENT.SetDNDAdmin.getValue());
        }
        else if(data.equals(MainClass.DND_EVENT.UnSetDNDAdmin.getName())) {
            hRefresh.sendEmptyMessage(MainClass.DND_EVENT.UnSetDNDAdmin.getValue());
        }
        else if(data.equals(MainClass.EExam_EVENT.ExamStarted.getName())) {
            hRefresh.sendEmptyMessage(MainClass.EExam_EVENT.ExamStarted.getValue());
        }
        else if(data.equals(MainClass.EExam_EVENT.ExamStopped.getName())) {
            hRefresh.sendEmptyMessage(MainClass.EExam_EVENT.ExamStopped.getValue());
        }
        else if(data.equals(MainClass.POLL_EVENT.PollStopped.getName())) {
            hRefresh.sendEmptyMessage(MainClass.POLL_EVENT.PollStopped.getValue());
        }
        // Marked on the notifying thread as well as in each handled message.
        main.setUIChanged(true);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId())
        {
            case R.id.headerparticipantpic:
                main.setParticipantView(this);
                break;
            case R.id.featurepic:
                // Features stay closed while blockedForDND reports a block.
                if(!main.blockedForDND())
                {
                    main.setFeatureView(this);
                }
                break;
            case R.id.displaypic:
                // A tap while already displaying stops output. In the waiting state, it restarts
                // the display instead.
                if(main.mbDisplayMe)
                {
                    // While waiting, the display is paused and then started again, with pause
                    // cleared. The waiting UI stays in place.
                    if(main.chkDisplayWaitingStatus){
                        main.setPresentWaiting(displayME, tv_Display_Status, BaseActivity.this);
                        pauseScreen.setVisibility(View.INVISIBLE);
                        fullScreen.setVisibility(View.INVISIBLE);
                        main.pauseDisplay();
                        main.mbDisplayMe=true;
                        main.displayME();
                        main.stopWriteDataPause=false;
                    }else {
                        // When stopping while paused, 1004 and then 1005 are queued. The handler
                        // runs them in that order, so the waiting state is applied last.
                        main.mbDisplayMe = false;
                        main.disconnectDisplayME();
                        if (main.stopWriteDataPause) {
                            hRefresh.sendEmptyMessage(1004);
                            hRefresh.sendEmptyMessage(1005);
                            main.stopWriteDataPause = false;
                            pauseScreen.setImageResource(R.drawable.resumedisp);
                        }
                        pauseScreen.setVisibility(View.INVISIBLE);
                        fullScreen.setVisibility(View.INVISIBLE);
                        // The stop UI is applied last, after the queued messages have been sent;
                        // those run later on the handler.
                        main.setStopDisplayUI(displayME, tv_Display_Status, BaseActivity.this);
                    }
                }
                else
                {
                    // Starts the display and clears any earlier pause.
                    main.mbDisplayMe=true;
                    main.displayME();
                    main.stopWriteDataPause=false;
                }
                main.setUIChanged(true);
                break;
            case R.id.fullScreenImage:
                // A paused display is resumed before full screen is requested, and the icon is set
                // back to pause.
                if(main.stopWriteDataPause)
                {
                    pauseScreen.setImageResource(R.drawable.pausedisp);
                    main.resumeDisplay();
                    main.stopWriteDataPause=false;
                }
                // The full screen request is sent in both cases, after any resume.
                main.fullScreenMessage();
                main.setUIChanged(true);
                break;
            case R.id.pauseScreenImage:
                main.pauseDisplayUI(pauseScreen);
                main.setUIChanged(true);
                break;
            case R.id.closepic:
                // Logs out and finishes before saving the shutdown exit preference and opening the
                // login view.
                main.logout(this);
                finish();
                // The exit preference is saved with this screen as context, after finish has been
                // called.
                main.setExitPrefs(BaseActivity.this,MainClass.ExitModeShutDown);
                main.setLoginView(this);
                break;
            case R.id.helppic:
                main.showHelpActivity();
                break;
            case R.id.toggleDnd:
                // A tap, or the click that SetDNDAdmin/UnSetDNDAdmin make, asks the gateway to
                // switch do-not-disturb; the header follows its DNDEnabled/DNDDisabled answer.
                if (toggleDnd.isChecked()) {
                    main.enableDnd();
                } else {
                    main.disableDND();
                }
                break;
            case R.id.hdreexam:
                // Opens the browser activity in its exam mode.
                main.showWebBrowserActivity(this, MainClass.BrowserActivityType.EExam);
                break;
            case R.id.hdrviewGateway:
                // Gateway view is offered only for a Windows gateway. It is refused while
                // displaying with writes stopped, or while media is playing.
                if (main.gatewayOperatingSystem == MainClass.OSType.Windows) {
                    // Example: with mbDisplayMe true and isStopWriteData true, the stop display
                    // toast is shown even if media is playing.
                    if (main.mbDisplayMe && main.isStopWriteData()) {
                        CollabUtility.showToastLong(BaseActivity.this,
                                CollabUtility.getStringResource(getResources(), R.string.FEATURE_STOP_DISPLAY));
                    } else if (main.mediaController.multIsPlaying) {
                        CollabUtility.showToastLong(BaseActivity.this,
                                CollabUtility.getStringResource(getResources(), R.string.FEATURE_PLEASE_STOP_MEDIA_TO_VIEW_GATEWAY));
                    } else {
                        // The flag is set before the gateway view is opened.
                        main.pdfOpenSelectedStatus = true;
                        main.setViewMainActivity(this);
                    }
                }
                break;


        }
    }


    /**
    /**
     * A file Uri is the file itself. Any other is copied into the cache under its display name,
     * which is the name the receiver sees. Null if it cannot be read.
     */
    private File chosenFile(Uri uri) {
        // A file Uri is used in place without copying, and its path is taken as it is.
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        try {
            // The last path segment is the name used when the provider gives no display name.
            String name = uri.getLastPathSegment();
            Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                // Only the first row is read; a null display name keeps the fallback name.
                if (cursor.moveToFirst() && cursor.getString(0) != null) {
                    name = cursor.getString(0);
                }
                cursor.close();
            }
            // getName drops any directory part, so a display name of dir/report.pdf gives
            // report.pdf directly in the cache directory. A later pick with the same name
            // overwrites this copy.
            File copy = new File(getCacheDir(), new File(name).getName());
            // Commons IO creates or overwrites the target file and closes the input stream when
            // the copy ends.
            FileUtils.copyInputStreamToFile(getContentResolver().openInputStream(uri), copy);
            return copy;
        } catch (Exception e) {
            Log.e("BaseActivity", "chosen file unreadable " + uri, e);
            return null;
        }
    }

    /**
     * A tag for this session's gateway is only acknowledged. A tag for another gateway ends this
     * session and hands the tag to the login screen, which logs in there.
     */
    @Override
    protected void nfcIntentDetected(Intent intent, String action) {
        // With no tag text there is nothing to compare, so the tag is ignored.
        String location = readTagText(intent);
        if (location == null) {
            return;
        }
        // The text is compared exactly with the session's location; any difference counts as
        // another gateway.
        if (location.equals(main.appVariable.mstrLocationIp)) {
            CollabUtility.showToastLong(this, CollabUtility.getResourceString(this, R.string.NFC_TAG_On_SAME_IP));
            return;
        }
        CollabUtility.showToastLong(this, CollabUtility.getResourceString(this, R.string.NFC_IP_CHANGE));
        // onResume runs next on this screen: the flag keeps it from sending the user to login too.
        main.nfcLoginLogoutChk = true;
        main.logout(this);
        finish();
        // new Intent(intent) keeps the tag intent's action and extras, and only the target class
        // changes to the login screen.
        startActivity(new Intent(intent).setClass(this, CLoginActivity.class));
    }
}
