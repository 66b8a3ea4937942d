/*
 * Drives the login screen through Robolectric against the running GatewayAgent: the test types an
 * address and a nickname, taps Login and waits for the feature screen the app starts. The static
 * helpers waitFor, login and assertInsideTheScreen are shared with other test classes; waitFor
 * pumps the main looper while the app's network work runs on other threads, so every wait ends
 * either with its condition met or with a failed assertion after 30 seconds. Tests change the
 * agent's room code, user name and password and reset them in finally blocks, because the agent is
 * shared by every class in the JVM. Each login is ended by tapping close so the next test starts
 * without a session.
 */
package com.Welnonex.collab8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.EFeature;
import com.CalraDor.collab8.Pojo.PojoFeature;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.util.concurrent.Callable;

import gateway.GatewayAgent;

/**
 * J1-J3: logging in to the gateway stand-in, logging out and being sent back, the Wi-Fi line.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Starts or reuses the JVM's agent once per class, before any test connects.
     */
    @BeforeClass
    public static void gateway() {
        Host.gateway();
    }

    /** Runs the main looper until the condition holds, for at most 30 seconds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is fixed at the first call; each round checks the condition, fails once
        // past the deadline, then runs queued main looper tasks and sleeps 50 ms so work on other
        // threads can post results. A condition true at once returns without idling.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** Logs in as a user would and returns the feature screen that opens. */
    static CFeatureActivity login(String nick) throws Exception {
        // A test that failed half-way leaves its session behind: end it first.
        if (MainClass.getMainObj().lc != null) {
            MainClass.getMainObj().logout(RuntimeEnvironment.getApplication());
        }
        // setup runs create, start and resume, so the screen's views exist before the fields are
        // filled.
        CLoginActivity login = Robolectric.buildActivity(CLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.loc_name)).setText("127.0.0.1");
        ((EditText) login.findViewById(R.id.login_username)).setText(nick);
        // The click only begins the login; the feature screen is started later, so featureGrid
        // waits for it.
        login.findViewById(R.id.btn_login).performClick();
        return featureGrid();
    }

    /** The feature screen that a login opens. */
    private static CFeatureActivity featureGrid() throws Exception {
        // A one-element array lets the lambda hand the intent it found back out, since captured
        // locals must be effectively final.
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each started screen is seen
        // once and a later wait looks for the next one.
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(CFeatureActivity.class.getName(), next[0].getComponent().getClassName());
        // Built from the app's own intent, so any extras it put there reach the screen.
        return Robolectric.buildActivity(CFeatureActivity.class, next[0]).setup().get();
    }

    @Test
    public void loginReachesTheFeatureGridWithTheGatewaysFeatures() throws Exception {
        CFeatureActivity features = login("alice");
        final GridView grid = (GridView) features.findViewById(R.id.gridFeature);
        // The grid fills once the gateway's feature list arrives, which can be after the screen
        // opens.
        waitFor(() -> grid.getAdapter().getCount() > 0);
        MainClass main = MainClass.getMainObj();
        assertTrue(main.featureList.contains(new PojoFeature(EFeature.Chat)));
        assertTrue(main.isLoggedIn());
        assertEquals("collab8admin", main.appVariable.getAdminName(false));
        // Passes only if the TLS setup from Host.install let the stream be encrypted.
        assertTrue("the XMPP stream is not encrypted", main.login.connection.isSecureConnection());
        // Every header control fits the default 320 dp screen, shown or not (INVISIBLE keeps its room).
        assertInsideTheScreen(features, R.id.headerparticipantpic, R.id.featurepic, R.id.displaypic, R.id.hdrviewGateway,
                R.id.fullScreenImage, R.id.pauseScreenImage, R.id.toggleDnd, R.id.helppic, R.id.closepic);
        // Closing ends the session so the next login starts without one.
        features.findViewById(R.id.closepic).performClick();
    }

    /** Each view lies inside the screen's width and is at least 24 dp wide, enough to tap. */
    static void assertInsideTheScreen(Activity screen, int... ids) {
        // Idling first lets pending layout passes run, so widths and positions are final.
        shadowOf(Looper.getMainLooper()).idle();
        int screenWidth = screen.getWindow().getDecorView().getWidth();
        for (int id : ids) {
            View view = screen.findViewById(id);
            int[] at = new int[2];
            view.getLocationOnScreen(at);
            String name = screen.getResources().getResourceEntryName(id) + " at " + at[0] + " width " + view.getWidth();
            // The minimum scales with density: 24 px at density 1.0, 48 px at 2.0.
            assertTrue(name, view.getWidth() >= 24 * screen.getResources().getDisplayMetrics().density);
            // The left edge from getLocationOnScreen plus the width must stay within the decor
            // view's width; example: a 40 px view at 300 fails on a 320 px screen.
            assertTrue(name, at[0] >= 0 && at[0] + view.getWidth() <= screenWidth);
        }
    }

    /** Types into the login screen's field and taps Login. */
    private static void typeAndLogIn(CLoginActivity login, int field, String text) {
        ((EditText) login.findViewById(field)).setText(text);
        login.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void theGatewaysRoomCodeOrUserNameAndPasswordIsAskedForAndChecked() throws Exception {
        GatewayAgent gateway = Host.gateway();
        MainClass.getMainObj().lc = null;
        CLoginActivity login = Robolectric.buildActivity(CLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.loc_name)).setText("127.0.0.1");
        // Set before the first tap so the gateway asks for a room code; the finally block resets
        // it because other classes share this agent.
        gateway.roomCode = "4711";
        try {
            typeAndLogIn(login, R.id.login_username, "dora");
            // The room code row appears only after the gateway asked for a code.
            waitFor(() -> login.findViewById(R.id.tableRow5).getVisibility() == View.VISIBLE);
            typeAndLogIn(login, R.id.room_code, "1234");
            // The wrong code 1234 leaves the screen open with a toast; the right one, 4711, then
            // leads to the feature screen.
            waitFor(() -> login.getString(R.string.LOGIN_CONNECTION_PLEASE_ENTER_CORRECT_ROOM_CODE).equals(ShadowToast.getTextOfLatestToast()));
            typeAndLogIn(login, R.id.room_code, "4711");
            // Closing the feature screen starts the login screen again; that intent is the one
            // read below.
            featureGrid().findViewById(R.id.closepic).performClick();
        } finally {
            gateway.roomCode = null;
        }

        // Built from the intent the close just started, so this is the login screen the app itself
        // opened.
        CLoginActivity account = Robolectric.buildActivity(CLoginActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // This time the gateway asks for a user name and password instead of a room code.
        gateway.userName = "erik";
        gateway.password = "secret";
        try {
            typeAndLogIn(account, R.id.login_username, "erik");
            // tableRow3 becoming visible shows the gateway asked for an account.
            waitFor(() -> account.findViewById(R.id.tableRow3).getVisibility() == View.VISIBLE);
            assertEquals(account.getString(R.string.LOGIN_SET_TEXT_USER_NAME), ((TextView) account.findViewById(R.id.t_user_name)).getText().toString());
            typeAndLogIn(account, R.id.t_pass_word, "guess");
            // The toast appears only after the gateway answered, so the loop waits for that exact
            // text.
            waitFor(() -> account.getString(R.string.LOGIN_CONNECTION_PLEASE_ENTER_VALID_USER_NAME_PASSWORD).equals(ShadowToast.getTextOfLatestToast()));
            typeAndLogIn(account, R.id.t_pass_word, "secret");
            featureGrid().findViewById(R.id.closepic).performClick();
        } finally {
            gateway.userName = null;
        }
    }

    @Test
    public void emptyNicknameIsRefusedWithoutConnecting() {
        MainClass.getMainObj().lc = null;
        CLoginActivity login = Robolectric.buildActivity(CLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.loc_name)).setText("127.0.0.1");
        ((EditText) login.findViewById(R.id.login_username)).setText("  ");
        // Two spaces are refused on the click itself, so the toast is already there when
        // performClick returns.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.LOGIN_CONNECTION_PLEASE_ENTER_NICK_NAME), ShadowToast.getTextOfLatestToast());
        // lc must still be null after the refused click.
        assertNull(MainClass.getMainObj().lc);
    }

    @Test
    public void logoutAndSessionResetReturnToLogin() throws Exception {
        CFeatureActivity features = login("bob");
        features.findViewById(R.id.closepic).performClick();
        // Closing starts the login screen at once, so no wait is needed.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CLoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(MainClass.getMainObj().isLoggedIn());
        // The EXIT preference records how the session ended.
        assertEquals(MainClass.ExitModeShutDown,
                PreferenceManager.getDefaultSharedPreferences(features).getString("EXIT", null));

        features = login("carol");
        // Cleared first, so the value read afterwards can only come from the session reset and not
        // from the earlier logout.
        PreferenceManager.getDefaultSharedPreferences(features).edit().putString("EXIT", "").commit();
        // The gateway sends the logged-in user the SessionReset command; the app then returns to
        // the login screen on its own.
        Host.gateway().command("carol", "SessionReset");
        final Intent[] back = new Intent[1];
        waitFor(() -> (back[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(CLoginActivity.class.getName(), back[0].getComponent().getClassName());
        assertFalse(MainClass.getMainObj().isLoggedIn());
        assertEquals(MainClass.ExitModeShutDown,
                PreferenceManager.getDefaultSharedPreferences(features).getString("EXIT", null));
    }

    /** J2's rule: the admin has gone only when none of its resources is online. */
    @Test
    public void anAdminResourceLeavingWhileTheGatewayStaysKeepsTheSession() throws Exception {
        CFeatureActivity features = login("dave");
        XMPPTCPConnection other = PeopleTest.join("dave", "erin");
        XMPPTCPConnection second = PeopleTest.connect("collab8admin");
        // An available presence from a second admin connection, sent to the app's own address;
        // that connection then leaves while the gateway's admin resource stays online.
        Presence online = new Presence(Presence.Type.available, "NotPresenting|4|0", 0, Presence.Mode.available);
        online.setTo(MainClass.getMainObj().login.connection.getUser());
        second.sendStanza(online);
        second.disconnect();
        // A fixed two-second pause, run through waitFor so the main looper keeps handling incoming
        // stanzas meanwhile; the condition is only the time.
        long until = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > until);
        assertTrue(MainClass.getMainObj().isLoggedIn());
        other.disconnect();
        features.findViewById(R.id.closepic).performClick();
    }

    /** J2's rule: the gateway's own admin resource going offline ends the session. */
    @Test
    public void theGatewayLeavingEndsTheSession() throws Exception {
        CFeatureActivity features = login("frank");
        PreferenceManager.getDefaultSharedPreferences(features).edit().putString("EXIT", "").commit();
        XMPPTCPConnection other = PeopleTest.join("frank", "gina");
        // Waits until a second participant is listed, so the app has seen the room before the
        // gateway stops.
        waitFor(() -> MainClass.getMainObj().ListOfParticipants.size() > 1);
        GatewayAgent gateway = Host.gateway();
        // Stopping the shared agent takes the gateway's admin resource offline; the finally block
        // starts it again on the same directory so later tests find it.
        gateway.stop();
        try {
            final Intent[] back = new Intent[1];
            waitFor(() -> (back[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
            assertEquals(CLoginActivity.class.getName(), back[0].getComponent().getClassName());
            assertFalse(MainClass.getMainObj().isLoggedIn());
            assertEquals(MainClass.ExitModeShutDown,
                    PreferenceManager.getDefaultSharedPreferences(features).getString("EXIT", null));
        } finally {
            other.disconnect();
            gateway.start(new File("stubs/gateway"));
        }
    }

    @Test
    public void loginScreenShowsTheWifiNetwork() {
        CLoginActivity login = Robolectric.buildActivity(CLoginActivity.class).setup().get();
        WifiManager wifi = (WifiManager) login.getApplicationContext().getSystemService(android.content.Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("MeetingRoom");
        // Shadow state alone doesn't change the screen; the broadcast below makes it read this
        // connection info.
        shadowOf(wifi).setConnectionInfo(info);
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // A STATE_CHANGE broadcast carrying connected Wi-Fi network info; the screen then shows
        // the SSID set above, as the assertions check.
        login.sendBroadcast(new Intent("android.net.wifi.STATE_CHANGE").putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));
        shadowOf(Looper.getMainLooper()).idle();
        String shown = ((TextView) login.findViewById(R.id.txtWIFIName)).getText().toString();
        // Only the text up to the name is checked, not what follows it.
        assertTrue(shown, shown.contains(": \"MeetingRoom"));
        assertTrue(MainClass.getMainObj().isWIFIon);
    }
}
