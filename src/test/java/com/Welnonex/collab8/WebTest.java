/*
 * Covers the in-app browser, the gateway's e-exam and its poll, driven by commands sent through
 * Host.gateway().command. feature() finds a grid button by its tag through the adapter, and next()
 * builds the next started screen after checking its class. loaded() reads the WebView's last
 * loaded URL, and pollDialog() finds the showing new-poll dialog by its message. The tests check
 * which screens open, which URLs load, and how the header and grid change as exams and polls start
 * and stop.
 */
package com.Welnonex.collab8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;

import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.EFeature;
import com.CalraDor.collab8.Pojo.PojoFeature;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * J24: the web browser, the gateway's e-exam and its poll.
 */
@RunWith(RobolectricTestRunner.class)
public class WebTest {

    @BeforeClass
    public static void gateway() {
        Host.gateway();
    }

    /** The feature grid's button for a feature, or null when the grid shows none. */
    private static View feature(Activity screen, EFeature feature) {
        GridView grid = (GridView) screen.findViewById(R.id.gridFeature);
        // Every item as the grid would show it when scrolled to it: the list may be longer than the screen.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // getView with a null convertView builds a fresh row for each position, so items
            // beyond the screen are found too and no recycled view is read.
            View button = grid.getAdapter().getView(i, null, grid).findViewById(R.id.btnFeature);
            // Tags are compared by reference, which is enough for enum constants.
            if (button.getTag() == feature) {
                return button;
            }
        }
        return null;
    }

    /** Waits for the next screen started, which must be of the given class, and opens it. */
    private static <T extends Activity> T next(Class<T> type) throws Exception {
        final Intent[] next = new Intent[1];
        LoginTest.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    private static String loaded(Activity web) {
        // Reads the shadow's record of the last loadUrl call; nothing is fetched.
        return shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    private static AlertDialog pollDialog() {
        String poll = RuntimeEnvironment.getApplication().getString(R.string.POLL_DIALOG_NEW_POLL);
        // Earlier dialogs that have since closed stay in the shown list, so only one still showing
        // with the new-poll message counts.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && poll.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void browserOpensTheDefaultLinkThenATypedAddress() throws Exception {
        final CFeatureActivity features = LoginTest.login("web15a");
        LoginTest.waitFor(() -> feature(features, EFeature.WebBrowser) != null);
        feature(features, EFeature.WebBrowser).performClick();
        CWebViewActivity web = next(CWebViewActivity.class);
        assertEquals(web.getString(R.string.webview_default_link), loaded(web));

        ((EditText) web.findViewById(R.id.edittextWeb)).setText("127.0.0.1/index.html");
        web.findViewById(R.id.btnGo).performClick();
        assertEquals("http://127.0.0.1/index.html", loaded(web));

        web.findViewById(R.id.helppic).performClick();
        // The help icon starts an external ACTION_VIEW, which is captured at the application
        // level.
        Intent help = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("https://127.0.0.1/faqs.php", help.getDataString());
        web.findViewById(R.id.closepic).performClick();
    }

    @Test
    public void pollAddsTheButtonAndItsDialogOpensThePollUntilItStops() throws Exception {
        final CFeatureActivity features = LoginTest.login("web15b");
        LoginTest.waitFor(() -> feature(features, EFeature.WebBrowser) != null);
        // Before PollStarted the grid has no Poll button; the command brings both the button and
        // the dialog.
        assertNull(feature(features, EFeature.Poll));
        Host.gateway().command("web15b", "PollStarted");
        LoginTest.waitFor(() -> feature(features, EFeature.Poll) != null && pollDialog() != null);

        pollDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CWebViewActivity web = next(CWebViewActivity.class);
        // The poll URL carries the nick as uname, and the poll view hides the URL bar.
        assertEquals("http://127.0.0.1/polling/index.php?uname=web15b", loaded(web));
        assertEquals(View.GONE, web.findViewById(R.id.rlWebViewUrlBar).getVisibility());

        Host.gateway().command("web15b", "PollStoped");
        // PollStoped starts the feature grid again, and the checks move to that new instance.
        final CFeatureActivity grid = next(CFeatureActivity.class);
        LoginTest.waitFor(() -> feature(grid, EFeature.WebBrowser) != null);
        assertNull(feature(grid, EFeature.Poll));
        grid.findViewById(R.id.closepic).performClick();
    }

    @Test
    public void examSwitchesTheHeaderAndItsButtonOpensTheExamUntilItStops() throws Exception {
        final CFeatureActivity features = LoginTest.login("web15c");
        Host.gateway().command("web15c", "ExamStarted");
        // ExamStarted swaps the header: hdreexam becomes visible and featurepic is hidden.
        LoginTest.waitFor(() -> features.findViewById(R.id.hdreexam).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, features.findViewById(R.id.featurepic).getVisibility());

        features.findViewById(R.id.hdreexam).performClick();
        CWebViewActivity web = next(CWebViewActivity.class);
        // The exam URL carries the nick as uname and role=4, and the browser keeps the exam header
        // visible.
        assertEquals("http://127.0.0.1/pexam.php?uname=web15c&role=4", loaded(web));
        assertEquals(View.VISIBLE, web.findViewById(R.id.hdreexam).getVisibility());

        Host.gateway().command("web15c", "ExamStoped");
        CFeatureActivity grid = next(CFeatureActivity.class);
        assertEquals(View.VISIBLE, grid.findViewById(R.id.featurepic).getVisibility());
        assertEquals(View.GONE, grid.findViewById(R.id.hdreexam).getVisibility());
        grid.findViewById(R.id.closepic).performClick();
    }

    /**
     * A poll started during an exam waits for the exam's end; a stop leaves the browser open.
     */
    @Test
    public void pollWaitsForTheExamAndStopsLeaveTheBrowserOpen() throws Exception {
        final CFeatureActivity features = LoginTest.login("web15d");
        final MainClass main = MainClass.getMainObj();
        Host.gateway().command("web15d", "ExamStarted");
        LoginTest.waitFor(() -> features.findViewById(R.id.hdreexam).getVisibility() == View.VISIBLE);
        Host.gateway().command("web15d", "PollStarted");
        // The poll is recorded as started, yet neither the button nor the dialog appears while the
        // exam runs.
        LoginTest.waitFor(() -> main.poll_Event_Status == MainClass.POLL_EVENT.PollStarted);
        assertFalse(main.featureList.contains(new PojoFeature(EFeature.Poll)));
        assertNull(pollDialog());

        Host.gateway().command("web15d", "ExamStoped");
        // After ExamStoped the held-back poll appears: the normal header returns and the dialog
        // shows.
        LoginTest.waitFor(() -> features.findViewById(R.id.featurepic).getVisibility() == View.VISIBLE
                && pollDialog() != null);
        assertTrue(main.featureList.contains(new PojoFeature(EFeature.Poll)));
        // The negative button dismisses the dialog while the Poll button stays in the grid.
        pollDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        LoginTest.waitFor(() -> feature(features, EFeature.Poll) != null);
        // Observers are told last to first: this one hears PollStopped after the browser screen.
        final List<Object> events = new CopyOnWriteArrayList<>();
        main.addObserver((observable, data) -> events.add(data));
        feature(features, EFeature.WebBrowser).performClick();
        CWebViewActivity web = next(CWebViewActivity.class);
        Host.gateway().command("web15d", "PollStoped");
        // Waiting until the observer hears PollStopped, then idling the main looper, lets any
        // screen change the app posts run before the checks.
        LoginTest.waitFor(() -> events.contains(MainClass.POLL_EVENT.PollStopped.getName()));
        shadowOf(Looper.getMainLooper()).idle();
        // Here the browser stays open and no screen is started, whereas the earlier poll test's
        // stop started the grid again.
        assertFalse(web.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        web.findViewById(R.id.closepic).performClick();
    }
}
