package com.Welnonex.collab8;

import static com.Welnonex.collab8.LoginTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.EFeature;
import com.CalraDor.collab8.Pojo.PojoFeature;
import com.CalraDor.collab8.Pojo.PojoGetParticipantListUser;
import com.database.Mydb;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * J7-J9: the participant list and moderation, chat, do-not-disturb. The other participants are
 * plain XMPP clients on the stand-in's server, made known to the app as in a room: each sends its
 * presence to the admin and to the app's user, and the app subscribes back.
 */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

    @BeforeClass
    public static void gateway() {
        // Runs once before any test in the class, so whatever Host.gateway() sets up exists before
        // the first login.
        Host.gateway();
    }

    static MainClass main() {
        return MainClass.getMainObj();
    }

    /** Logs in and waits until the gateway's features and the first roster load are in. */
    static CFeatureActivity enter(String nick) throws Exception {
        CFeatureActivity features = LoginTest.login(nick);
        // Waits for both conditions, so a test's first step runs against a loaded feature list and
        // a finished first roster load.
        waitFor(() -> main().featureList.contains(new PojoFeature(EFeature.Chat))
                && main().asyncReloadRosterState == MainClass.AsyncReloadRosterState.FirsRunCompleted);
        return features;
    }

    /** A plain client of the server, as GatewayAgent connects. */
    static XMPPTCPConnection connect(String nick) throws Exception {
        // Plain-text connection with security disabled. setSendPresence(false) keeps the client
        // unavailable after login until join sends presence itself; a client from connect alone,
        // like people5k, never does.
        XMPPTCPConnection client = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setServiceName("127.0.0.1").setHost("127.0.0.1").setPort(5222)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .setUsernameAndPassword(nick, "x").setResource("Tablet").setSendPresence(false).build());
        // accept_all makes Smack accept subscription requests without asking, so the app's
        // subscription back to this client succeeds.
        Roster.getInstanceFor(client).setSubscriptionMode(Roster.SubscriptionMode.accept_all);
        client.connect().login();
        return client;
    }

    /** A second participant joins the room of the app's user. */
    static XMPPTCPConnection join(String appNick, String nick) throws Exception {
        XMPPTCPConnection client = connect(nick);
        // A null recipient sends the presence to the server as a broadcast; the other two send it
        // directly to the admin address and to the app's user.
        for (String to : new String[]{null, "collab8admin@127.0.0.1", appNick + "@127.0.0.1"}) {
            Presence presence = new Presence(Presence.Type.available, "NotPresenting|9|0", 0, Presence.Mode.available);
            presence.setTo(to);
            client.sendStanza(presence);
        }
        return client;
    }

    static List<Message> inbox(XMPPTCPConnection client) {
        // Smack's listener thread adds messages while the test thread iterates in received; a
        // copy-on-write list lets both happen without a ConcurrentModificationException.
        List<Message> messages = new CopyOnWriteArrayList<>();
        // The filter passes only Message stanzas, which makes the cast safe.
        client.addAsyncStanzaListener(stanza -> messages.add((Message) stanza), new StanzaTypeFilter(Message.class));
        return messages;
    }

    static boolean received(List<Message> messages, String subject, String body) {
        for (Message message : messages) {
            // String.valueOf maps null to "null" on both sides, so received(got, null, "Hello
            // people5d") matches a chat message that has no subject. body is compared directly, so
            // it must not be null.
            if (String.valueOf(subject).equals(String.valueOf(message.getSubject())) && body.equals(message.getBody())) {
                return true;
            }
        }
        return false;
    }

    static void say(XMPPTCPConnection client, String to, String text) throws Exception {
        // A plain chat message with no subject, addressed to the user's name on the local server.
        Message message = new Message(to + "@127.0.0.1", Message.Type.chat);
        message.setBody(text);
        client.sendStanza(message);
    }

    /** The screen the app opens next, started as Android would. */
    static <T extends Activity> T next(Class<T> type) throws Exception {
        final Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it consumed. Without it, the
        // intent taken while polling would be lost, because getNextStartedActivity removes it.
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    /** The row of a list on screen that shows the text, or null. */
    static View row(AbsListView list, String text) {
        // Idling the main looper runs any posted list updates first. populateItems then lays out
        // child views from the adapter so getChildCount covers its rows.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Matches on a substring of all the row's text, so the first row containing the text
            // wins. null means no match, which lets waitFor poll for a row to appear or to go.
            if (shadowOf(list.getChildAt(i)).innerText().contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        // Looks up through the decor view so the same helper works for activities and dialogs.
        return text(screen.getWindow().getDecorView(), id);
    }

    static boolean listed(String nick) {
        // The other fields are blanks, so this finds the user only if PojoGetParticipantListUser
        // equality ignores them.
        return main().ListOfParticipants.contains(new PojoGetParticipantListUser(nick, "", 0, 0, 0));
    }

    @Test
    public void participantListShowsTheRoomAndTheModeratorGrantsTheDisplay() throws Exception {
        String answer = Host.gateway().loginAnswer;
        Host.gateway().loginAnswer = "14|Windows|2|3|4|1"; // moderation (p3 = 3), this user a moderator
        // The finally block restores loginAnswer even when an assertion fails, so other tests log
        // in with the usual answer.
        try {
            CFeatureActivity features = enter("people5a");
            XMPPTCPConnection other = join("people5a", "people5b");
            List<Message> got = inbox(other);
            features.findViewById(R.id.headerparticipantpic).performClick();
            CParticipantListActivity list = next(CParticipantListActivity.class);
            ListView people = (ListView) list.findViewById(R.id.participantlist);
            waitFor(() -> row(people, "people5b") != null);
            ImageView display = (ImageView) row(people, "people5b").findViewById(R.id.displayStatus);
            // The other participant's display icon must come from the displaysmallactive drawable.
            assertEquals(R.drawable.displaysmallactive, shadowOf(display.getDrawable()).getCreatedFromResId());
            assertNotNull(row(people, "collab8admin"));
            // The moderator button reads "Leave Moderation" only once the app treats this user as
            // a moderator.
            waitFor(() -> "Leave Moderation".equals(text(list, R.id.btnModerator)));

            // Tapping the display icon has the app send a "Command" message with body "Present" to
            // that participant.
            display.performClick();
            waitFor(() -> received(got, "Command", "Present"));

            other.disconnect();
            // Disconnecting the client must remove its row, while the admin's row stays.
            waitFor(() -> row(people, "people5b") == null);
            assertNotNull(row(people, "collab8admin"));
            list.findViewById(R.id.closepic).performClick();
        } finally {
            Host.gateway().loginAnswer = answer;
        }
    }

    @Test
    public void chatSendsAndReceivesAndKeepsTheMessages() throws Exception {
        CFeatureActivity features = enter("people5c");
        XMPPTCPConnection other = join("people5c", "people5d");
        List<Message> got = inbox(other);
        features.findViewById(R.id.headerparticipantpic).performClick();
        CParticipantListActivity list = next(CParticipantListActivity.class);
        ListView people = (ListView) list.findViewById(R.id.participantlist);
        waitFor(() -> row(people, "people5d") != null);
        row(people, "people5d").findViewById(R.id.chatIcon).performClick();
        CChatActivity chat = next(CChatActivity.class);
        // The chat screen's header names the participant whose chat icon was tapped.
        assertEquals("people5d", text(chat, R.id.txt_chat_selected_user_hdr));

        ((EditText) chat.findViewById(R.id.textSend)).setText("Hello people5d");
        chat.findViewById(R.id.send).performClick();
        // The app sends chat without a subject, so null is passed as the subject to match.
        waitFor(() -> received(got, null, "Hello people5d"));
        say(other, "people5c", "Hello people5c");
        ListView messages = (ListView) chat.findViewById(R.id.chat_list);
        waitFor(() -> row(messages, "Hello people5c") != null);
        // An incoming row names its sender in rcvr_name, and an outgoing row names the user in
        // user_sender_Name.
        assertEquals("people5d", text(row(messages, "Hello people5c"), R.id.rcvr_name));
        assertEquals("people5c", text(row(messages, "Hello people5d"), R.id.user_sender_Name));

        List<String> kept = new ArrayList<>();
        // Reads the app's database file directly and read-only, to check what was stored and not
        // only what is on screen.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(Mydb.DB_FULL_PATH, null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor rows = db.rawQuery("select Message from ChatStore order by ID", null)) {
            while (rows.moveToNext()) {
                kept.add(rows.getString(0));
            }
        }
        db.close();
        // Ordered by ID, the sent message comes before the reply, so both directions are stored in
        // arrival order.
        assertEquals(List.of("Hello people5d", "Hello people5c"), kept);
        chat.findViewById(R.id.closepic).performClick();
        other.disconnect();
    }

    @Test
    public void dndToggleSwitchesDoNotDisturbForTheRoom() throws Exception {
        CFeatureActivity features = enter("people5e");
        XMPPTCPConnection other = join("people5e", "people5f");
        List<Message> got = inbox(other);
        // The gateway's console lets this user switch do-not-disturb, which switches it on.
        Host.gateway().command("people5e", "SetDNDAdmin");
        ToggleButton toggle = (ToggleButton) features.findViewById(R.id.toggleDnd);
        // Waits for both the app's flag and the toggle, because the view updates apart from the
        // model.
        waitFor(() -> main().isDNDEnabled && toggle.isChecked());
        assertEquals(View.VISIBLE, toggle.getVisibility());
        // Switching it on makes the app send the other participant a "DNDEnabled" message whose
        // body is this user's name.
        waitFor(() -> received(got, "DNDEnabled", "people5e"));
        // Its own moderator keeps the normal header and the features.
        assertEquals(View.INVISIBLE, features.findViewById(R.id.txt_header_dnd_moderator_info).getVisibility());
        // The user who switched do-not-disturb on keeps their features; only other participants
        // are blocked.
        assertFalse(main().blockedForDND());

        // Tapping the toggle switches it off and sends "DNDDisabled" to the room.
        toggle.performClick();
        waitFor(() -> received(got, "DNDDisabled", "people5e"));
        waitFor(() -> !main().isDNDEnabled);
        features.findViewById(R.id.closepic).performClick();
        other.disconnect();
    }

    /** J9's rule: another participant's do-not-disturb shows in the header and blocks features. */
    @Test
    public void anotherParticipantsDndShowsInTheHeaderAndBlocksFeatures() throws Exception {
        enter("people5g");
        XMPPTCPConnection other = join("people5g", "people5h");
        // Waits until the app lists the sender, so the command comes from a known participant.
        waitFor(() -> listed("people5h"));
        // Addressed to the admin, not to the app's user; the test still expects the app to react
        // to it.
        Message dnd = new Message("collab8admin@127.0.0.1", Message.Type.chat);
        dnd.setSubject("Command");
        dnd.setBody("SetDND");
        other.sendStanza(dnd);
        // The app leaves the features for the participant list, under the DND header.
        CParticipantListActivity list = next(CParticipantListActivity.class);
        TextView banner = (TextView) list.findViewById(R.id.txt_header_dnd_moderator_info);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The banner names the participant who switched do-not-disturb on.
        assertEquals("people5h has enabled Do Not Disturb.", banner.getText().toString());
        list.findViewById(R.id.featurepic).performClick();
        ListView people = (ListView) list.findViewById(R.id.participantlist);
        row(people, "people5h").findViewById(R.id.chatIcon).performClick();
        // Neither the feature tap nor the chat tap started a screen: both are blocked while
        // another participant has do-not-disturb on.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Reuses the same Message object with a new body to switch do-not-disturb off again.
        dnd.setBody("UnSetDND");
        other.sendStanza(dnd);
        waitFor(() -> banner.getVisibility() == View.INVISIBLE);
        // Once the banner is hidden, the feature tap works again and opens the feature grid.
        list.findViewById(R.id.featurepic).performClick();
        next(CFeatureActivity.class).findViewById(R.id.closepic).performClick();
        other.disconnect();
    }

    /**
     * J8's rules: a message arriving on another screen pops up, also from a sender who is not in
     * the participant list, and counts as unread in the chat's user list.
     */
    @Test
    public void messagesArrivingElsewhereShowTheDialogAndCountAsUnread() throws Exception {
        CFeatureActivity features = enter("people5i");
        XMPPTCPConnection known = join("people5i", "people5j");
        // Connects without join, so this client sends no presence and stays out of the participant
        // list.
        XMPPTCPConnection unlisted = connect("people5k");
        waitFor(() -> listed("people5j"));
        say(known, "people5i", "One");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog popup = ShadowDialog.getLatestDialog();
        // The popup shows the sender's name, " : ", then the body.
        assertEquals("people5j : One", text(popup.getWindow().getDecorView(), R.id.txtChatInfo));
        popup.findViewById(R.id.btnOk).performClick();
        // A command from a participant, not from the gateway, is only a message.
        Message reset = new Message("people5i@127.0.0.1", Message.Type.chat);
        reset.setSubject("Command");
        reset.setBody("SessionReset");
        known.sendStanza(reset);
        // Comparing with the earlier popup makes sure this is a new dialog, not the one just
        // dismissed.
        waitFor(() -> ShadowDialog.getLatestDialog() != popup && ShadowDialog.getLatestDialog().isShowing());
        Dialog command = ShadowDialog.getLatestDialog();
        assertEquals("people5j : SessionReset", text(command.getWindow().getDecorView(), R.id.txtChatInfo));
        // A "SessionReset" command from a participant must not log the user out; it only appears
        // as a message.
        assertTrue(main().isLoggedIn());
        command.findViewById(R.id.btnOk).performClick();
        say(unlisted, "people5i", "Two");
        waitFor(() -> ShadowDialog.getLatestDialog() != command && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("people5k : Two", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.txtChatInfo));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();

        // The Chat feature opens the first user available; the other's message stays unread.
        row((AbsListView) features.findViewById(R.id.gridFeature), "Chat").findViewById(R.id.btnFeature).performClick();
        CChatActivity chat = next(CChatActivity.class);
        // The chat opens on people5j, the first user available, even though people5k has sent a
        // message.
        assertEquals("people5j", text(chat, R.id.txt_chat_selected_user_hdr));
        ListView users = (ListView) chat.findViewById(R.id.user_list);
        // people5k's unread count is "1", for "Two"; each new message raises it, as the next steps
        // check.
        assertEquals("1", text(row(users, "people5k"), R.id.countTextNo));
        say(unlisted, "people5i", "Three");
        waitFor(() -> "2".equals(text(row(users, "people5k"), R.id.countTextNo)));
        chat.findViewById(R.id.closepic).performClick();
        known.disconnect();
        unlisted.disconnect();
    }

    /** J8's moderator rule: the chat switch turns chat off and on for the whole room. */
    @Test
    public void moderatorTurnsChatOffAndOn() throws Exception {
        String answer = Host.gateway().loginAnswer;
        Host.gateway().loginAnswer = "14|Windows|2|3|4|1";
        try {
            CFeatureActivity features = enter("people5l");
            XMPPTCPConnection other = join("people5l", "people5m");
            List<Message> got = inbox(other);
            features.findViewById(R.id.headerparticipantpic).performClick();
            CParticipantListActivity list = next(CParticipantListActivity.class);
            CompoundButton chatSwitch = (CompoundButton) list.findViewById(R.id.swtchChat);
            // The chat switch shows only for a moderator, and starts checked because chat is on.
            assertEquals(View.VISIBLE, chatSwitch.getVisibility());
            assertTrue(chatSwitch.isChecked());

            chatSwitch.performClick();
            // Turning chat off clears isChatEnabled and sends every participant a "Command"
            // message with body "ChatDisabled".
            waitFor(() -> !main().isChatEnabled && received(got, "Command", "ChatDisabled"));
            ListView people = (ListView) list.findViewById(R.id.participantlist);
            waitFor(() -> row(people, "people5m") != null);
            row(people, "people5m").findViewById(R.id.chatIcon).performClick();
            // With chat off, the chat icon starts no screen.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

            chatSwitch.performClick();
            // Waits for both the flag and the switch, so chat is back on in the model and in the
            // view.
            waitFor(() -> main().isChatEnabled && chatSwitch.isChecked());
            list.findViewById(R.id.closepic).performClick();
            other.disconnect();
        } finally {
            Host.gateway().loginAnswer = answer;
        }
    }
}
