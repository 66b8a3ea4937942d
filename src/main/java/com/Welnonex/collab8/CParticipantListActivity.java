/*
 * Shows the participant roster and the moderator and chat controls, all read from the shared
 * MainClass object. onCreate registers as observer, fills the views once from the current state
 * and then starts a roster reload. update turns notification strings into codes 2030 to 2032
 * posted through hRefresh, and onRefresh re-runs the matching refresh method. Tapping the chat
 * switch only sends a request; the switch is set again from main.isChatEnabled when the next
 * ChatStatus notification arrives.
 */
package com.Welnonex.collab8;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.Adapter.ParticipantListAdapter;
import com.CalraDor.collab8.AppVariables;
import com.CalraDor.collab8.MainClass;

import java.util.Observable;

/**
 * Lists the participants with their presence, and the moderator controls: the moderator button
 * shows main.moderatorInfo, the chat switch (for the moderator) turns chat on or off for the room,
 * and a participant's display icon grants the display (ParticipantListAdapter). The list follows
 * main.ListOfParticipants, which presences fill.
 */
public class CParticipantListActivity extends BaseActivity {

    private ParticipantListAdapter participantListAdapter;
    private Button btnModerator;
    private CompoundButton swtchChat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_cparticipant_list);
        main = MainClass.getMainObj();
        main.currentContext = this;
        main.chkcurrentActivity = this;
        main.addObserver(this);
        main.registerPacketListener();
        setDetecting(true);
        setHeader();
        // The adapter is given main.ListOfParticipants, and code 2030 redraws it after a
        // LISTUPDATE notification.
        participantListAdapter = new ParticipantListAdapter(this, main.ListOfParticipants);
        ((ListView) findViewById(R.id.participantlist)).setAdapter(participantListAdapter);
        btnModerator = (Button) findViewById(R.id.btnModerator);
        swtchChat = (CompoundButton) findViewById(R.id.swtchChat);
        swtchChat.setOnClickListener(this);
        // These show the state as it is now, before the reload below brings fresh values.
        updateModerator();
        updateChatSwitch();
        // Reloads the roster; when done it tells this screen UpdateModerator and ChatStatus.
        main.new AsyncPreloadRoster().execute();
    }

    /**
     * The button is shown only in moderation mode; for another moderator it reads "name Is
     * Moderator".
     */
    private void updateModerator() {
        MainClass.ModeratorInfo info = main.moderatorInfo;
        if (info.getModeratorButton() == MainClass.EModeratorButton.Null) {
            btnModerator.setVisibility(View.GONE);
        } else {
            btnModerator.setVisibility(View.VISIBLE);
            // The two parts are joined by a space and trimmed, so a part that prints as nothing
            // leaves no stray space at either end.
            btnModerator.setText((info.getCurrentModerator() + " " + info.getModeratorButton()).trim());
        }
    }

    /**
     * Only the moderator (PRESENTATION_ADMIN) gets the switch; it shows whether chat is enabled.
     */
    private void updateChatSwitch() {
        swtchChat.setVisibility(main.appVariable.userType == AppVariables.UserType.PRESENTATION_ADMIN
                ? View.VISIBLE : View.GONE);
        // The checked state comes from main.isChatEnabled, not from the user's last tap.
        swtchChat.setChecked(main.isChatEnabled);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.swtchChat) {
            // The gateway passes the command to the room; isChatEnabled follows its answer.
            if (swtchChat.isChecked()) {
                main.enableChat();
            } else {
                main.disableChat();
            }
        } else {
            super.onClick(view);
        }
    }

    @Override
    protected void onRefresh(int what) {
        switch (what) {
            case 2030:
                participantListAdapter.notifyDataSetChanged();
                break;
            case 2031:
                updateModerator();
                break;
            case 2032:
                updateChatSwitch();
                break;
            default:
                break;
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data.equals("LISTUPDATE")) {
            hRefresh.sendEmptyMessage(2030);
        } else if (data.equals("UpdateModerator")) {
            hRefresh.sendEmptyMessage(2031);
        } else if (data.equals("ChatStatus") || data.equals("ChatStatusButton")) {
            hRefresh.sendEmptyMessage(2032);
        }
    }
}
