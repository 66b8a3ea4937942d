/*
 * Stand-in for Google Play services' sign-in service (GoogleAuthUtil), which no registry serves: the
 * members google-api-client-android's GoogleAccountCredential calls. A Google account on the device
 * gets an access token for a scope from the token service of the Google Drive stand-in
 * (stubs/googledrive), at the root URL the system property googledrive.root names (default
 * https://127.0.0.1:9444/); the token is kept until cleared, as Play services keeps it. Consent is
 * taken as given.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class GoogleAuthUtil {

    private static final Map<String, String> tokens = new ConcurrentHashMap<String, String>();

    private GoogleAuthUtil() {
    }

    /** The account's token for scope; the account must be a Google account on the device. */
    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        // Unlike Play services' getToken, which throws IllegalStateException when called on the
        // main thread, this stub makes no thread check. The network call in issue still runs on
        // whatever thread calls it.
        boolean onDevice = false;
        for (Account account : AccountManager.get(context).getAccountsByType("com.google")) {
            onDevice |= account.name.equals(accountName);
        }
        if (!onDevice) {
            throw new GoogleAuthException("BadUsername");
        }
        String key = accountName + " " + scope;
        String token = tokens.get(key);
        if (token == null) {
            token = issue(accountName, scope);
            tokens.put(key, token);
        }
        return token;
    }

    /** Forgets a token, so the next getToken asks for a new one. */
    public static void clearToken(Context context, String token) {
        tokens.values().remove(token);
    }

    private static String issue(String accountName, String scope) throws IOException, GoogleAuthException {
        URL url = new URL(System.getProperty("googledrive.root", "https://127.0.0.1:9444/") + "token");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("account=" + URLEncoder.encode(accountName, "UTF-8") + "&scope=" + URLEncoder.encode(scope, "UTF-8"))
                    .getBytes(StandardCharsets.UTF_8));
        }
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new GoogleAuthException("ServiceUnavailable " + connection.getResponseCode());
        }
        ByteArrayOutputStream token = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[256];
            for (int n; (n = in.read(buffer)) > 0; ) {
                token.write(buffer, 0, n);
            }
        }
        return token.toString("UTF-8").trim();
    }
}
