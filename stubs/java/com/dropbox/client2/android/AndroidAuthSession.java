/*
 * Stand-in for the Dropbox Android SDK's AndroidAuthSession, which no registry serves: the session
 * of the served Dropbox core client (org.syncloud:dropbox-client), with the members the app calls.
 * Sign-in goes through the AuthActivity stand-in. The core client sends every call to
 * https://<server>:443/1/...; this session names the Dropbox server stand-in as that server and
 * routes its connections to the stand-in's port. The system property dropbox.server (host:port,
 * default 127.0.0.1:9443) says where it runs.
 */
package com.dropbox.client2.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dropbox.client2.session.AbstractSession;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HttpContext;

public class AndroidAuthSession extends AbstractSession {

    private boolean routed;

    public AndroidAuthSession(AppKeyPair appKeyPair, AccessType type) {
        super(appKeyPair, type);
    }

    public AndroidAuthSession(AppKeyPair appKeyPair, AccessType type, AccessTokenPair accessTokenPair) {
        super(appKeyPair, type, accessTokenPair);
    }

    /** Opens the sign-in for this app key; authenticationSuccessful tells when it is done. */
    public void startAuthentication(Context context) {
        Intent intent = new Intent(context, AuthActivity.class)
                .putExtra(AuthActivity.EXTRA_CONSUMER_KEY, getAppKeyPair().key)
                .putExtra(AuthActivity.EXTRA_CONSUMER_SECRET, getAppKeyPair().secret);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        AuthActivity.result = null;
        context.startActivity(intent);
    }

    /** True once the sign-in has handed back an access token. */
    public boolean authenticationSuccessful() {
        Intent result = AuthActivity.result;
        return result != null && result.getStringExtra(AuthActivity.EXTRA_ACCESS_TOKEN) != null
                && result.getStringExtra(AuthActivity.EXTRA_ACCESS_SECRET) != null;
    }

    /** Takes the signed-in user's access token into this session and returns the user id. */
    public String finishAuthentication() throws IllegalStateException {
        if (!authenticationSuccessful()) {
            throw new IllegalStateException("Dropbox sign-in did not complete");
        }
        Intent result = AuthActivity.result;
        AuthActivity.result = null;
        setAccessTokenPair(new AccessTokenPair(result.getStringExtra(AuthActivity.EXTRA_ACCESS_TOKEN),
                result.getStringExtra(AuthActivity.EXTRA_ACCESS_SECRET)));
        return result.getStringExtra(AuthActivity.EXTRA_UID);
    }

    private static String server() {
        return System.getProperty("dropbox.server", "127.0.0.1:9443");
    }

    @Override
    public String getAPIServer() {
        return server().substring(0, server().lastIndexOf(':'));
    }

    @Override
    public String getContentServer() {
        return getAPIServer();
    }

    @Override
    public String getWebServer() {
        return getAPIServer();
    }

    @Override
    public synchronized HttpClient getHttpClient() {
        HttpClient client = super.getHttpClient();
        if (!routed) {
            routed = true;
            ((AbstractHttpClient) client).setRoutePlanner(new HttpRoutePlanner() {
                @Override
                public HttpRoute determineRoute(HttpHost target, HttpRequest request, HttpContext context) {
                    int port = Integer.parseInt(server().substring(server().lastIndexOf(':') + 1));
                    return new HttpRoute(new HttpHost(target.getHostName(), port, target.getSchemeName()), null,
                            "https".equals(target.getSchemeName()));
                }
            });
        }
        return client;
    }
}
