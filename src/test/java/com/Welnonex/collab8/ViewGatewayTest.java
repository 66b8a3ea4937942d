/*
 * Drives the View gateway feature from the feature grid into RemoteCanvasActivity, through drawing
 * and saving notes, and back. login temporarily prefixes the gateway's feature string with B9# and
 * sets the device's Wi-Fi address to 127.0.0.1. It restores the string in a finally block, so
 * other tests see it unchanged. canvas() and backTo() pop the next started intent and check its
 * class. The old-gateway test swaps the gateway's login answer and checks RfbProto's sockets and
 * the gateway's viewer count instead.
 */
package com.Welnonex.collab8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.EFeature;
import com.Welnonex.collab8.bVNC.RemoteCanvasActivity;
import com.drasano.bVNC.Database;
import com.drasano.bVNC.RfbProto;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import gateway.GatewayAgent;

/**
 * J14: viewing the gateway's display with drawing notes; the gateway's Share and Stop; an old
 * gateway that connects back to the device.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewGatewayTest {

    @BeforeClass
    public static void gateway() {
        Host.gateway();
    }

    /** Logs in from a device at 127.0.0.1, with View gateway among the gateway's features. */
    private static CFeatureActivity login(String nick) throws Exception {
        GatewayAgent gateway = Host.gateway();
        String features = gateway.features;
        gateway.features = "B9#" + features;
        // The prefix is in place only while login and the wait run, and the finally block restores
        // it even if either one throws.
        try {
            CFeatureActivity screen = LoginTest.login(nick);
            WifiInfo info = ShadowWifiInfo.newInstance();
            shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
            shadowOf((WifiManager) screen.getApplicationContext().getSystemService(android.content.Context.WIFI_SERVICE)).setConnectionInfo(info);
            // Returning only once a view tagged ViewGateway exists lets callers use
            // findViewWithTag(...).performClick() without a null check.
            LoginTest.waitFor(() -> screen.findViewById(R.id.gridFeature).findViewWithTag(EFeature.ViewGateway) != null);
            return screen;
        } finally {
            gateway.features = features;
        }
    }

    /** Waits for the canvas to be started and opens it. */
    private static RemoteCanvasActivity canvas() throws Exception {
        final Intent[] next = new Intent[1];
        // Takes the very next started intent and asserts its class, so any other screen started
        // first fails the test.
        LoginTest.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(RemoteCanvasActivity.class.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(RemoteCanvasActivity.class, next[0]).setup().get();
    }

    /** Waits for the screen that comes back after the canvas. */
    private static void backTo(Class<?> screen) throws Exception {
        final Intent[] next = new Intent[1];
        LoginTest.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        // The gateway view flag must already be false when the previous screen is started again.
        assertFalse(MainClass.getMainObj().isGatewayViewOn);
    }

    /** The saved notes. */
    private static File[] notes(android.content.Context context) {
        File[] files = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.bVncPDFFolder)).listFiles();
        // listFiles returns null when the notes folder does not exist yet, and that case is turned
        // into an empty array so that a count of 0 can be asserted.
        return files == null ? new File[0] : files;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The down time and event time are both now, and the final 0 is the meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void viewTheGatewayDrawAndSaveNotesThenGoBack() throws Exception {
        GatewayAgent gateway = Host.gateway();
        // The count from before the click, so that a rise shows this test's viewer connected.
        int viewers = gateway.viewers;
        CFeatureActivity features = login("view8a");
        features.findViewById(R.id.gridFeature).findViewWithTag(EFeature.ViewGateway).performClick();
        RemoteCanvasActivity canvas = canvas();
        LoginTest.waitFor(() -> gateway.viewers > viewers);
        assertEquals("127.0.0.1", gateway.commandIp);
        assertTrue(MainClass.getMainObj().isGatewayViewOn);
        ContentValues bean = canvas.getIntent().getParcelableExtra("com.drasano.bVNC.CONNECTION");
        SQLiteDatabase db = new Database(canvas).getReadableDatabase();
        // Exactly one saved connection row must match the _id from the ContentValues in the
        // canvas's intent, with PORT 9992.
        assertEquals(1, db.query("CONNECTION_BEAN", null, "_id = ? AND PORT = 9992",
                new String[] {bean.getAsString("_id")}, null, null, null).getCount());
        db.close();

        LoginTest.assertInsideTheScreen(canvas, R.id.draw_btn, R.id.erase_btn, R.id.paint_colors, R.id.addNotes,
                R.id.save_btn, R.id.btnback);
        Button draw = (Button) canvas.findViewById(R.id.draw_btn);
        draw.performClick();
        // The button switching to the resume label is the visible sign that the click took effect.
        assertEquals(canvas.getString(R.string.REMOTE_CANVAS_ACTIVITY_RESUME_BUTTON), draw.getText().toString());
        View drawing = canvas.findViewById(R.id.drawing);
        // Robolectric draws no frames; a device has drawn the shown layer before a finger lands.
        drawing.draw(new Canvas(Bitmap.createBitmap(drawing.getWidth(), drawing.getHeight(), Bitmap.Config.ARGB_8888)));
        touch(drawing, MotionEvent.ACTION_DOWN, 10, 10);
        touch(drawing, MotionEvent.ACTION_MOVE, 60, 40);
        // A down, move and up from (10,10) through (60,40) to (90,80) makes one stroke for save to
        // keep.
        touch(drawing, MotionEvent.ACTION_UP, 90, 80);
        canvas.findViewById(R.id.save_btn).performClick();
        assertEquals(1, notes(canvas).length);
        // The saved note is checked by its %PDF header, read as ISO-8859-1 so that each byte maps
        // to exactly one char.
        assertTrue(new String(Files.readAllBytes(notes(canvas)[0].toPath()), "ISO-8859-1").startsWith("%PDF"));

        canvas.findViewById(R.id.btnback).performClick();
        backTo(CFeatureActivity.class);
        features.findViewById(R.id.closepic).performClick();
    }

    @Test
    public void gatewayShareOpensTheViewAndStopClosesIt() throws Exception {
        CFeatureActivity features = login("view8b");
        // The gateway's Share command opens the canvas with no tap on the device.
        Host.gateway().command("view8b", "Share");
        RemoteCanvasActivity canvas = canvas();

        // Saving with neither a stroke nor a note only asks.
        canvas.findViewById(R.id.save_btn).performClick();
        assertEquals(0, notes(canvas).length);
        assertEquals(canvas.getString(R.string.DIALOG_WANT_TO_SAVE_WITHOUT_ANY_NOTE),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        Host.gateway().command("view8b", "Stop");
        backTo(CFeatureActivity.class);
        features.findViewById(R.id.closepic).performClick();
    }

    @Test
    public void anOldGatewayConnectsBackToTheDevice() throws Exception {
        GatewayAgent gateway = Host.gateway();
        String answer = gateway.loginAnswer;
        // Keeps everything from the first | onward and replaces the text before it with 13; for
        // example, 15|x becomes 13|x.
        gateway.loginAnswer = "13" + answer.substring(answer.indexOf('|'));
        try {
            CFeatureActivity features = login("view8c");
            int viewers = gateway.viewers;
            features.findViewById(R.id.gridFeature).findViewWithTag(EFeature.ViewGateway).performClick();
            RemoteCanvasActivity canvas = canvas();
            assertNotNull(RfbProto.clientSocket);
            // The unchanged viewer count shows that this path adds no gateway viewer, unlike the
            // first test.
            assertEquals(viewers, gateway.viewers);

            canvas.findViewById(R.id.btnback).performClick();
            backTo(CFeatureActivity.class);
            // Going back must have released RfbProto's server socket.
            assertNull(RfbProto.serverSocket);
            // Binding port 9990 and closing it again shows the port is free once the canvas has
            // closed.
            new ServerSocket(9990).close();
            // With the device's port taken, the viewer goes back to the feature grid.
            try (ServerSocket taken = new ServerSocket(9990)) {
                features.findViewById(R.id.gridFeature).findViewWithTag(EFeature.ViewGateway).performClick();
                backTo(CFeatureActivity.class);
            }
            features.findViewById(R.id.closepic).performClick();
        } finally {
            gateway.loginAnswer = answer;
        }
    }
}
