/*
 * Stand-in for the Dropbox Android SDK's AuthActivity (the sign-in screen), which no registry
 * serves. The sign-in service is a plain stand-in: started by AndroidAuthSession.startAuthentication
 * with the app key, it asks the Dropbox server stand-in for an access token for that key, leaves it
 * in result for AndroidAuthSession.finishAuthentication and finishes. The manifest declares it with
 * the app's db-<app key> scheme, which the app checks for.
 */
package com.dropbox.client2.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.RESTUtility;
import com.dropbox.client2.session.AppKeyPair;

import java.util.Map;

public class AuthActivity extends Activity {

    public static final String EXTRA_CONSUMER_KEY = "CONSUMER_KEY";
    public static final String EXTRA_CONSUMER_SECRET = "CONSUMER_SECRET";
    public static final String EXTRA_ACCESS_TOKEN = "ACCESS_TOKEN";
    public static final String EXTRA_ACCESS_SECRET = "ACCESS_SECRET";
    public static final String EXTRA_UID = "UID";
    private static final String TAG = "AuthActivity";

    /** The last sign-in's answer, taken by AndroidAuthSession.finishAuthentication. */
    static volatile Intent result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final AndroidAuthSession session = new AndroidAuthSession(new AppKeyPair(
                getIntent().getStringExtra(EXTRA_CONSUMER_KEY), getIntent().getStringExtra(EXTRA_CONSUMER_SECRET)),
                AndroidAuthSession.AccessType.DROPBOX);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> token = RESTUtility.parseAsQueryString(RESTUtility.streamRequest(
                            RESTUtility.RequestMethod.POST, session.getAPIServer(), "/oauth/access_token",
                            DropboxAPI.VERSION, null, session).response);
                    result = new Intent().putExtra(EXTRA_ACCESS_TOKEN, token.get("oauth_token"))
                            .putExtra(EXTRA_ACCESS_SECRET, token.get("oauth_token_secret"))
                            .putExtra(EXTRA_UID, token.get("uid"));
                } catch (Exception e) {
                    Log.e(TAG, "Dropbox sign-in failed", e);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        }).start();
    }
}
