/*
 * Robolectric tests that the login screen can take the gateway's address from a scanned QR image,
 * an NFC text tag or a listed beacon, and then log in there. The gateway starts once for the
 * class, and each test drives screens one at a time. Each started intent is taken from the
 * application's queue with nextStarted and used to build the next activity. Camera image and
 * beacon list come from system properties that a test sets and the @After method clears. Most
 * tests finish through loggedIn or loggedInThenLogOut, so the session is closed before the next
 * test.
 */
package com.Welnonex.collab8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Parcelable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.CalraDor.collab8.MainClass;
import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.estimote.sdk.BeaconManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Base64;

import javax.imageio.ImageIO;

/**
 * J4-J6: the gateway's address from a QR code, an NFC tag or an Eddystone beacon, then the login.
 */
@RunWith(RobolectricTestRunner.class)
public class AltLoginTest {

    @BeforeClass
    public static void gateway() {
        // Runs once before any test in the class, so every test logs in against the same gateway.
        Host.gateway();
    }

    @After
    public void noCameraImageNorBeacons() {
        // System properties live for the whole JVM, so clearing them keeps a later test from
        // scanning an old image or seeing an old beacon list.
        System.clearProperty(QRCodeReaderView.IMAGE_PROPERTY);
        System.clearProperty(BeaconManager.EDDYSTONES_PROPERTY);
    }

    private static Intent nextStarted() throws Exception {
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, and starts can follow background
        // work, so this polls until one appears; the one-element array lets the lambda hand the
        // intent out.
        LoginTest.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The feature grid that the login opens. */
    private static ActivityController<CFeatureActivity> loggedIn() throws Exception {
        Intent next = nextStarted();
        assertEquals(CFeatureActivity.class.getName(), next.getComponent().getClassName());
        // The grid opening is not enough: the session must also report being logged in.
        assertTrue(MainClass.getMainObj().isLoggedIn());
        return Robolectric.buildActivity(CFeatureActivity.class, next).setup();
    }

    private static void loggedInThenLogOut() throws Exception {
        // Tapping the header's close picture ends the session, leaving no login behind for the
        // next test.
        loggedIn().get().findViewById(R.id.closepic).performClick();
    }

    /** A tag read while the screen is in front: Android pauses it, hands it the tag and resumes it. */
    private static void read(ActivityController<?> screen, Intent tag) {
        screen.pause().newIntent(tag).resume();
    }

    private static Intent tag(String address) {
        // The address travels as a single NDEF text record tagged with language "en".
        NdefMessage message = new NdefMessage(NdefRecord.createTextRecord("en", address));
        return new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[]{message});
    }

    /** The gateway's QR text for an address: DecoderActivity's steps undone in reverse order. */
    private static String gatewayQrText(String address) {
        Base64.Encoder base64 = Base64.getEncoder();
        String text = base64.encodeToString(address.getBytes());
        text = base64.encodeToString(new StringBuilder(text).reverse().toString().getBytes());
        return base64.encodeToString(new StringBuilder(text).reverse().toString().getBytes());
    }

    /** A photo of the QR code, as the camera stand-in reads it. */
    private static File qrImage(String text) throws Exception {
        // The 240 by 240 matrix is drawn one pixel per module so the image decodes back to the
        // same text.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                // Set modules are black and the rest white, the usual contrast a QR decoder
                // expects.
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        // A fixed name in the cache directory means each call overwrites the previous image.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gateway-qr.png");
        ImageIO.write(image, "png", file);
        return file;
    }

