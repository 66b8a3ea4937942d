/*
 * Tests the display-me feature from end to end under Robolectric, checking each step against the
 * shared GatewayAgent. Each test logs in with its own nick through LoginTest.login and starts the
 * display in one of several ways: the header button, the gateway's commands, or the notification's
 * stop action. It then polls with waitFor until the gateway's presence string, screen-socket flag
 * and frame counter reach the expected values. Most tests call viewCapture to lower SDK_INT, so
 * frames come from the view capture, and restoreSdk puts the real value back after every test.
 */
package com.Welnonex.collab8;

import static com.Welnonex.collab8.LoginTest.login;
import static com.Welnonex.collab8.LoginTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.CalraDor.collab8.CustomUI.CNotificationDialog;
import com.CalraDor.collab8.MainClass;
import com.Connection.collab8.Projection.ProjectionService;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import gateway.GatewayAgent;

/**
 * J10: display me from the header button to the gateway stand-in's screen socket, with pause,
 * resume, stop, the ongoing notification, the gateway's requests and the screen capture request.
 * Without MediaProjection on the host, frames come from the view capture that devices below
 * Android 5 use.
 */
@RunWith(RobolectricTestRunner.class)
public class DisplayTest {

    /**
     * Read once when the class loads, before any test lowers it, so restoreSdk always has the
     * runner's real SDK level to restore.
     */
    private static final int SdkInt = Build.VERSION.SDK_INT;
    private static GatewayAgent gateway;

    @BeforeClass
    public static void start() {
        // One agent serves every test in the class, so its counters and flags carry over between
        // tests. Tests therefore compare against values they read themselves, as framesFlow does,
        // rather than against fixed numbers.
        gateway = Host.gateway();
    }

    @After
    public void restoreSdk() {
        // Runs after every test, including one that fails partway, so a lowered SDK_INT never
        // leaks into the next test.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", SdkInt);
    }

    /** The capture a device without MediaProjection makes. */
    private static void viewCapture() {
        // Overwrites the static final field by reflection, so the code under test takes its
        // lower-SDK branch until restoreSdk runs.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
    }

    /** Runs the main looper for a while. */
    private static void run(long millis) throws Exception {
        // Uses wall-clock time because the screen socket and the gateway work on real threads.
        // Idling the main looper about every 50 ms lets posted UI work run in the meantime;
        // run(1000) idles roughly 20 times.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static void framesFlow() throws Exception {
        // The counter must pass frames + 1, so at least two new frames have to arrive. If the
        // snapshot is 5, the wait ends at 7, so a single frame already in flight at the snapshot
        // does not count as flow.
        int frames = gateway.screenFrames;
        waitFor(() -> gateway.screenFrames > frames + 1);
    }

    @Test
    public void displayButtonSendsTheScreenUntilPausedAndStopped() throws Exception {
        viewCapture();
        CFeatureActivity screen = login("display6a");
        View pause = screen.findViewById(R.id.pauseScreenImage);
        screen.findViewById(R.id.displaypic).performClick();
        // Both conditions go in one poll because the presence report and the screen socket change
        // on separate paths and in no fixed order.
        waitFor(() -> "Presenting|4|0".equals(gateway.presenceOf("display6a")) && gateway.screenOpen);
        framesFlow();
        // Decodes the last JPEG the gateway received. Its width and height must equal the root
        // view's, so the whole window is sent at full size.
        BufferedImage frame = ImageIO.read(new ByteArrayInputStream(gateway.lastScreenJpeg));
        View root = screen.findViewById(R.id.displaypic).getRootView();
        assertEquals(root.getWidth(), frame.getWidth());
        assertEquals(root.getHeight(), frame.getHeight());
        assertEquals(screen.getString(R.string.Header_Icon_Text_Stop_Display),
                ((TextView) screen.findViewById(R.id.txt_header_display_status)).getText().toString());

        // The pause icon appears only once the display is running, so the test waits for it before
        // tapping.
        waitFor(() -> pause.getVisibility() == View.VISIBLE);
        pause.performClick();
        // The first second absorbs frames captured or in transit when pause was tapped. Only the
        // count after that must stay unchanged over the next two seconds.
        run(1000);
        int paused = gateway.screenFrames;
        run(2000);
        assertEquals(paused, gateway.screenFrames);
        // A second tap on pause resumes the display, and framesFlow proves frames start arriving
        // again.
        pause.performClick();
        framesFlow();

        // Tapping the display button while presenting stops the display. The test waits for both
        // the presence change and the socket close before it checks that mbDisplayMe is cleared.
        screen.findViewById(R.id.displaypic).performClick();
        waitFor(() -> "NotPresenting|4|0".equals(gateway.presenceOf("display6a")) && !gateway.screenOpen);
        assertFalse(MainClass.getMainObj().mbDisplayMe);

        // Where the gateway's screen port cannot be reached, the display does not start.
        MainClass.getMainObj().appVariable.mstrLocationIp = "127.0.0.2";
        // Three seconds of looper time give the connect attempt room to fail. Presence must stay
        // unchanged and mbDisplayMe must stay false.
        screen.findViewById(R.id.displaypic).performClick();
        run(3000);
        // The location is reset before the assertions, so later tests point back at the gateway
        // even if an assertion here fails.
        MainClass.getMainObj().appVariable.mstrLocationIp = "127.0.0.1";
        assertEquals("NotPresenting|4|0", gateway.presenceOf("display6a"));
        assertFalse(MainClass.getMainObj().mbDisplayMe);
        screen.findViewById(R.id.closepic).performClick();
    }

