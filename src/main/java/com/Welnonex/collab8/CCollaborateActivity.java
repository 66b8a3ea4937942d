/*
 * Turns touches and typing into TCPMessages packets sent through main.mouseController, which this
 * screen shares with MainClass. onCreate gives the controller the pad view, wires the pad, the key
 * toggles and the text field, then starts the TCP login behind a busy dialog; onDestroy logs out.
 * moveTo reads the controller's serverBounds and mousePadDimension on every move.
 */
package com.Welnonex.collab8;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Showdial;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.garsato.mouse.socket.client.CCollaborateCustomView;
import com.garsato.mouse.socket.client.MouseController;
import com.garsato.mouse.socket.client.TCPMessages;

/**
 * Drives the gateway's mouse and keyboard over MouseController's connection; the whiteboard opens
 * here too. A touch on the pad moves the gateway's pointer to the matching point of its display, a
 * tap clicks, a double tap double-clicks and a long press right-clicks. Keys typed in the field go
 * as key down and up packets, and the Alt, Ctrl, Tab and Esc toggles hold their key down while on.
 * Leaving the screen logs out of the connection.
 */
public class CCollaborateActivity extends BaseActivity {

    private MouseController mouseController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_collaborate);
        main = MainClass.getMainObj();
        main.currentContext = this;
        main.chkcurrentActivity = this;
        main.addObserver(this);
        main.registerPacketListener();
        setDetecting(true);
        setHeader();

        mouseController = main.mouseController;
        LinearLayout pad = (LinearLayout) findViewById(R.id.llMousepad);
        // The pad view is handed to the controller before any touch can reach moveTo.
        mouseController.setMousePadView(pad);
        // The platform's GestureDetector tells tap, double tap and long press apart;
        // onSingleTapConfirmed waits until a double tap is ruled out, so a single click is never
        // sent ahead of a double click.
        final GestureDetector gestures = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                mouseController.sendTCPMessage(new TCPMessages().sendMouseTap());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                mouseController.sendTCPMessage(new TCPMessages().sendMouseDoubleTap());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                mouseController.sendTCPMessage(new TCPMessages().sendMouseRight());
            }
        });
        pad.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Every down and move event sends a pointer move, so the gateway's pointer follows
                // the finger; up events send no move.
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    moveTo(event.getX(), event.getY());
                }
                // Each event also goes to the detector, so a tap first moves the pointer to the
                // touched point and then clicks there.
                gestures.onTouchEvent(event);
                // Returning true claims the gesture; without it the pad would get no move or up
                // events after the down.
                return true;
            }
        });

        holdKey(R.id.tglAlt, MouseController.Collaboration_Keycode_ALT);
        holdKey(R.id.tglCtrl, MouseController.Collaboration_Keycode_CTRL);
        holdKey(R.id.tglTab, MouseController.Collaboration_Keycode_TAB);
        holdKey(R.id.tglEsc, MouseController.Collaboration_Keycode_ESC);
        // The field's input connection hands typed text to the view as key events.
        ((CCollaborateCustomView) findViewById(R.id.editText)).setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Text committed at once, such as from a soft keyboard, arrives as one
                // ACTION_MULTIPLE event with its characters; each character is sent as its own
                // down and up pair.
                if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
                    if (event.getCharacters() != null) {
                        for (char character : event.getCharacters().toCharArray()) {
                            sendKey(keyCode, character, true);
                            sendKey(keyCode, character, false);
                        }
                    }
                } else {
                    // Other events send down for ACTION_DOWN and up for every other action, with
                    // the event's unicode character used to look up the code.
                    sendKey(keyCode, event.getUnicodeChar(), event.getAction() == KeyEvent.ACTION_DOWN);
                }
                // Returning false leaves the event to the view's own handling as well.
                return false;
            }
        });

        // The dialog is shown and handed to the controller before loginTCPClient starts, which
        // connects to the same location address the chat uses.
        Showdial busy = new Showdial(this, 0);
        busy.setMessage(CollabUtility.getResourceString(this, R.string.CCOLLABORATE_PLEASE_WAIT_WHILE_CONNECT));
        mouseController.setBsyDialog(busy);
        busy.show();
        mouseController.loginTCPClient(main.appVariable.mstrLocationIp);
    }

    /**
     * Moves the gateway's pointer to the point of its display that matches (x, y) on the pad.
     */
    private void moveTo(float x, float y) {
        // moveTo example: the pad point is scaled to the size of the gateway's area, width right
        // minus left and height bottom minus top.
        MouseController.ServerBounds bounds = mouseController.serverBounds;
        MouseController.Dimension point = mouseController.getScaledDimension(mouseController.new Dimension(x, y),
                mouseController.mousePadDimension,
                mouseController.new Dimension(bounds.getRight() - bounds.getLeft(), bounds.getBottom() - bounds.getTop()));
        // The scaled point is relative to the area, so the area's left and top are added; with
        // left 100 and top 50, a scaled (200, 80) goes out as (300, 130).
        point.x += bounds.getLeft();
        point.y += bounds.getTop();
        mouseController.sendTCPMessage(new TCPMessages().sendMouseMove(point));
    }

    /**
     * The toggle holds its key down on the gateway while it is on.
     */
    private void holdKey(int toggleId, final int keyCode) {
        ((ToggleButton) findViewById(toggleId)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // Codes go as strings, like KEY_MAP's values.
                String code = String.valueOf(keyCode);
                mouseController.sendTCPMessage(isChecked ? new TCPMessages().sendKeyPressDown(code)
                        : new TCPMessages().sendKeyPressUp(code));
            }
        });
    }

    /**
     * Sends a key down or up with the gateway's code for the key; keys it has no code for are not
     * sent. A capital letter goes as shift with its letter, the way KEY_MAP writes shifted symbols.
     */
    private void sendKey(int keyCode, int character, boolean down) {
        String code = MouseController.KEY_MAP.get(character);
        // Checks run in order: delete and space win over any map entry, and the capital-letter
        // fallback is tried only when the character has no entry of its own. For 'A' with no entry
        // and 'a' mapped to a code c, the code sent is -1002| followed by c.
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            code = String.valueOf(MouseController.Collaboration_Keycode_Del);
        } else if (character == ' ') {
            code = String.valueOf(MouseController.Collaboration_Keycode_Space);
        } else if (code == null && Character.isUpperCase(character)
                && MouseController.KEY_MAP.containsKey(Character.toLowerCase(character))) {
            code = "-1002|" + MouseController.KEY_MAP.get(Character.toLowerCase(character));
        }
        // A character with no code is dropped for both the down and the up.
        if (code != null) {
            mouseController.sendTCPMessage(down ? new TCPMessages().sendKeyPressDown(code)
                    : new TCPMessages().sendKeyPressUp(code));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super runs first, then main.setFeatureView chooses the screen that follows.
        main.setFeatureView(this);
    }

    @Override
    protected void onDestroy() {
        // Logging out before super.onDestroy ends the TCP session whenever the screen goes, not
        // only on back.
        mouseController.logoutTCPClient();
        super.onDestroy();
    }
}
