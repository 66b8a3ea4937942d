/*
 * Prepares the JVM for tests that talk TLS to a locally running gateway. install points the JVM's
 * default trust store at stubs/gateway/trust.p12, registers a provider answering to the name
 * AndroidOpenSSL, and sets a host name check for HttpsURLConnection. gateway() calls install
 * first, then keeps one GatewayAgent running per JVM, shared through a system property because
 * each Robolectric sandbox loads its own copy of this class and so has its own static field. The
 * provider's SSLContext services hand out Context objects, each wrapping a SunJSSE SSLContext of
 * the same protocol and forwarding every call to it.
 */
package com.Welnonex.collab8;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLContextSpi;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import gateway.GatewayAgent;

/**
 * The host's part of a run under Robolectric: the TLS provider that Android calls AndroidOpenSSL
 * (here the JVM's own TLS under that name), trust in the gateway stand-in's certificate, Android's
 * host name check, and the
 * gateway stand-in itself, one at a time per JVM against the Prosody that .ci/run or README starts.
 */
public class Host {

    /**
     * This sandbox's agent, compared by identity with the system property to tell whether it is
     * still the one holding the ports.
     */
    private static GatewayAgent gateway;
    /** System property holding the JVM's running agent, whichever sandbox started it. */
    private static final String RUNNING = "collab8.gateway.agent";

    /**
     * Synchronized on this sandbox's copy of the class, which orders callers only within one
     * sandbox; the system property is what the sandboxes share.
     */
    public static synchronized GatewayAgent gateway() {
        // Runs on every call, so trust settings and the provider are in place even when the agent
        // is reused; the provider is added only if absent, and the properties and verifier are
        // simply set again.
        install();
        Object running = System.getProperties().get(RUNNING);
        // Starts a new agent when this sandbox has none or the JVM's running one is another
        // sandbox's; for example, sandbox A started agent a, then sandbox B sees its field null
        // and the property holding a, stops a and starts its own.
        if (gateway == null || running != gateway) {
            // A test class with other Robolectric settings (e.g. native graphics) runs in its own
            // sandbox with its own copy of this class; the agent another sandbox started holds
            // the ports, so it stops first.
            if (running != null) {
                try {
                    // Reflection, because the object was loaded by the other sandbox's class
                    // loader and cannot be cast to this sandbox's GatewayAgent.
                    running.getClass().getMethod("stop").invoke(running);
                } catch (Exception e) {
                    throw new IllegalStateException("The other sandbox's gateway stand-in did not stop", e);
                }
            }
            try {
                // start returns the agent itself, and the directory is resolved against the
                // working directory.
                gateway = new GatewayAgent().start(new File("stubs/gateway"));
                // Published after start succeeds, for the next sandbox to find and stop.
                System.getProperties().put(RUNNING, gateway);
            } catch (Exception e) {
                throw new IllegalStateException("The gateway stand-in could not start; is Prosody running? "
                        + "prosody --config stubs/gateway/prosody.cfg.lua", e);
            }
        }
        return gateway;
    }

    /** A mail app on the device, which the code's share by mail looks for. */
    public static void installMailApp() {
        // The shadow package manager will answer an ACTION_SEND query of type text/plain with this
        // one activity; both action and type must match what the app asks for.
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.google.android.gm";
        mail.activityInfo.name = "com.google.android.gm.ComposeActivity";
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);
    }

    public static void install() {
        // Set before any trust manager is built from them, since Context.engineInit reads the
        // store named here.
        System.setProperty("javax.net.ssl.trustStore", new File("stubs/gateway/trust.p12").getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", "collab8");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        // Checked by name so repeated calls register the provider only once; addProvider puts it
        // last in preference order, so it serves only lookups that name it.
        if (Security.getProvider("AndroidOpenSSL") == null) {
            Security.addProvider(new AndroidOpenSSL());
        }
        // Android's default host name check: the name must be one of the certificate's subject
        // alternative names.
        HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> {
            try {
                // Only the leaf certificate, first in the peer chain, is checked.
                X509Certificate certificate = (X509Certificate) session.getPeerCertificates()[0];
                for (List<?> name : certificate.getSubjectAlternativeNames()) {
                    if (host.equalsIgnoreCase(String.valueOf(name.get(1)))) {
                        return true;
                    }
                }
            } catch (Exception e) {
                // Any failure, such as an unverified peer or a missing name list, rejects the
                // host.
                return false;
            }
            return false;
        });
    }

    /** Android's TLS provider name over the JVM's TLS, each context the protocol version it names. */
    public static class AndroidOpenSSL extends Provider {
        public AndroidOpenSSL() {
            // The name must be exactly AndroidOpenSSL for getInstance calls that ask for that
            // provider.
            super("AndroidOpenSSL", "1.0", "JVM TLS under Android's provider name");
            for (String protocol : new String[] {"TLSv1", "TLSv1.2"}) {
                // Each service captures its own protocol, so SSLContext.getInstance("TLSv1.2",
                // "AndroidOpenSSL") yields a Context for TLSv1.2; the constructor parameter is
                // ignored.
                putService(new Service(this, "SSLContext", protocol, Context.class.getName(), null, null) {
                    @Override
                    public Object newInstance(Object parameter) {
                        return new Context(protocol);
                    }
                });
            }
        }
    }

    /**
     * Forwards every SPI call to a SunJSSE SSLContext of the named protocol; only engineInit adds
     * behaviour.
     */
    public static class Context extends SSLContextSpi {
        private final SSLContext tls;

        public Context(String protocol) {
            try {
                // Asks SunJSSE by name, so the lookup never comes back into this provider.
                tls = SSLContext.getInstance(protocol, "SunJSSE");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        protected void engineInit(KeyManager[] km, TrustManager[] tm, SecureRandom random) throws KeyManagementException {
            // With no trust managers given, PKIX ones are built here from the JVM's default store,
            // which install points at the gateway's trust file.
            if (tm == null) {
                // The JVM's own trust managers, which read javax.net.ssl.trustStore.
                try {
                    TrustManagerFactory factory = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
                    // A null KeyStore makes the factory load the store named by
                    // javax.net.ssl.trustStore and its type and password properties.
                    factory.init((KeyStore) null);
                    tm = factory.getTrustManagers();
                } catch (Exception e) {
                    throw new KeyManagementException(e);
                }
            }
            // Key managers and the random source pass through unchanged.
            tls.init(km, tm, random);
        }

        @Override
        protected SSLSocketFactory engineGetSocketFactory() {
            return tls.getSocketFactory();
        }

        @Override
        protected SSLServerSocketFactory engineGetServerSocketFactory() {
            return tls.getServerSocketFactory();
        }

        @Override
        protected SSLEngine engineCreateSSLEngine() {
            return tls.createSSLEngine();
        }

        @Override
        protected SSLEngine engineCreateSSLEngine(String host, int port) {
            return tls.createSSLEngine(host, port);
        }

        @Override
        protected SSLSessionContext engineGetServerSessionContext() {
            return tls.getServerSessionContext();
        }

        @Override
        protected SSLSessionContext engineGetClientSessionContext() {
            return tls.getClientSessionContext();
        }
    }
}