    @Test
    public void scanningTheGatewaysQrCodeLogsInThere() throws Exception {
        // A returning user: the login screen offers the last nickname.
        LoginTest.login("qr4a").findViewById(R.id.closepic).performClick();
        ActivityController<CLoginActivity> loginScreen = Robolectric.buildActivity(CLoginActivity.class, nextStarted()).setup();
        String qrText = gatewayQrText("127.0.0.1");
        // The scan reads the image whose path this property names.
        System.setProperty(QRCodeReaderView.IMAGE_PROPERTY, qrImage(qrText).getPath());
        loginScreen.get().findViewById(R.id.ivQrScan).performClick();
        // Starting the scan closes the login screen, which is then taken through its full
        // teardown.
        assertTrue(loginScreen.get().isFinishing());
        loginScreen.pause().stop().destroy();

        // Setting up the decoder reads the image, decodes it and starts a new login screen with
        // the address in the "ipcode" extra.
        DecoderActivity decoder = Robolectric.buildActivity(DecoderActivity.class, nextStarted()).setup().get();
        Intent scanned = nextStarted();
        assertEquals("127.0.0.1", scanned.getStringExtra("ipcode"));
        // Feeding the same text again must not queue another start, so the queue stays empty.
        decoder.onQRCodeRead(qrText, new PointF[0]);
        assertNull("a second read opens no second login screen",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        CLoginActivity login = Robolectric.buildActivity(CLoginActivity.class, scanned).setup().get();
        // The scanned address fills the location field of the new login screen.
        assertEquals("127.0.0.1", ((EditText) login.findViewById(R.id.loc_name)).getText().toString());
        loggedInThenLogOut();
    }

    @Test
    public void gatewayTagLogsInThereAndTagsDuringTheSessionAreAcknowledgedOrMoveOn() throws Exception {
        // A returning user's phone with NFC: Android starts the login screen with the tag.
        LoginTest.login("nfc4b").findViewById(R.id.closepic).performClick();
        nextStarted();
        // Without the NFC feature flag getDefaultAdapter returns null, so the flag is set before
        // asking for the adapter.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication());
        assertNotNull(adapter);
        shadowOf(adapter).setEnabled(true);
        Intent found = tag("127.0.0.1").setType("text/plain");
        // The manifest must route a text/plain NDEF intent to the login screen in single-top mode,
        // so a login screen already on top receives later tags through onNewIntent instead of
        // being stacked.
        ActivityInfo taker = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(found, 0).activityInfo;
        assertEquals(CLoginActivity.class.getName(), taker.name);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, taker.launchMode);
        // Making the intent explicit with the resolved class builds the activity Android itself
        // would have started.
        Robolectric.buildActivity(CLoginActivity.class, found.setClassName(taker.packageName, taker.name)).setup();
        ActivityController<CFeatureActivity> screen = loggedIn();

        // The feature grid in front takes the tags; the same gateway's only gets a word, another
        // gateway's ends the session and goes to the login screen, once.
        CFeatureActivity features = screen.get();
        // The grid registers itself for foreground dispatch while it is resumed, so tags go to it,
        // not to the login screen.
        assertSame(features, shadowOf(adapter).getEnabledActivity());
        read(screen, tag("127.0.0.1"));
        assertEquals(features.getString(R.string.NFC_TAG_On_SAME_IP), ShadowToast.getTextOfLatestToast());
        assertTrue(MainClass.getMainObj().isLoggedIn());
        // A later pause and resume does not take that tag again.
        ShadowToast.reset();
        // A plain pause and resume must not reprocess the intent already handled, so no toast
        // appears.
        screen.pause().resume();
        assertNull(ShadowToast.getTextOfLatestToast());
        // A different loopback address counts as another gateway.
        read(screen, tag("127.0.0.2"));
        assertEquals(features.getString(R.string.NFC_IP_CHANGE), ShadowToast.getTextOfLatestToast());
        assertFalse(MainClass.getMainObj().isLoggedIn());
        assertTrue(features.isFinishing());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CLoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(NfcAdapter.ACTION_NDEF_DISCOVERED, next.getAction());
        // Exactly one login screen is started, and it carries the tag's action so it can read the
        // new address.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void connectingToAListedBeaconLogsInThere() throws Exception {
        System.setProperty(BeaconManager.EDDYSTONES_PROPERTY, "http://127.0.0.1,https://room2");
        CLoginActivity login = Robolectric.buildActivity(CLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_username)).setText("ble4c");
        // The beacon dialog opens without a button press, so the test polls until it is showing.
        LoginTest.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog beacons = ShadowDialog.getLatestDialog();
        ListView list = (ListView) beacons.findViewById(R.id.beacon_list);
        // A ListView does not create rows until laid out; populateItems makes it build them so
        // getChildAt works.
        shadowOf(list).populateItems();
        assertEquals("127.0.0.1", ((TextView) list.getChildAt(0).findViewById(R.id.txtEddyUrl)).getText().toString());
        // The first row recycled for a beacon without an address neither shows nor connects to the first.
        View row = list.getAdapter().getView(1, list.getChildAt(0), list);
        assertEquals("", ((TextView) row.findViewById(R.id.txtEddyUrl)).getText().toString());
        row.findViewById(R.id.btnEddyConnect).performClick();
        assertTrue(beacons.isShowing());
        // Rebinding the row to position 0 makes connect use the first beacon's address, which
        // closes the dialog and logs in.
        list.getAdapter().getView(0, row, list).findViewById(R.id.btnEddyConnect).performClick();
        assertFalse(beacons.isShowing());
        loggedInThenLogOut();
    }
}
