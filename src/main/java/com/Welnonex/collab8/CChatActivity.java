/*
 * Shows and sends one-to-one chat through the shared MainClass object. onCreate makes this screen
 * main's current context and observer, and binds both lists straight to main's lists, so a
 * notifyDataSetChanged shows whatever main has changed in them. Notifications reach update, which
 * turns each known one into a code for hRefresh; onRefresh then redraws the header, the lists or
 * the send controls for that code. sendMessage writes into the same main.senderMessage list the
 * chat adapter holds.
 */
package com.Welnonex.collab8;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.Adapter.ChatListAdapter;
import com.Adapter.UserListAdapter;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.PojoGetChatData;
import com.database.Mydb;

import org.jivesoftware.smack.packet.Message;

import java.util.Observable;

/**
 * Chat with one participant: the users chatted with and their unread counts (main.listOfChatUser,
 * main.listOfChatCount), today's messages with the selected user (main.senderMessage, which
 * getChatMessage fills before this screen opens), and a text field to send. Sent messages are kept
 * in Mydb as received ones are.
 */
public class CChatActivity extends BaseActivity {

    private UserListAdapter userListAdapter;
    private ChatListAdapter chatListAdapter;
    private TextView tvSelectedUser;
    private EditText etMessage;
    private Button btnSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_cchat);
        main = MainClass.getMainObj();
        main.currentContext = this;
        main.chkcurrentActivity = this;
        // Registering as observer is what lets update hear of new messages, header changes and
        // chat status; without it the lists would keep only what was there when the screen opened.
        main.addObserver(this);
        main.registerPacketListener();
        setDetecting(true);
        setHeader();
        tvSelectedUser = (TextView) findViewById(R.id.txt_chat_selected_user_hdr);
        etMessage = (EditText) findViewById(R.id.textSend);
        btnSend = (Button) findViewById(R.id.send);
        btnSend.setOnClickListener(this);
        userListAdapter = new UserListAdapter(this, main.listOfChatUser, main.listOfChatCount);
        // Highlights the row of the user chosen earlier, kept in main.chatSelectedPosition.
        userListAdapter.setSelectedPosition(main.chatSelectedPosition);
        ((ListView) findViewById(R.id.user_list)).setAdapter(userListAdapter);
        chatListAdapter = new ChatListAdapter(this, main.senderMessage);
        ((ListView) findViewById(R.id.chat_list)).setAdapter(chatListAdapter);
        tvSelectedUser.setText(main.chatSelectedUser);
        // Sets the send controls from main.isChatEnabled at once rather than waiting for a
        // ChatStatus notification.
        updateChatStatus();
    }

    /**
     * Sends the typed text to the selected user and keeps it, as read, in Mydb and the message
     * list.
     */
    private void sendMessage() {
        String text = etMessage.getText().toString().trim();
        // Trimming means a message of only spaces or line breaks is dropped: nothing is sent,
        // stored or cleared.
        if (text.length() == 0) {
            return;
        }
        String to = main.chatSelectedUser + "@" + main.appVariable.mstrLocationIp;
        Message message = new Message(to, Message.Type.chat);
        message.setBody(text);
        main.login.sendMessage(message);
        // The record carries local date and time and this connection's own user as sender, so it
        // sits in the list beside received messages.
        PojoGetChatData chat = new PojoGetChatData(main.getCurrentDate(), main.getCurrentTime(),
                main.login.connection.getUser(), to, text, "0");
        new Mydb(this).addUserData(chat);
        // Adding to main.senderMessage, the list the adapter holds, and notifying the adapter
        // shows the new line without reloading.
        main.senderMessage.add(chat);
        chatListAdapter.notifyDataSetChanged();
        etMessage.setText("");
    }

    /**
     * While the moderator has chat disabled, nothing can be sent.
     */
    private void updateChatStatus() {
        etMessage.setEnabled(main.isChatEnabled);
        btnSend.setEnabled(main.isChatEnabled);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.send) {
            sendMessage();
        } else {
            super.onClick(view);
        }
    }

    @Override
    protected void onRefresh(int what) {
        switch (what) {
            // Sent by update for list or message changes; the header is set again too, since the
            // selected user may have changed with the list.
            case 2040:
                tvSelectedUser.setText(main.chatSelectedUser);
                userListAdapter.notifyDataSetChanged();
                chatListAdapter.notifyDataSetChanged();
                break;
            case 2041:
                tvSelectedUser.setText(main.chatSelectedUser);
                break;
            case 2042:
                updateChatStatus();
                break;
            default:
                break;
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        // Three notifications share one code because each means the user list or the messages
        // changed, and all of them redraw both lists and the header.
        if (data.equals("CHATLISTUPDATE") || data.equals("CHATLISTUPDATEFORCHAT") || data.equals("UpdateMessage")) {
            hRefresh.sendEmptyMessage(2040);
        } else if (data.equals("UpdateHeaderName")) {
            hRefresh.sendEmptyMessage(2041);
        } else if (data.equals("WAITINGIMAGEDISPLAY")) {
            hRefresh.sendEmptyMessage(1006);
        } else if (data.equals("ChatStatus")) {
            hRefresh.sendEmptyMessage(2042);
        }
    }
}
