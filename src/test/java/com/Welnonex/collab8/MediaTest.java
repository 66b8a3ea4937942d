/*
 * Exercises the app's multimedia screens end to end: each test writes real files into
 * Robolectric's external storage, logs in through LoginTest.login, opens the media screen and
 * waits for the app's background scan to finish. Commands the app sends to the gateway, and the
 * bytes the gateway fetched from the app's web server, are read back from the shared GatewayAgent,
 * while mediaReply feeds the gateway's answers into the app. Each test keeps its session's web
 * server in server so the After method stops it before the next login starts another one. Screens
 * the app starts are built from the intents it started, after next checks their class.
 */
package com.Welnonex.collab8;

import static com.Welnonex.collab8.LoginTest.login;
import static com.Welnonex.collab8.LoginTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.EFeature;
import com.Connection.collab8.Media.HttpMultimediaServer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Random;

import javax.imageio.ImageIO;

import gateway.GatewayAgent;

/**
 * J15-J16: the media screen's lists, a video played on the room display, a PDF in the document
 * viewer, an image in the gallery view.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    /**
     * The JVM's shared agent, fetched once per class; tests read its recorded commands and played
     * bytes.
     */
    private static GatewayAgent gateway;
    /** The app's web server of the test's session, stopped after it so the next one can start. */
    private HttpMultimediaServer server;

    @BeforeClass
    public static void gateway() {
        gateway = Host.gateway();
    }

    @After
    public void stopServer() {
        // Null when a test failed before openMedia reached the server.
        if (server != null) {
            server.stop();
        }
    }

    /** A file in the device's storage, made by make. */
    private static File file(String path, Make make) throws Exception {
        // Under Robolectric's external storage directory, where the app's scan finds the test's
        // files; parent folders such as DCIM or Documents are made first.
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        make.into(file);
        return file;
    }

    private interface Make {
        void into(File file) throws Exception;
    }

    private static void image(File file) throws Exception {
        // A blank 8 by 6 PNG written by the JVM's ImageIO, enough for the app to list it as an
        // image.
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", file);
    }

    /** A PDF of two pages, the first all black, the second blank. */
    private static void pdf(File file) throws Exception {
        try (PDDocument pdf = new PDDocument()) {
            PDPage first = new PDPage();
            pdf.addPage(first);
            pdf.addPage(new PDPage());
            try (PDPageContentStream content = new PDPageContentStream(pdf, first)) {
                // A rectangle over the whole media box, filled in the default fill colour, black;
                // the second page has no content and so renders white.
                content.addRect(0, 0, first.getMediaBox().getWidth(), first.getMediaBox().getHeight());
                content.fill();
            }
            pdf.save(file);
        }
    }

    /** Logs in from a device at 127.0.0.1, taps Multimedia and waits for the lists to be loaded. */
    private CMultimediaActivity openMedia(String nick) throws Exception {
        CFeatureActivity features = login(nick);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) features.getApplicationContext().getSystemService(android.content.Context.WIFI_SERVICE)).setConnectionInfo(info);
        View grid = features.findViewById(R.id.gridFeature);
        // The Multimedia tile appears only after the gateway's features arrive, and is found by
        // its tag.
        waitFor(() -> grid.findViewWithTag(EFeature.Multimedia) != null);
        grid.findViewWithTag(EFeature.Multimedia).performClick();
        CMultimediaActivity media = Robolectric.buildActivity(CMultimediaActivity.class, next(CMultimediaActivity.class)).setup().get();
        MainClass main = MainClass.getMainObj();
        // Taken before the wait, so stopServer can stop it even if the wait times out.
        server = main.mediaController.httpServer;
        // The lists asserted on are complete only once isBusy has cleared.
        waitFor(() -> !main.asyncMediaListLoading.isBusy);
        return media;
    }

    /** The screen the app opens next, after checking which one it is. */
    private static Intent next(Class<?> screen) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** The row of the list showing the file of that name, once laid out. */
    private static View row(AbsListView list, String name) throws Exception {
        final View[] row = new View[1];
        waitFor(() -> {
            // Runs main looper tasks due in the next 20 ms of looper time, letting the list lay
            // out and bind its rows.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView text = (TextView) list.getChildAt(i).findViewById(R.id.mult_mediaFileName);
                // Rows of the media and document lists use different name views, so the second id
                // is tried when the first is missing.
                text = text != null ? text : (TextView) list.getChildAt(i).findViewById(R.id.mediaFileName);
                // The last matching child wins, and the whole search reruns until one is found.
                if (text.getText().toString().equals(name)) {
                    row[0] = list.getChildAt(i);
                }
            }
            return row[0] != null;
        });
        return row[0];
    }

    private static void tap(AbsListView list, View row) {
        int position = list.getPositionForView(row);
        // performItemClick is given the row's adapter position and id, as a real tap passes them
        // to the click listener.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Same down time and event time, at x and the view's vertical middle, with no meta state;
        // a down and an up at the same x make a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0));
    }

    @Test
    public void mediaScreenListsTheDevicesMediaAndPlaysAVideoOnTheRoomDisplay() throws Exception {
        byte[] bytes = new byte[100000];
        // Seed 15 makes the 100000 bytes the same on each run; they are compared byte for byte
        // with what the gateway fetched.
        new Random(15).nextBytes(bytes);
        File video = file("Movies/clip one.mp4", f -> Files.write(f.toPath(), bytes));
        file("DCIM/a.png", MediaTest::image);
        file("Documents/notes.pdf", MediaTest::pdf);
        CMultimediaActivity media = openMedia("media9a");
        MainClass main = MainClass.getMainObj();
        // One image and one document from the files above; the video is checked through the video
        // list below.
        assertEquals(1, main.mediaImageList.size());
        assertEquals(1, main.mediaDocumentList.size());

        media.findViewById(R.id.mediaButton).performClick();
        row((AbsListView) media.findViewById(R.id.mediaList), "clip one.mp4").findViewById(R.id.rlRowHolder).performClick();
        media.findViewById(R.id.btn_media_play).performClick();
        // The gateway fetches the video from the app's web server and reports what plays.
        TextView playing = (TextView) media.findViewById(R.id.txtCurrentPlaying);
        // The name shows only after the gateway reported what plays, which is after it fetched the
        // file.
        waitFor(() -> playing.getText().toString().endsWith("clip one.mp4"));
        assertArrayEquals(bytes, gateway.playedBytes);
        assertEquals(video, main.mediaController.fileCurrentlyPlaying);
        SeekBar progress = (SeekBar) media.findViewById(R.id.seek_mult_progress);
        gateway.mediaReply("PROG|0.456");
        // A progress report of 0.456 shows as 46, scaled to hundredths and rounded from 45.6.
        waitFor(() -> progress.getProgress() == 46);
        assertTrue(progress.isEnabled());

        media.findViewById(R.id.btn_media_vol).performClick();
        SeekBar volume = (SeekBar) media.findViewById(R.id.seek_mult_vol);
        // The volume bar opens at 50 with its layout visible.
        waitFor(() -> volume.getProgress() == 50 && media.findViewById(R.id.llseekvol).getVisibility() == View.VISIBLE);
        // Dragged to three quarters: a Windows gateway gets the volume as a fraction.
        float x = volume.getPaddingLeft() + 0.75f * (volume.getWidth() - volume.getPaddingLeft() - volume.getPaddingRight());
        touch(volume, MotionEvent.ACTION_DOWN, x);
        touch(volume, MotionEvent.ACTION_UP, x);
        // A tap at three quarters sends setVol with the fraction 0.75.
        waitFor(() -> gateway.commands.contains("setVol|0.75"));

        media.findViewById(R.id.btn_media_pause).performClick();
        media.findViewById(R.id.btn_media_stop).performClick();
        // The gateway records every command; only their presence is checked, not their order.
        waitFor(() -> gateway.commands.containsAll(Arrays.asList("getVol|", "Play 14", "Play 8", "Play 12")));
        assertFalse(main.mediaController.multIsPlaying);

        // Played to its end: the gateway says so and the player is reset.
        row((AbsListView) media.findViewById(R.id.mediaList), "clip one.mp4").findViewById(R.id.rlRowHolder).performClick();
        media.findViewById(R.id.btn_media_play).performClick();
        waitFor(() -> main.mediaController.fileCurrentlyPlaying != null);
        // DONE from the gateway clears the playing flag, the title text and the progress bar, as
        // the wait checks.
        gateway.mediaReply("DONE|");
        waitFor(() -> !main.mediaController.multIsPlaying && playing.getText().length() == 0 && !progress.isEnabled());
        media.findViewById(R.id.closepic).performClick();
    }

    @Test
    public void aPdfOpensInTheDocumentViewerAndAnImageInTheGallery() throws Exception {
        file("Documents/notes.pdf", MediaTest::pdf);
        file("DCIM/a.png", MediaTest::image);
        file("DCIM/b.png", MediaTest::image);
        CMultimediaActivity media = openMedia("media9b");
        MainClass main = MainClass.getMainObj();

        media.findViewById(R.id.docButton).performClick();
        AbsListView documents = (AbsListView) media.findViewById(R.id.doclist);
        tap(documents, row(documents, "notes.pdf"));
        CDocumentViewerActivity viewer = Robolectric.buildActivity(CDocumentViewerActivity.class,
                next(CDocumentViewerActivity.class)).setup().get();
        assertEquals("notes.pdf", ((TextView) viewer.findViewById(R.id.docNameText)).getText().toString());
        TextView page = (TextView) viewer.findViewById(R.id.PreviewPageNumber);
        // Page 1 of 2 is formatted through the app's own string, so the check doesn't depend on
        // its wording.
        assertEquals(viewer.getString(R.string.document_page_number, 1, 2), page.getText().toString());
        Bitmap shown = ((BitmapDrawable) ((ImageView) viewer.findViewById(R.id.PageImageView)).getDrawable()).getBitmap();
        // The middle pixel comes from the black first page; after forward, the blank second page
        // gives white.
        assertEquals(Color.BLACK, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        viewer.findViewById(R.id.imgForward).performClick();
        assertEquals(viewer.getString(R.string.document_page_number, 2, 2), page.getText().toString());
        shown = ((BitmapDrawable) ((ImageView) viewer.findViewById(R.id.PageImageView)).getDrawable()).getBitmap();
        assertEquals(Color.WHITE, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));

        // Back from the viewer starts the media screen again, built below from that intent.
        viewer.onBackPressed();
        media = Robolectric.buildActivity(CMultimediaActivity.class, next(CMultimediaActivity.class)).setup().get();
        media.findViewById(R.id.imgButton).performClick();
        AbsListView images = (AbsListView) media.findViewById(R.id.mygallery);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Two cells for the two PNGs; idleFor lets the grid lay them out.
            return images.getChildCount() == 2;
        });
        tap(images, images.getChildAt(0));
        CGalleryImageActivity gallery = Robolectric.buildActivity(CGalleryImageActivity.class,
                next(CGalleryImageActivity.class)).setup().get();
        ImageView image = (ImageView) gallery.findViewById(R.id.imgView);
        assertEquals(main.mediaImageList.get(0).getImagePath(),
                shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getCreatedFromPath());
        gallery.findViewById(R.id.imgForward).performClick();
        assertEquals(main.mediaImageList.get(1).getImagePath(),
                shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getCreatedFromPath());
        gallery.findViewById(R.id.closepic).performClick();
    }

    @Test
    public void aCorruptPdfIsRefusedAndARescanDropsEveryVanishedFile() throws Exception {
        // Bytes that aren't a PDF under a .pdf name, so the file is listed and then refused on
        // opening.
        file("Documents/broken.pdf", f -> Files.write(f.toPath(), "not a PDF".getBytes()));
        File[] images = new File[4];
        for (int i = 0; i < images.length; i++) {
            images[i] = file("DCIM/" + i + ".png", MediaTest::image);
        }
        CMultimediaActivity media = openMedia("media9c");
        MainClass main = MainClass.getMainObj();

        media.findViewById(R.id.docButton).performClick();
        AbsListView documents = (AbsListView) media.findViewById(R.id.doclist);
        tap(documents, row(documents, "broken.pdf"));
        waitFor(() -> media.getString(R.string.CDOCUMENT_VIEWER_PDF_FILE_CORRUPT).equals(ShadowToast.getTextOfLatestToast()));
        // No screen was started, so the viewer never opened.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        assertEquals(4, main.mediaImageList.size());
        // Deletes three of the four images behind the app's back, leaving 3.png.
        for (int i = 0; i < 3; i++) {
            assertTrue(images[i].delete());
        }
        main.loadMediaFiles();
        waitFor(() -> !main.asyncMediaListLoading.isBusy);
        assertEquals(1, main.mediaImageList.size());
        // After the rescan only 3.png remains, so every deleted file left the list, not just one.
        assertEquals(images[3].getPath(), main.mediaImageList.get(0).getImagePath());
        media.findViewById(R.id.closepic).performClick();
    }
}
