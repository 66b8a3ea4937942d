/*
 * Base activity that listens for NFC tags while it is in front and hands each discovered tag
 * intent to a subclass through nfcIntentDetected. When the device has an NFC adapter, onCreate
 * sets up the adapter, a mutable single-top PendingIntent and the dispatch filters. onResume,
 * onPause and onNewIntent then turn foreground dispatch on and off, and intentProcessed and
 * entryMode make sure each delivered intent is processed once. Static flags shared by every
 * subclass track back presses and window focus. onStop uses them to mark the app as backgrounded,
 * and possibly show a notification through CollabUtility, only when focus was lost for a reason
 * other than a back press.
 */
package com.garsato.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.Log;

import com.Welnonex.collab8.CLoginActivity;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Utils.CollabUtility;

import java.nio.charset.Charset;
import java.util.Arrays;

public abstract class NfcDetectorActivity extends Activity {

    private static final String TAG = NfcDetectorActivity.class.getName();
    /**
     * Action and extra for the adapter state broadcast; the extra carries one of the four state
     * codes below.
     */
    public final static String ACTION_ADAPTER_STATE_CHANGED = "android.nfc.action.ADAPTER_STATE_CHANGED";
    public final static String EXTRA_ADAPTER_STATE = "android.nfc.extra.ADAPTER_STATE";
    /**
     * These values equal NfcAdapter's STATE_OFF, STATE_TURNING_ON, STATE_ON and STATE_TURNING_OFF;
     * only OFF and ON are acted on, in the receiver built by initializeNfc.
     */
    public final static int STATE_OFF = 1;
    public final static int STATE_ON = 3;
    public final static int STATE_TURNING_OFF = 4;
    public final static int STATE_TURNING_ON = 2;
    /**
     * Filtered alongside the three discovery actions, but processIntent only logs it.
     */
    private final static String ACTION_TAG_LEFT_FIELD = "android.nfc.action.TAG_LOST";
    private static final String ACTION_NFC_SETTINGS = "android.settings.NFC_SETTINGS";
    /**
     * Shared by every instance; it matches only adapter state broadcasts and is used when
     * startDetectingNfcStateChanges registers the receiver.
     */
    private static IntentFilter nfcStateChangeIntentFilter = new IntentFilter(ACTION_ADAPTER_STATE_CHANGED);
    /**
     * Static, so one value spans all activities built on this class; set in onStop when the window
     * had no focus.
     */
    public static boolean isAppWentToBg = false;
    /**
     * Follows the window focus through onWindowFocusChanged, except right after a back press, when
     * it is forced back to true.
     */
    public static boolean isWindowFocused = false;
    /**
     * Set by a back press in any activity except CLoginActivity, and cleared at the next focus
     * loss.
     */
    public static boolean isBackPressed = false;
    MainClass mainClass;
    /**
     * Stays null when the device lacks NFC or onNfcFeatureFound is overridden without calling
     * initializeNfc; enableForeground and disableForeground assume it is set.
     */
    protected NfcAdapter nfcAdapter;
    protected PendingIntent nfcPendingIntent;
    protected IntentFilter[] writeTagFilters;
    protected BroadcastReceiver nfcStateChangeBroadcastReceiver;
    /**
     * True while foreground dispatch is on, so enableForeground and disableForeground can be
     * called repeatedly without repeating the adapter call.
     */
    protected boolean foreground = false;
    /**
     * True once the current getIntent() value has gone to processIntent; onNewIntent clears it so
     * the next resume handles the new intent.
     */
    protected boolean intentProcessed = false;
    /**
     * Dispatch is turned back on after a new intent or after NFC is switched on only while this is
     * set.
     */
    protected boolean detecting = false;
    EntryMode entryMode = EntryMode.Invalid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        entryMode = EntryMode.Oncreate;
        // Both checks must pass, so initializeNfc runs only when an adapter actually exists.
        if ((getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)) && (NfcAdapter.getDefaultAdapter(this) != null)) {
            Log.d(TAG, "NFC feature found");
            onNfcFeatureFound();
        }
        mainClass = MainClass.getMainObj();
        // Without a current context in MainClass nothing below runs, and the launch intent is left
        // for onResume, where intentProcessed is still false.
        if (mainClass.currentContext != null) {
            if (nfcAdapter != null) {
                boolean enabled = nfcAdapter.isEnabled();
                if (enabled) {
                    if (detecting) {
                        enableForeground();
                    }
                }
            }
            if (!intentProcessed) {
                intentProcessed = true;
                processIntent();
            }
        }
    }

    private void applicationWillEnterForeground() {

        if (isAppWentToBg) {
            isAppWentToBg = false;
            // app is coming in foreGround;
        }
    }

    @Override
    protected void onStop() {

        super.onStop();
        if (!mainClass.isOutOfContext) {
            applicationdidenterbackground();
        }
    }

    private void applicationdidenterbackground() {

        // An activity that stops while its window still counts as focused, including the forced
        // true after a back press, is not treated as the app leaving the foreground.
        if (!isWindowFocused) {
            isAppWentToBg = true;
            // The notification needs mainClass.mbDisplayMe true, chkDisplayWaitingStatus false and
            // a context, which is cast to Activity and so must be one.
            if (mainClass.mbDisplayMe && !mainClass.chkDisplayWaitingStatus && (mainClass.currentContext != null)) {

                CollabUtility.displayMeNotification(mainClass.currentContext, (Activity) mainClass.currentContext);

            }
        }
    }

    @Override
    public void onBackPressed() {


        // Back presses on the login screen are not recorded, so leaving it goes through the normal
        // focus check in onStop.
        if (!(this instanceof CLoginActivity)) {

            isBackPressed = true;

        }
        super.onBackPressed();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {


        isWindowFocused = hasFocus;
        // A focus loss caused by a back press is consumed here: the flag is reset and the window
        // still counts as focused, so the onStop that follows does not mark the app as
        // backgrounded.
        if (isBackPressed && !hasFocus) {

            isBackPressed = false;
            isWindowFocused = true;
        }
        super.onWindowFocusChanged(hasFocus);

    }


    private boolean hasMifareClassic() {
        return getPackageManager().hasSystemFeature("com.nxp.mifare");
    }

    /**
     * Hook run from onCreate only when an NFC adapter exists; an override that skips initializeNfc
     * leaves the adapter, pending intent and receiver null.
     */
    protected void onNfcFeatureFound() {
        initializeNfc();
    }

    protected void initializeNfc() {
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // SINGLE_TOP makes a tag seen while this activity is on top arrive through onNewIntent on
        // the same instance; FLAG_MUTABLE lets the system add the tag extras.
        nfcPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE);
        IntentFilter tagDetected = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
        IntentFilter ndefDetected = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        IntentFilter techDetected = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
        IntentFilter tagLost = new IntentFilter(ACTION_TAG_LEFT_FIELD);
        writeTagFilters = new IntentFilter[]{ndefDetected, tagDetected, techDetected, tagLost};

        nfcStateChangeBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra yields -1, which matches no state, so such broadcasts are
                // ignored.
                final int state = intent.getIntExtra(EXTRA_ADAPTER_STATE, -1);
                if (state == STATE_OFF || state == STATE_ON) {
                    // The dispatch change is posted to the UI thread, where the adapter requires
                    // enableForegroundDispatch to be called.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only STATE_ON has an effect, resuming dispatch if the subclass is
                            // detecting; STATE_OFF reaches here but does nothing.
                            if (state == STATE_ON) {
                                if (detecting) {
                                    enableForeground();
                                }
                            }
                        }
                    });
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        mainClass = MainClass.getMainObj();
        // Only a resume that follows onNewIntent re-enables dispatch; a plain resume after onPause
        // does not turn it back on in this method.
        if (entryMode.equals(EntryMode.OnNewIntent)) {
            intentProcessed = false;
            // The new intent is handled once; later resumes do not take its tag again.
            entryMode = EntryMode.Oncreate;
            if (nfcAdapter != null) {
                boolean enabled = nfcAdapter.isEnabled();
                if (enabled) {
                    if (detecting) {
                        enableForeground();
                    }
                }
            }
        }
        // The first resume after onCreate or onNewIntent processes the intent; later resumes skip
        // it until a new one arrives.
        if (!intentProcessed) {
            intentProcessed = true;
            processIntent();
        }
    }

    /**
     * Registers the receiver built in initializeNfc; pair with stopDetectingNfcStateChanges.
     */
    public void startDetectingNfcStateChanges() {
        registerReceiver(nfcStateChangeBroadcastReceiver, nfcStateChangeIntentFilter);
    }

    public void stopDetectingNfcStateChanges() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; catching it lets this run twice or without a prior start.
        try {
            unregisterReceiver(nfcStateChangeBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Foreground dispatch must be off before the activity leaves the foreground; clearing the
        // foreground flag lets a later enableForeground take effect again.
        if (nfcAdapter != null) {
            disableForeground();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // The new intent replaces getIntent() but is processed in onResume, which runs after
        // onNewIntent.
        intentProcessed = false;
        setIntent(intent);
        entryMode = EntryMode.OnNewIntent;
    }

    protected void enableForeground() {
        if (!foreground) {
            // The filters and pending intent come from initializeNfc, which must have run first;
            // tech lists are null.
            nfcAdapter.enableForegroundDispatch(this, nfcPendingIntent, writeTagFilters, null);
            foreground = true;
        }
    }

    protected void startDetecting() {
        // Calling again while already detecting does nothing, even if onPause has since switched
        // dispatch off.
        if (!detecting) {
            enableForeground();
            detecting = true;
        }
    }

    protected void stopDetecting() {
        if (detecting) {
            disableForeground();
            detecting = false;
        }
    }

    protected void disableForeground() {
        if (foreground) {
            nfcAdapter.disableForegroundDispatch(this);
            foreground = false;
        }

    }

    public void processIntent() {
        Intent intent = getIntent();
        // Each of the three discovery actions sets mainClass.nfcLoginTagEnable and passes the
        // intent with its action to the subclass; a tag lost intent or any other action is only
        // logged.
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {

            Log.d(TAG, "Process NDEF discovered action");

            mainClass.nfcLoginTagEnable = true;
            nfcIntentDetected(intent, NfcAdapter.ACTION_NDEF_DISCOVERED);
        } else if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {

            Log.d(TAG, "Process TAG discovered action");

            mainClass.nfcLoginTagEnable = true;
            nfcIntentDetected(intent, NfcAdapter.ACTION_TAG_DISCOVERED);
        } else if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())) {

            Log.d(TAG, "Process TECH discovered action");

            mainClass.nfcLoginTagEnable = true;
            nfcIntentDetected(intent, NfcAdapter.ACTION_TECH_DISCOVERED);
        } else if (ACTION_TAG_LEFT_FIELD.equals(intent.getAction())) {

            Log.d(TAG, "Process tag lost action");

        } else {
            Log.d(TAG, "Ignore action " + intent.getAction());
        }
    }

    protected void startNfcSettingsActivity() {
        // The NFC settings action exists from API 16; older systems fall back to the wireless
        // settings screen.
        if (Build.VERSION.SDK_INT >= 16) {
            startActivity(new Intent(ACTION_NFC_SETTINGS));
        } else {
            startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        }
    }

    public boolean isDetecting() {
        return detecting;
    }

    /**
     * Changes only the flag; unlike startDetecting and stopDetecting, it does not touch foreground
     * dispatch.
     */
    public void setDetecting(boolean detecting) {
        this.detecting = detecting;
    }

    /**
     * Called from processIntent with the intent and the discovery action that matched, after
     * nfcLoginTagEnable is set.
     */
    protected abstract void nfcIntentDetected(Intent intent, String action);

    /**
     * The gateway address a tag holds: the text of the first NDEF text record in the intent, or null.
     */
    protected static String readTagText(Intent intent) {
        // Each element is cast to NdefMessage; records with another TNF or a non-text type are
        // skipped, and the first text record ends the search.
        Parcelable[] messages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        if (messages == null) {
            return null;
        }
        for (Parcelable message : messages) {
            for (NdefRecord record : ((NdefMessage) message).getRecords()) {
                if (record.getTnf() == NdefRecord.TNF_WELL_KNOWN && Arrays.equals(record.getType(), NdefRecord.RTD_TEXT)) {
                    // Status byte: bit 7 is the encoding, bits 0-5 the length of the language code.
                    byte[] payload = record.getPayload();
                    // For a 7-byte payload with status 0x02, two language bytes and four text
                    // bytes, languageLength is 2, UTF-8 is chosen and the text is read from offset
                    // 3 for 4 bytes, then trimmed; bit 6 is ignored.
                    int languageLength = payload[0] & 0x3F;
                    Charset charset = Charset.forName((payload[0] & 0x80) == 0 ? "UTF-8" : "UTF-16");
                    return new String(payload, 1 + languageLength, payload.length - 1 - languageLength, charset).trim();
                }
            }
        }
        return null;
    }

    /**
     * Invalid until onCreate sets Oncreate; onNewIntent sets OnNewIntent, and the next onResume
     * sets it back to Oncreate.
     */
    public enum EntryMode {
        Oncreate,
        OnNewIntent,
        Invalid
    }
}
