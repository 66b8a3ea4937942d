/*
 * Exercises the app's file transfers end to end against the shared GatewayAgent, driving real
 * Activities under Robolectric. Where a second party is needed, a separate Smack XMPP connection
 * logs in as a participant. Each test logs in a distinct nick, triggers a send or receive from the
 * UI, and then builds the CFileTransferActivity the app started. It then checks bytes, offer
 * descriptions and the gateway's recorded outcome. The helpers share one flow: file writes seeded
 * content, sendTo and choose answer the file chooser, transferScreen builds the started transfer
 * screen, and row and list read its list. The @After hook logs out so that each test starts
 * without a session.
 */
package com.Welnonex.collab8;

import static com.Welnonex.collab8.LoginTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.Adapter.ParticipantListAdapter;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.EFeature;
import com.CalraDor.collab8.Pojo.PojoFeature;
import com.CalraDor.collab8.Pojo.PojoGetParticipantListUser;
import com.CalraDor.collab8.Utils.CollabUtility;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;
import org.jivesoftware.smackx.filetransfer.IncomingFileTransfer;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import gateway.GatewayAgent;

/**
 * J19-J20: files sent to the gateway and to one participant over XMPP, files the gateway offers
 * over XMPP and from its cloud, and cancelling transfers.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {

    /**
     * Gives each test a fresh directory for the files it sends and receives, deleted afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Shared by every test in the class; tests read its received, offered and inbox records and
     * call offerFile and openUrl on it.
     */
    private static GatewayAgent gateway;

    @BeforeClass
    public static void gateway() {
        gateway = Host.gateway();
        // Checking first keeps B3# from being prefixed a second time when the features already
        // start with it.
        if (!gateway.features.contains("B3#")) {
            gateway.features = "B3#" + gateway.features;
        }
    }

    @Before
    public void keepNoLogs() {
        // The transfer threads log on every turn of their waiting loops.
        ShadowLog.setCaptureLogsEnabled(false);
    }

    @After
    public void endSession() {
        // Undoes keepNoLogs, so log capture is back on after each test.
        ShadowLog.setCaptureLogsEnabled(true);
        // A test that stopped half-way leaves no session behind for the next.
        MainClass main = MainClass.getMainObj();
        // Guarding on isLoggedIn skips logout for a test that never reached a session.
        if (main.isLoggedIn()) {
            main.logout(main.currentContext);
        }
    }

    @Test
    public void sendsAChosenFileToTheAdminAsOpenOnly() throws Exception {
        CFeatureActivity features = LoginTest.login("xfer11a");
        final MainClass main = MainClass.getMainObj();
        final PojoFeature cloud = new PojoFeature(EFeature.CloudFileTransfer);
        final GridView grid = (GridView) features.findViewById(R.id.gridFeature);
        // getChildAt returns null for an index past the grid's created children, so the wait
        // checks the child count first; it also waits until the admin's Jabber ID is known.
        waitFor(() -> grid.getChildCount() > main.featureList.indexOf(cloud) && !main.getAdminJabberID().isEmpty());
        grid.getChildAt(main.featureList.indexOf(cloud)).findViewById(R.id.btnFeature).performClick();
        // Answering the feature button's dialog with llYes leads the app to start the file
        // chooser, which choose() then answers.
        ShadowDialog.getLatestDialog().findViewById(R.id.llYes).performClick();
        File file = file("minutes.txt", 10000);
        choose(features, file);

        CFileTransferActivity screen = transferScreen();
        waitFor(() -> gateway.received.containsKey("minutes.txt"));
        // The gateway records each arriving offer's description by file name, and a file sent to
        // the admin this way must arrive marked openOnly.
        assertEquals("openOnly", gateway.received.get("minutes.txt"));
        // Comparing the bytes with the copy in the gateway's inbox shows the whole content
        // arrived, not just the name.
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(new File(gateway.inbox, "minutes.txt").toPath()));
        screen.findViewById(R.id.closepic).performClick();
    }

    @Test
    public void sendsAChosenFileToOneParticipant() throws Exception {
        CFeatureActivity features = LoginTest.login("xfer11b");
        XMPPTCPConnection peer = participant("xfer11c");
        // The listener is registered before anything is sent, so an offer that arrives early is
        // still queued.
        BlockingQueue<FileTransferRequest> offers = offers(peer);
        File file = file("slides.pdf", 20000);
        sendTo(features, "xfer11c", file);

        CFileTransferActivity screen = transferScreen();
        FileTransferRequest offer = offers.poll(30, TimeUnit.SECONDS);
        // A direct send to a participant carries the description normal, where the admin path
        // above carries openOnly.
        assertEquals("normal", offer.getDescription());
        File got = new File(folder.getRoot(), "got");
        final IncomingFileTransfer transfer = offer.accept();
        // recieveFile returns before the bytes are in, so isDone is awaited before the file is
        // read.
        transfer.recieveFile(got);
        waitFor(transfer::isDone);
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(got.toPath()));
        screen.findViewById(R.id.closepic).performClick();
        peer.disconnect();
    }

    @Test
    public void acceptsSavesAndOpensAFileTheGatewayOffers() throws Exception {
        LoginTest.login("xfer11d");
        File file = file("agenda.txt", 9000);
        // The gateway starts an XMPP file offer to this nick, which the app shows as a row in the
        // transfer screen.
        gateway.offerFile("xfer11d", file);

        CFileTransferActivity screen = transferScreen();
        // Save accepts the offer, and the open button turning visible marks the download as
        // finished on the app's side.
        row(screen).findViewById(R.id.savefilebtn).performClick();
        waitFor(() -> row(screen).findViewById(R.id.openfilebtn).getVisibility() == View.VISIBLE);
        // Files accepted over XMPP land under FileTransfers on external storage, while the cloud
        // download below lands under CloudDrive.
        File saved = new File(Environment.getExternalStorageDirectory(), "FileTransfers/agenda.txt");
        waitFor(() -> gateway.offered.containsKey("agenda.txt"));
        // The gateway records its side's outcome for each offer: sent here, and a value starting
        // with refused in the cancel test.
        assertEquals("sent", gateway.offered.get("agenda.txt"));
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(saved.toPath()));

        row(screen).findViewById(R.id.openfilebtn).performClick();
        // Open fires an ACTION_VIEW intent for the saved file's file URI, which the screen's
        // shadow records instead of starting it.
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(saved), view.getData());
        screen.findViewById(R.id.closepic).performClick();
    }

    @Test
    public void downloadsAFileFromTheGatewaysCloud() throws Exception {
        LoginTest.login("xfer11e");
        File file = file("report.bin", 30000);
        // The gateway hands the app a cloud copy of the file instead of making an XMPP offer.
        gateway.openUrl("xfer11e", file);

        CFileTransferActivity screen = transferScreen();
        // The wait compares the size label with readableFileSize(30000), the same formatter the
        // app uses, so the text is not hard-coded here.
        waitFor(() -> CollabUtility.readableFileSize(30000).contentEquals(
                ((TextView) row(screen).findViewById(R.id.text_view_full_size)).getText()));
        row(screen).findViewById(R.id.savefilebtn).performClick();
        waitFor(() -> row(screen).findViewById(R.id.openfilebtn).getVisibility() == View.VISIBLE);
        File saved = new File(Environment.getExternalStorageDirectory(), "CloudDrive/report.bin");
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(saved.toPath()));
        screen.findViewById(R.id.closepic).performClick();
    }

    @Test
    public void cancellingTellsTheParticipantAndRefusesTheGatewayAndAPeersCancelEndsTheRow() throws Exception {
        CFeatureActivity features = LoginTest.login("xfer11f");
        XMPPTCPConnection peer = participant("xfer11g");
        BlockingQueue<FileTransferRequest> offers = offers(peer);
        // Collects every chat Message the participant receives, so that the app's FILECANCEL can
        // be read back.
        BlockingQueue<Stanza> messages = new LinkedBlockingQueue<>();
        peer.addAsyncStanzaListener(messages::add, new StanzaTypeFilter(Message.class));
        final MainClass main = MainClass.getMainObj();

        // Cancelling an offer the participant has not taken yet tells the participant.
        sendTo(features, "xfer11g", file("first.txt", 100));
        CFileTransferActivity screen = transferScreen();
        FileTransferRequest offer = offers.poll(30, TimeUnit.SECONDS);
        // Cancel is pressed while the peer holds the offer without having accepted it.
        row(screen).findViewById(R.id.cancelfilebtn).performClick();
        Message cancel = (Message) messages.poll(30, TimeUnit.SECONDS);
        assertEquals("FILECANCEL", cancel.getSubject());
        // The cancel message's body names the stream ID of the offer it cancels.
        assertEquals(offer.getStreamID(), cancel.getBody());
        waitFor(() -> list(screen).getAdapter().getCount() == 0);

        // The participant's own FILECANCEL ends the transfer on the app's side.
        sendTo(screen, "xfer11g", file("second.txt", 100));
        offer = offers.poll(30, TimeUnit.SECONDS);
        waitFor(() -> list(screen).getAdapter().getCount() == 1);
        // The peer's cancel is addressed to the app's full JID and built like the app's own:
        // subject FILECANCEL and the stream ID as body.
        Message peersCancel = new Message(main.login.connection.getUser(), Message.Type.chat);
        peersCancel.setSubject("FILECANCEL");
        peersCancel.setBody(offer.getStreamID());
        peer.sendStanza(peersCancel);
        waitFor(() -> list(screen).getAdapter().getCount() == 0);

        // Cancelling a file the gateway offers refuses the offer.
        gateway.offerFile("xfer11f", file("third.txt", 100));
        // Both the adapter count and the created child count must be 1, so that row() returns the
        // new offer's view and not a stale one.
        waitFor(() -> list(screen).getAdapter().getCount() == 1 && list(screen).getChildCount() == 1);
        row(screen).findViewById(R.id.cancelfilebtn).performClick();
        waitFor(() -> gateway.offered.containsKey("third.txt"));
        // The assertion message shows the recorded outcome when it does not start with refused.
        assertTrue(gateway.offered.get("third.txt"), gateway.offered.get("third.txt").startsWith("refused"));
        screen.findViewById(R.id.closepic).performClick();
        peer.disconnect();
    }

    /** A file of random bytes. */
    private File file(String name, int size) throws Exception {
        byte[] bytes = new byte[size];
        // Seeding Random with the size makes the content repeatable per size, so first.txt,
        // second.txt and third.txt, all 100 bytes, hold identical bytes.
        new Random(size).nextBytes(bytes);
        File file = new File(folder.getRoot(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** Picks the file in the chooser the screen opened. */
    private static void choose(Activity screen, File file) {
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        // The request code ties the captured intent to the app's file-share handling, so any other
        // started-for-result screen fails here.
        assertEquals(MainClass.FILE_SHARE_SELECTION_INTENT_REQUEST_CODE, chooser.requestCode);
        // Delivers RESULT_OK with the file's URI to that screen's onActivityResult, as a real
        // chooser would.
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Taps the file icon of the participant's row in the participant list, and picks the file. */
    private static void sendTo(Activity screen, String nick, File file) throws Exception {
        final MainClass main = MainClass.getMainObj();
        // Only the nick matters here; the other fields are left empty or zero, and the object
        // serves only as the key for indexOf.
        final PojoGetParticipantListUser user = new PojoGetParticipantListUser(nick, "", 0, 0, 0);
        ParticipantListAdapter people = new ParticipantListAdapter(screen, main.ListOfParticipants);
        // The XMPP thread may rebuild the list meanwhile: tap again once it holds still.
        waitFor(() -> {
            try {
                // A missing or stale index surfaces as IndexOutOfBoundsException, which the catch
                // turns into another round of the wait.
                people.getView(main.ListOfParticipants.indexOf(user), null, null).findViewById(R.id.fileShareIcon).performClick();
                return true;
            } catch (IndexOutOfBoundsException e) {
                return false;
            }
        });
        choose(screen, file);
    }

    /** The transfer screen the app opened. */
    private static CFileTransferActivity transferScreen() throws Exception {
        final Intent[] next = new Intent[1];
        // Each getNextStartedActivity call pops one intent, so intents for other components are
        // consumed and skipped until the transfer screen's appears.
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && next[0].getComponent() != null
                && CFileTransferActivity.class.getName().equals(next[0].getComponent().getClassName()));
        // Robolectric records started intents without launching them, so the screen is built from
        // the captured intent.
        return Robolectric.buildActivity(CFileTransferActivity.class, next[0]).setup().get();
    }

    private static ListView list(CFileTransferActivity screen) {
        return (ListView) screen.findViewById(R.id.file_loading_list);
    }

    /** The first row of the transfer list, once it is shown. */
    private static View row(CFileTransferActivity screen) throws Exception {
        // Waiting on created children rather than the adapter count ensures getChildAt(0) is not
        // null.
        waitFor(() -> list(screen).getChildCount() > 0);
        return list(screen).getChildAt(0);
    }

    /**
     * A second participant, logged in to the gateway's XMPP server and shown to the app as the
     * room shows participants to each other: its status presence, directed to the app.
     */
    private static XMPPTCPConnection participant(String nick) throws Exception {
        final MainClass main = MainClass.getMainObj();
        // The peer connects only after the app's first roster reload has run, so its presences
        // reach the app after that reload.
        waitFor(() -> main.asyncReloadRosterState == MainClass.AsyncReloadRosterState.FirsRunCompleted);
        XMPPTCPConnection peer = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setServiceName(GatewayAgent.HOST).setHost(GatewayAgent.HOST).setPort(5222)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .setUsernameAndPassword(nick, "participant").setResource("Tablet").setSendPresence(false).build());
        // accept_all makes the peer's roster accept any subscription request automatically.
        Roster.getInstanceFor(peer).setSubscriptionMode(Roster.SubscriptionMode.accept_all);
        peer.connect().login();
        // One broadcast presence and one directed to the app's full JID carry the same status
        // text; under XMPP, a directed presence reaches the addressee even without a subscription.
        peer.sendStanza(new Presence(Presence.Type.available, "NotPresenting|4|0", 0, Presence.Mode.available));
        Presence directed = new Presence(Presence.Type.available, "NotPresenting|4|0", 0, Presence.Mode.available);
        directed.setTo(main.login.connection.getUser());
        peer.sendStanza(directed);
        return peer;
    }

    private static BlockingQueue<FileTransferRequest> offers(XMPPTCPConnection peer) {
        BlockingQueue<FileTransferRequest> offers = new LinkedBlockingQueue<>();
        // Every incoming offer on the peer is queued in arrival order for the tests to poll.
        FileTransferManager.getInstanceFor(peer).addFileTransferListener(offers::add);
        return offers;
    }
}
