/*
 * Robolectric tests that the feature grid's buttons reach a shared gateway agent: collaboration's
 * mouse pad and keyboard send XML command packets, and the whiteboard, third-party apps, HDMI and
 * PIP buttons send text commands. Each test logs in under its own nickname, taps buttons through
 * clickFeature, builds each next screen from the intent that next checks, and logs out through the
 * header. Results are read from the agent's mousePackets and commands collections. Both keep what
 * earlier tests sent, so assertions look for contained entries, not exact lists. The last test
 * points the session at a loopback address where nothing listens to see the collaboration screen
 * give up.
 */
package com.Welnonex.collab8;

import static com.Welnonex.collab8.LoginTest.login;
import static com.Welnonex.collab8.LoginTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;
import android.widget.TextView;

import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.EFeature;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;

import gateway.GatewayAgent;

/**
 * J11-J13: the gateway's mouse and keyboard, the whiteboard, third-party apps, HDMI inputs and PIP.
 */
@RunWith(RobolectricTestRunner.class)
public class CollaborateTest {

    /**
     * Shared by every test in the class; its recorded packets and commands build up across tests.
     */
    private static GatewayAgent gateway;

    @BeforeClass
    public static void gateway() {
        gateway = Host.gateway();
    }

    /** Taps the feature's button in the grid. */
    private static void clickFeature(CFeatureActivity features, EFeature feature) throws Exception {
        GridView grid = (GridView) features.findViewById(R.id.gridFeature);
        final View[] button = new View[1];
        waitFor(() -> {
            // Each poll idles the main looper 20 ms so the grid's adapter can lay out its cells
            // before they are searched.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            for (int i = 0; i < grid.getChildCount(); i++) {
                View cell = grid.getChildAt(i).findViewById(R.id.btnFeature);
                // Each cell's tag holds its EFeature, and enum constants can be compared by
                // identity.
                if (cell.getTag() == feature) {
                    button[0] = cell;
                }
            }
            return button[0] != null;
        });
        // If several cells carried the same feature, the last one found is tapped.
        button[0].performClick();
    }

    /** The screen the app opens next, after checking which one it is. */
    private static Intent next(Class<?> screen) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are equal and no meta keys are pressed, which is enough for the
        // views' touch handling.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static String packet(String task, String key, String x, String y) {
        // For example packet("M", "", "960.0", "540.0") gives
        // "<CMD><T>M</T><K></K><X>960.0</X><Y>540.0</Y></CMD>".
        return "<CMD><T>" + task + "</T><K>" + key + "</K><X>" + x + "</X><Y>" + y + "</Y></CMD>";
    }

    @Test
    public void collaborationDrivesTheGatewaysMouseAndKeyboardAndWhiteboardOpensIt() throws Exception {
        CFeatureActivity features = login("collab7a");
        clickFeature(features, EFeature.Collaboration);
        ActivityController<CCollaborateActivity> screen =
                Robolectric.buildActivity(CCollaborateActivity.class, next(CCollaborateActivity.class)).setup();
        CCollaborateActivity collaborate = screen.get();
        // The pad's size and the nick go first; the gateway's bounds bring the pointer to the centre.
        waitFor(() -> gateway.mousePackets.contains(packet("M", "", "960.0", "540.0")));
        // A packet starting with task R and key 1000 and ending with the nickname must also have
        // been sent.
        assertTrue(gateway.mousePackets.stream().anyMatch(p -> p.startsWith("<CMD><T>R</T><K>1000</K>")
                && p.endsWith("<N>collab7a</N></CMD>")));

        View pad = collaborate.findViewById(R.id.llMousepad);
        float width = pad.getWidth();
        float height = pad.getHeight();
        // Positions on the pad scale to 1920 by 1080: a quarter of width and height maps to 480
        // and 270, three quarters to 1440 and 810.
        touch(pad, MotionEvent.ACTION_DOWN, width / 4, height / 4);
        touch(pad, MotionEvent.ACTION_MOVE, width * 3 / 4, height * 3 / 4);
        touch(pad, MotionEvent.ACTION_UP, width * 3 / 4, height * 3 / 4);
        // A tap at half width and a quarter height maps to 960 and 270 and is reported as a
        // separate T packet.
        touch(pad, MotionEvent.ACTION_DOWN, width / 2, height / 4);
        touch(pad, MotionEvent.ACTION_UP, width / 2, height / 4);
        // Idling past the double-tap timeout lets the single tap be reported instead of waiting
        // for a second one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout()));
        View keyboard = collaborate.findViewById(R.id.editText);
        // Key A has code 65 and is sent as a KD then a KU packet with that key.
        keyboard.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        keyboard.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        // The soft keyboard's action key reads "tab".
        EditorInfo editor = new EditorInfo();
        // onCreateInputConnection fills the EditorInfo, which is how the action label can be read
        // without a soft keyboard.
        keyboard.onCreateInputConnection(editor);
        assertEquals("tab", String.valueOf(editor.actionLabel));
        // The Alt toggle is sent as a key-down with key -1006.
        collaborate.findViewById(R.id.tglAlt).performClick();
        // containsAll checks only that each packet arrived, not their order.
        waitFor(() -> gateway.mousePackets.containsAll(Arrays.asList(packet("M", "", "480.0", "270.0"),
                packet("M", "", "1440.0", "810.0"), packet("M", "", "960.0", "270.0"), packet("T", "", "", ""),
                packet("KD", "65", "0.0", "0.0"), packet("KU", "65", "0.0", "0.0"),
                packet("KD", "-1006", "0.0", "0.0"))));

        // Back to the grid through the header, then the whiteboard.
        collaborate.findViewById(R.id.featurepic).performClick();
        features = Robolectric.buildActivity(CFeatureActivity.class, next(CFeatureActivity.class)).setup().get();
        screen.pause().stop().destroy();
        // Destroying the collaboration screen must drop the mouse connection.
        assertFalse(MainClass.getMainObj().mouseController.isClientConnected());
        clickFeature(features, EFeature.WhiteBoard);
        // The whiteboard needs a command to the gateway as well as the collaboration screen that
        // opens next.
        waitFor(() -> gateway.commands.contains("Command OpenWb"));
        next(CCollaborateActivity.class);
        features.findViewById(R.id.closepic).performClick();
    }

    @Test
    public void thirdPartyAppsAreListedAndOneIsLaunchedOnTheGateway() throws Exception {
        CFeatureActivity features = login("collab7b");
        clickFeature(features, EFeature.ThirdPartyApps);
        ActivityController<CThirdPartyShortcutActivity> shown = Robolectric.buildActivity(CThirdPartyShortcutActivity.class,
                next(CThirdPartyShortcutActivity.class)).setup();
        CThirdPartyShortcutActivity apps = shown.get();
        GridView grid = (GridView) apps.findViewById(R.id.gridThirdPartyAppFeature);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return grid.getChildCount() > 0;
        });
        // The gateway has one app, which the grid shows.
        assertEquals(1, grid.getChildCount());
        assertEquals("Notepad", ((TextView) grid.getChildAt(0).findViewById(R.id.btntrptext)).getText().toString());
        // A list that does not parse leaves the one shown.
        gateway.displayRequest("collab7b", "TPApps", "<Apps>");
        long until = System.currentTimeMillis() + 2000;
        // waitFor serves as a two-second sleep so the pushed list has time to arrive and be
        // rejected.
        waitFor(() -> System.currentTimeMillis() > until);
        assertEquals(1, MainClass.getMainObj().thirdPartyFeatureList.size());
        grid.getChildAt(0).findViewById(R.id.btntrp).performClick();
        waitFor(() -> gateway.commands.contains("LaunchApp Notepad"));
        next(CCollaborateActivity.class);
        // The screen, once gone, no longer takes the session's notifications.
        int observers = MainClass.getMainObj().countObservers();
        shown.pause().stop().destroy();
        // Destroying the screen removes exactly one observer from the session.
        assertEquals(observers - 1, MainClass.getMainObj().countObservers());
        features.findViewById(R.id.closepic).performClick();
    }

    @Test
    public void hdmiAndPipButtonsSendTheirCommands() throws Exception {
        // Cleared first so commands from earlier tests cannot satisfy the containsAll below.
        gateway.commands.clear();
        CFeatureActivity features = login("collab7c");
        clickFeature(features, EFeature.HDMI1);
        clickFeature(features, EFeature.HDMI2);
        clickFeature(features, EFeature.PIP);
        // PIP asks the gateway's play status; nothing plays, so PIPMode follows.
        waitFor(() -> gateway.commands.containsAll(Arrays.asList("Command CaptureCard", "Command CaptureCard1", "PLS|", "Command PIPMode")));
        assertFalse(MainClass.getMainObj().pipStatus);
        features.findViewById(R.id.closepic).performClick();
    }

    @Test
    public void collaborationReturnsToTheGridWhenTheMousePortCannotBeReached() throws Exception {
        CFeatureActivity features = login("collab7d");
        MainClass main = MainClass.getMainObj();
        // Another loopback address, where nothing listens.
        main.appVariable.mstrLocationIp = "127.0.0.2";
        clickFeature(features, EFeature.Collaboration);
        CCollaborateActivity collaborate = Robolectric.buildActivity(CCollaborateActivity.class,
                next(CCollaborateActivity.class)).setup().get();
        // With no connection the collaboration screen sends the user back to the grid.
        next(CFeatureActivity.class);
        assertFalse(main.mouseController.isClientConnected());
        // The address is restored before logging out so later tests reach the gateway.
        main.appVariable.mstrLocationIp = "127.0.0.1";
        collaborate.findViewById(R.id.closepic).performClick();
    }
}
