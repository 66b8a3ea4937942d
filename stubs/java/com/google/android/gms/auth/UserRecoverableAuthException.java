/*
 * Stand-in for Google Play services' UserRecoverableAuthException, which no registry serves: a
 * sign-in the user can complete on the screen its intent opens. google-api-client-android's
 * GoogleAccountCredential catches it and reads the intent.
 */
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {

    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent == null ? null : new Intent(intent);
    }
}