    @Test
    public void notificationStopActionEndsTheDisplay() throws Exception {
        viewCapture();
        CFeatureActivity screen = login("display6b");
        screen.findViewById(R.id.displaypic).performClick();
        framesFlow();

        // Dropping window focus and then stopping the activity puts the screen in the background.
        // The test expects the ongoing notification to be present after that.
        screen.onWindowFocusChanged(false);
        ShadowInstrumentation.getInstrumentation().callActivityOnStop(screen);
        NotificationManager manager = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        // An ongoing notification cannot be swiped away, so its action is the way to stop from
        // outside the app.
        assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // Sending the first action's PendingIntent stands in for tapping it, so the stop action is
        // expected at index 0.
        shown.actions[0].actionIntent.send();
        waitFor(() -> "NotPresenting|4|0".equals(gateway.presenceOf("display6b")) && !gateway.screenOpen);
        // Idling lets the main-looper work posted by the stop run, including removing the
        // notification, before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        // Stopping from the notification also brings CFeatureActivity to the front, which shows up
        // as the next started activity.
        Intent front = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CFeatureActivity.class.getName(), front.getComponent().getClassName());
        screen.findViewById(R.id.closepic).performClick();
    }

    @Test
    public void gatewayRequestsAreAnsweredFromTheirDialogs() throws Exception {
        viewCapture();
        CFeatureActivity screen = login("display6c");
        // The gateway relays a share request on behalf of display6z. Tapping button1 in the
        // CNotificationDialog must send GDAllowedOne naming that nick and host.
        gateway.displayRequest("display6c", "GDARequestShare", "display6z");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CNotificationDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        waitFor(() -> gateway.received("GDAllowedOne", "display6z@127.0.0.1"));

        gateway.command("display6c", "PresentRequest");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The negative button answers the gateway's PresentRequest with PresentRejected.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> gateway.received("Command", "PresentRejected"));

        // Clearing the shadow's record makes the wait below match only the dialog raised by the
        // second PresentRequest, not the one already answered.
        ShadowAlertDialog.reset();
        gateway.command("display6c", "PresentRequest");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Accepting the request starts the display, so presence turns to presenting and frames
        // begin to flow without a button tap.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Presenting|4|0".equals(gateway.presenceOf("display6c")));
        framesFlow();

        // A PresentStop command from the gateway ends the display, just as the header button does.
        gateway.command("display6c", "PresentStop");
        waitFor(() -> "NotPresenting|4|0".equals(gateway.presenceOf("display6c")) && !gateway.screenOpen);
        screen.findViewById(R.id.closepic).performClick();
    }

    @Test
    public void participantIsGrantedTheDisplayAndAsksForFullScreen() throws Exception {
        viewCapture();
        // loginAnswer is shared by every test, so the old value is saved and put back in finally,
        // even if this test fails.
        String answer = gateway.loginAnswer;
        // With this login answer, the display tap is expected to go through GrantDisplayMe before
        // presence reports presenting.
        gateway.loginAnswer = "14|Windows|2|0|9|1";
        try {
            CFeatureActivity screen = login("display6d");
            screen.findViewById(R.id.displaypic).performClick();
            waitFor(() -> gateway.received("Command", "GrantDisplayMe"));
            waitFor(() -> "Presenting|9|0".equals(gateway.presenceOf("display6d")) && gateway.screenOpen);
            framesFlow();

            View fullScreen = screen.findViewById(R.id.fullScreenImage);
            // The full-screen icon starts invisible. The screen line "a|2" makes it visible and
            // changes the last presence field to 2.
            assertEquals(View.INVISIBLE, fullScreen.getVisibility());
            gateway.screenLine("a|2");
            waitFor(() -> fullScreen.getVisibility() == View.VISIBLE);
            assertEquals("Presenting|9|2", gateway.presenceOf("display6d"));
            // Only after the line "9|2|2" has set ScreenNumberNew to "2" is the full-screen tap
            // expected to send FullScreenIpad.
            gateway.screenLine("9|2|2");
            waitFor(() -> "2".equals(MainClass.ScreenNumberNew));
            fullScreen.performClick();
            waitFor(() -> gateway.received("Command", "FullScreenIpad"));
            screen.findViewById(R.id.closepic).performClick();
        } finally {
            gateway.loginAnswer = answer;
        }
    }

    @Test
    public void screenCaptureIsAskedForAndItsRefusalEndsTheDisplay() throws Exception {
        // No viewCapture here, so SDK_INT stays at the runner's level and the display must ask for
        // screen capture through startActivityForResult.
        CFeatureActivity screen = login("display6e");
        screen.findViewById(R.id.displaypic).performClick();
        ShadowActivity shadow = shadowOf(screen);
        // The one-element array lets the lambda keep the intent it polled. Each poll takes the
        // next recorded start, and any start with another request code is dropped.
        ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (asked[0] = shadow.getNextStartedActivityForResult()) != null
                && asked[0].requestCode == BaseActivity.ScreenCaptureRequestCode);
        ShadowActivity.IntentForResult request = asked[0];

        // An OK result must start ProjectionService, carrying that result code in its extra.
        shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ProjectionService.class.getName(), service.getComponent().getClassName());
        assertEquals(Activity.RESULT_OK, service.getIntExtra(ProjectionService.ExtraResultCode, 0));

        // Answering the same request with a cancel ends the display. After idling, mbDisplayMe is
        // false, the socket is closed and the header text reads Display Me again.
        shadow.receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MainClass.getMainObj().mbDisplayMe);
        assertFalse(gateway.screenOpen);
        assertEquals(screen.getString(R.string.Header_Icon_Text_Display_Me),
                ((TextView) screen.findViewById(R.id.txt_header_display_status)).getText().toString());
        screen.findViewById(R.id.closepic).performClick();
    }
}
