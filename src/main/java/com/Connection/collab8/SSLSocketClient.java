/*
 * Opens a TLS client connection to a host and port, checks the session and host name, and hands
 * out the socket's streams wrapped in IOBuffers. connect must run first: it builds an SSLContext
 * for the chosen protocol with the "AndroidOpenSSL" provider, connects with a 20-second timeout
 * and reports the result through the listener. startReadWrite then calls validateSession while the
 * isSecured flag is still false, and returns streams only once that flag is true. The socket field
 * is shared state: disconnect nulls it, and every guarded method then treats the client as not
 * connected.
 */
package com.Connection.collab8;

import android.content.Context;
import android.util.Log;

import com.CalraDor.collab8.MainClass;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Class for Client security for connectivity
 */
public class SSLSocketClient {
    /**
     * Holds LoginConnection.PORT until connect or setPort replaces it.
     */
    private int port = LoginConnection.PORT;
    private String hostName = "localhost";
    private SSLSocket socket;
    /**
     * Set only by validateSession and cleared by isSecured() once the socket is gone;
     * startReadWrite hands out streams only while it is true.
     */
    private boolean isSecured = false;
    private MainClass main;

    // Cipher suite list; not applied to the socket
    static final String[] ENABLED_CIPHERS = {
            "TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA",
            "TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA",
            "TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA",
            "TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA",

            "TLS_ECDHE_RSA_WITH_RC4_128_SHA",
            "TLS_ECDHE_ECDSA_WITH_RC4_128_SHA",

            "SSL_RSA_WITH_3DES_EDE_CBC_SHA",

            "SSL_RSA_WITH_RC4_128_SHA",
            "SSL_RSA_WITH_RC4_128_MD5"
    };
    // SSL modes which are allowed
    public enum SSLMode {
        /**
         * The text is what connect passes to SSLContext.getInstance, so TLSv1_2 requests the
         * "TLSv1.2" protocol.
         */
        TLSv1("TLSv1"), SSL("SSL"), TLSv1_2("TLSv1.2");
        private final String text;

        private SSLMode(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    // Callbacks for the client's connection status
    public interface SSLClientStatusListner {
        /**
         * Receives the session validity computed by validateSession, together with
         * main.currentContext.
         */
        void validation(Boolean aBoolean, Context currentContext);
        void isConnected(Boolean aBoolean);
        void disConnected();
    }
    /**
     * Null when no listener is registered, so every callback site checks for null first.
     */
    private SSLClientStatusListner sslClientStatusListner;

    public void setSSLClientStatusListner(SSLClientStatusListner ssListner) {
        sslClientStatusListner = ssListner;
    }

    public void unregisterListener() {
        sslClientStatusListner = null;
    }


    /**
     * The arguments are stored in fields before connecting, so the getters reflect the last
     * attempt even if it throws. Any failed check calls disconnect before throwing, so no
     * half-open socket is left in the field.
     */
    public void connect(String hostname, int hostport, SSLMode sslmode, MainClass obj) throws NoSuchAlgorithmException, KeyManagementException, UnknownHostException, IOException, NoSuchProviderException {
        main = obj;
        hostName = hostname;
        port = hostport;
        Log.i(getClass().toString(), "Connecting...");
        SSLContext sslContext = SSLContext.getInstance(sslmode.toString(), "AndroidOpenSSL");
        // Server certificates are checked by the platform's default trust managers
        sslContext.init(null, null, new SecureRandom());

        SSLSocketFactory sf = sslContext.getSocketFactory();
        socket = (SSLSocket)sf.createSocket();
        // Blocks up to 20000 ms for the TCP connect; a refused or timed-out connect throws from
        // this call rather than reaching the check below.
        socket.connect(new InetSocketAddress(hostName, port), 20000);

        if(socket == null || !socket.isConnected()) {
            disconnect();
            throw new UnknownHostException("Cannot setup connection");
        }
        // Later reads on the socket also give up after 20000 ms, unless setSoTimeout changes this.
        socket.setSoTimeout(20000);
        socket.setUseClientMode(true);
        Log.i(getClass().toString(), "Securing...");
        // getSession runs the handshake if it has not happened yet; a failed handshake yields an
        // invalid session, which the isValid check rejects.
        SSLSession sess = socket.getSession();
        if(!sess.isValid()) {
            disconnect();
            throw new IOException("Connection cannot be validated");
        }
        // Matches the stored hostName against the peer certificate held in the session.
        if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(hostName, sess)) {
            disconnect();
            throw new SSLPeerUnverifiedException("Host name does not match certificate");
        }
        // connect does not set isSecured, so the first startReadWrite call still runs
        // validateSession.
        if (sslClientStatusListner != null) sslClientStatusListner.isConnected(socket.isConnected());
    }

