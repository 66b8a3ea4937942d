package com.Welnonex.collab8;

import android.content.Intent;

import com.garsato.nfc.NfcDetectorActivity;

/**
 * Base of every in-session screen. Gateway tags only mean something on the login screen, so a tag
 * read during a session is passed over.
 */
public abstract class BaseActivity extends NfcDetectorActivity {

    @Override
    protected void nfcIntentDetected(Intent intent, String action) {
    }
}
