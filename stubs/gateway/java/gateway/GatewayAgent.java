/*
 * Stand-in for the meeting-room gateway (a device that commands the room display), for tests and
 * README runs on this machine. It is the gateway's admin on the XMPP server (Prosody, started with
 * stubs/gateway/prosody.cfg.lua) and serves the app's control channel (LoginConnection) over TLS
 * on 9985 and the display-me screen sockets on 9987 (JPEG) and 9994 (H.264). It does the gateway's part of each job and no more, and logs what it receives.
 * Start: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=gateway.GatewayAgent
 */
package gateway;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class GatewayAgent {

    public static final String HOST = "127.0.0.1";
    public static final String ADMIN = "collab8admin";
    public static final char[] STORE_PASSWORD = "collab8".toCharArray();

    /** What the gateway answers a login with, after "OK|": version, OS, p2, p3, user type, DND. */
    public volatile String loginAnswer = "14|Windows|2|0|4|1";
    /** Room code the gateway asks for; null lets every nickname in. */
    public volatile String roomCode;
    /** Feature codes sent in reply to GetClntFeature. */
    public volatile String features = "B2#B5#B6#B7#B11#B12#B13#B18#B20#BN";

    private XMPPTCPConnection xmpp;
    private ServerSocket control;

    /** Display me: frames read from the screen sockets, the last JPEG, and whether one is open. */
    public volatile int screenFrames;
    public volatile byte[] lastScreenJpeg;
    public volatile boolean screenOpen;
    private volatile Socket screen;
    private final List<ServerSocket> screenServers = new CopyOnWriteArrayList<>();
    private final Map<String, String> statusOf = new ConcurrentHashMap<>();
    private final List<String> displayMessages = new CopyOnWriteArrayList<>();

    public static void main(String[] args) throws Exception {
        new GatewayAgent().start(new File("stubs/gateway"));
        Thread.currentThread().join();
    }

    static void log(String text) {
        System.out.println("[gateway] " + text);
    }

    /** Logs the admin in to the XMPP server and opens the control port; dir holds gateway.p12. */
    public GatewayAgent start(File dir) throws Exception {
        SmackConfiguration.DEBUG = false;
        xmpp = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setServiceName(HOST).setHost(HOST).setPort(5222)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .setUsernameAndPassword(ADMIN, "gateway").setResource("gateway").build());
        Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.accept_all);
        xmpp.connect().login();
        xmpp.addAsyncStanzaListener(new StanzaListener() {
            @Override
            public void processPacket(Stanza stanza) {
                onPresence((Presence) stanza);
            }
        }, new StanzaTypeFilter(Presence.class));
        xmpp.addAsyncStanzaListener(new StanzaListener() {
            @Override
            public void processPacket(Stanza stanza) {
                onMessage((Message) stanza);
            }
        }, new StanzaTypeFilter(Message.class));
        xmpp.sendStanza(status(null));

        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(new FileInputStream(new File(dir, "gateway.p12")), STORE_PASSWORD);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, STORE_PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        control = tls.getServerSocketFactory().createServerSocket(9985, 10, InetAddress.getByName(HOST));
        new Thread(new Runnable() {
            @Override
            public void run() {
                acceptControl();
            }
        }, "gateway-control").start();
        startScreens();
        log("ready: admin " + ADMIN + "@" + HOST + ", control port 9985");
        return this;
    }

    public void stop() {
        try {
            control.close();
            for (ServerSocket server : screenServers) {
                server.close();
            }
        } catch (Exception e) {
            log("close " + e);
        }
        xmpp.disconnect();
    }

    /** Sends a Command message, as the gateway's admin console does, to a participant. */
    public void command(String nick, String body) {
        Message message = new Message(nick + "@" + HOST, Message.Type.chat);
        message.setSubject("Command");
        message.setBody(body);
        send(message);
    }

    private Presence status(String to) {
        Presence presence = new Presence(Presence.Type.available, "NotPresenting|4|0", 0, Presence.Mode.available);
        presence.setTo(to);
        return presence;
    }

    private void send(Stanza stanza) {
        try {
            xmpp.sendStanza(stanza);
        } catch (Exception e) {
            log("send failed " + e);
        }
    }

    /** A participant coming online is told the admin's status directly. */
    private void onPresence(Presence presence) {
        log("presence " + presence.getFrom() + " " + presence.getType() + " " + presence.getStatus());
        String from = presence.getFrom();
        statusOf.put(from.split("@")[0], String.valueOf(presence.getStatus()));
        if (presence.getType() == Presence.Type.available && !from.startsWith(ADMIN + "@") && from.contains("/")) {
            send(status(from));
        }
    }

    private void onMessage(Message message) {
        log("message " + message.getFrom() + " " + message.getSubject() + " " + message.getBody());
        if ("Command".equalsIgnoreCase(message.getSubject()) && "GetClntFeature".equalsIgnoreCase(message.getBody())) {
            Message reply = new Message(message.getFrom(), Message.Type.chat);
            reply.setSubject("SetFeature");
            reply.setBody(features);
            send(reply);
        }
        onDisplayMessage(message);
    }

    private void acceptControl() {
        while (!control.isClosed()) {
            try {
                final Socket socket = control.accept();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serveControl(socket);
                    }
                }, "gateway-client").start();
            } catch (Exception e) {
                log("control closed " + e.getMessage());
            }
        }
    }

    /** One app's control channel: the login, then play-status questions. */
    private void serveControl(Socket socket) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            OutputStream out = socket.getOutputStream();
            String line;
            while ((line = in.readLine()) != null) {
                log("control " + line);
                String[] part = line.split("\\|", -1);
                String answer = null;
                if (part[0].equals("LOGIN")) {
                    String nick = part[1];
                    if (roomCode != null && part[2].equals("Blank")) {
                        answer = "NEED|1";
                    } else if (roomCode != null && !roomCode.equals(part[2])) {
                        answer = "ERR|ROOMCODE";
                    } else {
                        answer = "OK|" + loginAnswer;
                        Presence subscribe = new Presence(Presence.Type.subscribe);
                        subscribe.setTo(nick + "@" + HOST);
                        send(subscribe);
                    }
                } else if (part[0].equals("PLS")) {
                    answer = "PLS|0";
                }
                if (answer != null) {
                    out.write((answer + "\r\n").getBytes("UTF-8"));
                    out.flush();
                }
            }
        } catch (Exception e) {
            log("control client gone " + e.getMessage());
        }
    }

    /** Display me: a participant asking the gateway for the display is granted it at once. */
    private void onDisplayMessage(Message message) {
        displayMessages.add(message.getSubject() + "|" + message.getBody());
        if ("Command".equalsIgnoreCase(message.getSubject()) && "GrantDisplayMe".equalsIgnoreCase(message.getBody())) {
            Message reply = new Message(message.getFrom(), Message.Type.chat);
            reply.setSubject("Command");
            reply.setBody("Present");
            send(reply);
        }
    }

    /** Whether the gateway got a message with this subject and body. */
    public boolean received(String subject, String body) {
        return displayMessages.contains(subject + "|" + body);
    }

    /** The last presence status of a participant, e.g. Presenting|4|0. */
    public String presenceOf(String nick) {
        return statusOf.get(nick);
    }

    /**
     * Sends a moderator's display request or grant (subject GDARequestShare, GDAGrantShare, ...)
     * about the participant requester to nick.
     */
    public void displayRequest(String nick, String subject, String requester) {
        Message message = new Message(nick + "@" + HOST, Message.Type.chat);
        message.setSubject(subject);
        message.setBody(requester + "@" + HOST);
        send(message);
    }

    /** Writes one status line (a|n, 9|..., 7|Full Screen) to the open screen socket. */
    public void screenLine(String line) throws IOException {
        OutputStream out = screen.getOutputStream();
        out.write((line + "\n").getBytes("UTF-8"));
        out.flush();
    }

    private void startScreens() throws IOException {
        for (final int port : new int[]{9987, 9994}) {
            final ServerSocket server = new ServerSocket(port, 10, InetAddress.getByName(HOST));
            screenServers.add(server);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (!server.isClosed()) {
                        try {
                            final Socket socket = server.accept();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    serveScreen(socket, port);
                                }
                            }, "gateway-screen-client").start();
                        } catch (Exception e) {
                            log("screen port " + port + " closed " + e.getMessage());
                        }
                    }
                }
            }, "gateway-screen-" + port).start();
        }
    }

    /**
     * One display-me connection: the space-padded name, then frames, each a 16-byte IMGS-length
     * header and a JPEG (9987) or a 72-byte <scr><len>..</len>...</scr> header and an H.264 chunk
     * (9994).
     */
    private void serveScreen(Socket socket, int port) {
        screen = socket;
        screenOpen = true;
        String tag = port == 9987 ? "IMGS-" : "<scr>";
        byte[] header = new byte[port == 9987 ? 16 : 72];
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            StringBuilder name = new StringBuilder();
            while (name.indexOf(tag) < 0) {
                int b = in.read();
                if (b < 0) {
                    throw new EOFException();
                }
                name.append((char) b);
            }
            String nick = name.substring(0, name.length() - tag.length());
            log("screen " + port + " name '" + new String(nick.getBytes("ISO-8859-1"), "UTF-8").trim() + "'");
            System.arraycopy(tag.getBytes("ISO-8859-1"), 0, header, 0, tag.length());
            int have = tag.length();
            while (true) {
                in.readFully(header, have, header.length - have);
                have = 0;
                String text = new String(header, "ISO-8859-1");
                String length = port == 9987 ? text.substring(5).replace("\0", "").trim()
                        : text.substring(text.indexOf("<len>") + 5, text.indexOf("</len>"));
                byte[] frame = new byte[Integer.parseInt(length)];
                in.readFully(frame);
                if (port == 9987) {
                    lastScreenJpeg = frame;
                }
                screenFrames++;
                log("screen " + port + " frame " + frame.length + " bytes " + text.replace("\0", "").trim());
            }
        } catch (EOFException e) {
            log("screen " + port + " closed by the app");
        } catch (Exception e) {
            log("screen " + port + " gone " + e);
        } finally {
            if (screen == socket) {
                screenOpen = false;
            }
            try {
                socket.close();
            } catch (IOException e) {
                log("screen close " + e);
            }
        }
    }
}