    /**
     * The listener is always told the outcome, even when there is no socket, and
     * main.currentContext is read on that path, so connect must have set main first.
     */
    public void validateSession() {
        if (socket != null && socket.isConnected()) {
            Log.i(getClass().toString(), "Securing...");
            SSLSession sess = socket.getSession();
            isSecured = sess.isValid();
            Log.i(getClass().toString(), "Secured=>" + isSecured);
        } else {
            isSecured = false;
        }
        if (sslClientStatusListner != null) sslClientStatusListner.validation(isSecured, main.currentContext);
    }

    /**
     * Returns null when the socket is missing or closed, or when its session is not valid, so
     * callers must check the result. The BufferedReader and the raw InputStream wrap the same
     * socket stream, so bytes the reader has already buffered are never seen through
     * getInputStream.
     */
    public IOBuffers startReadWrite() throws IOException {
        IOBuffers ioBuffer = null;
        if(socket != null && socket.isConnected()) {
            if (!isSecured) {
                validateSession();
            }
            if(socket != null && socket.isConnected() && isSecured) {
                BufferedReader inStream = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                DataOutputStream outStream = new DataOutputStream(socket.getOutputStream());
                InputStream inputStream = socket.getInputStream();
                ioBuffer = new IOBuffers(inStream, outStream, inputStream);
            }
        }
        return ioBuffer;
    }

    // Buffer used for communication
    public class IOBuffers {
        private BufferedReader inStream;
        private DataOutputStream outStream;
        private InputStream inputStream;

        public IOBuffers(BufferedReader in, DataOutputStream out, InputStream is) {
            this.inStream = in;
            this.outStream = out;
            this.inputStream = is;
        }

        public BufferedReader getInStream() {
            return inStream;
        }

        public DataOutputStream getOutStream() {
            return outStream;
        }

        public InputStream getInputStream() {
            return inputStream;
        }
    }

    // Disconnect the socket
    public void disconnect() {
        // The finally block clears the field even when close throws, so isConnected and the other
        // guarded methods then see no socket.
        if(socket != null && socket.isConnected()) {
            try {
                socket.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            } finally {
                socket = null;
            }
        }
    }
    // Shutting down the input side of the socket
    public void shutdownInput() {
        // Half-closes only the read side; the field stays set, so isConnected still returns true.
        if(socket != null && socket.isConnected()) {
            try {
                socket.shutdownInput();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
    }

    // Shutting down the output side of the socket
    public void shutdownOutput() {
        // Half-closes only the write side and leaves the field set.
        if(socket != null && socket.isConnected()) {
            try {
                socket.shutdownOutput();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
    }

    // Set the timeout for the socket
    public void setSoTimeout(int value) {
        // Silently does nothing when there is no connected socket; the value is in milliseconds.
        if(socket != null && socket.isConnected()) {
            try {
                socket.setSoTimeout(value);
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
    }
    // Check the status of the socket
    public boolean isConnected() {
        return socket!=null && socket.isConnected();
    }

    /**
     * Throws instead of returning null when there is no connected socket.
     */
    public InetAddress getInetAddress() throws SocketException {
        if(socket!=null && socket.isConnected()) {
            return socket.getInetAddress();
        } else {
            throw new SocketException("Socket not connected");
        }
    }

    public boolean isSecured() {
        if(socket != null && socket.isConnected()) {
            return isSecured;
        } else {
            // The flag is reset here, so a later connect starts out unsecured until
            // validateSession runs again.
            isSecured = false;
            return isSecured;
        }
    }

    public int getPort() {
        return port;
    }

    /**
     * Changes only the stored value; an open socket is unaffected, and the next connect overwrites
     * it.
     */
    public void setPort(int port) {
        this.port = port;
    }

    public String getHostName() {
        return hostName;
    }

    /**
     * Same as setPort: the next connect replaces this value.
     */
    public void setHostName(String hostName) {
        this.hostName = hostName;
    }
}
