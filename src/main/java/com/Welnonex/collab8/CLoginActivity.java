package com.Welnonex.collab8;

import android.content.Intent;

import com.garsato.nfc.NfcDetectorActivity;

/**
 * The launcher: logs in to the gateway.
 */
public class CLoginActivity extends NfcDetectorActivity {

    /**
     * Told when the user picks a gateway beacon.
     */
    public interface BleConnectListener {
        void onBleSelected();
    }

    @Override
    protected void nfcIntentDetected(Intent intent, String action) {
    }
}
