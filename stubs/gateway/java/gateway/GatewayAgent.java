/*
 * Stand-in for the meeting-room gateway (a device that commands the room display), for tests and
 * README runs on this machine. It is the gateway's admin on the XMPP server (Prosody, started with
 * stubs/gateway/prosody.cfg.lua) and serves the app's control channel (LoginConnection) over TLS
 * on 9985 and its mouse and keyboard port (MouseController) on 9989. It does the gateway's part of
 * each job and no more, and logs what it receives.
 * on 9985 and the display-me screen sockets on 9987 (JPEG) and 9994 (H.264). It does the gateway's part of each job and no more, and logs what it receives.
 * on 9985. It takes and offers files over XMPP (in-band bytestreams) and serves its cloud's files
 * over TLS on 5555. It does the gateway's part of each job and no more, and logs what it receives.
 * Start: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=gateway.GatewayAgent
 */
package gateway;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.bytestreams.ibb.InBandBytestreamManager;
import org.jivesoftware.smackx.bytestreams.ibb.packet.DataPacketExtension;
import org.jivesoftware.smackx.filetransfer.FileTransfer;
import org.jivesoftware.smackx.filetransfer.FileTransferListener;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;
import org.jivesoftware.smackx.filetransfer.IncomingFileTransfer;
import org.jivesoftware.smackx.si.packet.StreamInitiation;
import org.jivesoftware.smackx.xdata.FormField;
import org.jivesoftware.smackx.xdata.packet.DataForm;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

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
    /** User name and password the gateway asks for; a null user name lets every nickname in. */
    public volatile String userName;
    public volatile String password;
    /** Feature codes sent in reply to GetClntFeature. */
    public volatile String features = "B2#B5#B6#B7#B8#B11#B12#B13#B18#B20#BN";
    /** The third-party apps sent in reply to GetTPApps. */
    private static final String THIRD_PARTY_APPS = "<Apps><App><Name>Notepad</Name><Img></Img></App></Apps>";
    /** Every packet received on the mouse port, in order. */
    public final List<String> mousePackets = new CopyOnWriteArrayList<String>();
    /** App launches, whiteboard, HDMI and PIP commands and play-status questions received, in order. */
    public final List<String> commands = new CopyOnWriteArrayList<String>();

    /** Media: the bytes of the file last played, fetched from the app, and the volume. */
    public volatile byte[] playedBytes;
    private volatile String volume = "0.5";
    private volatile OutputStream mediaOut;

    /** The address the last viewer sent with CommandIp. */
    public volatile String commandIp;
    /** Viewers that have connected to the display port 9992. */
    public volatile int viewers;

    /** Files participants sent, kept in inbox under their names, by name with their descriptions. */
    public final Map<String, String> received = new ConcurrentHashMap<>();
    public File inbox;
    /** What became of each file the gateway offered, by name: "sent", or how it was refused. */
    public final Map<String, String> offered = new ConcurrentHashMap<>();

    private XMPPTCPConnection xmpp;
    private final ScheduledExecutorService later = Executors.newSingleThreadScheduledExecutor();
    private ServerSocket control;
    private ServerSocket display;
    /** Participants online, by full JID, as their presences reach the gateway. */
    private final Set<String> participants = ConcurrentHashMap.newKeySet();
    private ServerSocket mouse;

    /** Display me: frames read from the screen sockets, the last JPEG, and whether one is open. */
    public volatile int screenFrames;
    public volatile byte[] lastScreenJpeg;
    public volatile boolean screenOpen;
    private volatile Socket screen;
    private final List<ServerSocket> screenServers = new CopyOnWriteArrayList<>();
    private final Map<String, String> statusOf = new ConcurrentHashMap<>();
    private final List<String> displayMessages = new CopyOnWriteArrayList<>();
    private ServerSocket cloudPort;
    private final Map<String, File> cloud = new ConcurrentHashMap<>();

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
        startDisplay();
        startMouse();
        startScreens();
        log("ready: admin " + ADMIN + "@" + HOST + ", control port 9985, mouse port 9989, screen ports 9987 and 9994, display port 9992");
        startFiles(tls);
        log("ready: admin " + ADMIN + "@" + HOST + ", control port 9985");
        return this;
    }

    public void stop() {
        try {
            control.close();
            display.close();
            mouse.close();
            for (ServerSocket server : screenServers) {
                server.close();
            }
            cloudPort.close();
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
        // In this stub the admin's status is always the fixed NotPresenting|4|0. Nothing here
        // changes it, whatever the room is doing.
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

    /**
     * A participant coming online, or approving the admin's subscription (its roster then holds
     * the admin), is told the admin's status directly.
     */
    private void onPresence(Presence presence) {
        log("presence " + presence.getFrom() + " " + presence.getType() + " " + presence.getStatus());
        String from = presence.getFrom();
        statusOf.put(from.split("@")[0], String.valueOf(presence.getStatus()));
        if ((presence.getType() == Presence.Type.available && !from.startsWith(ADMIN + "@") && from.contains("/"))
                || presence.getType() == Presence.Type.subscribed) {
            send(status(from));
            // Once more a moment later: a client may take the first before its roster lists the admin.
            later.schedule(() -> send(status(from)), 1, TimeUnit.SECONDS);
        }
        trackParticipant(presence);
    }

    private void trackParticipant(Presence presence) {
        String from = presence.getFrom();
        if (presence.getType() == Presence.Type.available && !from.startsWith(ADMIN + "@")) {
            participants.add(from);
        } else if (presence.getType() == Presence.Type.unavailable) {
            participants.remove(from);
        }
    }

    /** Sends a message to every participant online. */
    private void toAll(String subject, String body) {
        for (String to : participants) {
            Message message = new Message(to, Message.Type.chat);
            message.setSubject(subject);
            message.setBody(body);
            send(message);
        }
    }

    /**
     * Moderation: do-not-disturb is announced to the room with its moderator's nick, chat on/off is
     * passed on to the room, and a granted display starts the participant's display (Present).
     */
    private void answerModeration(Message message) {
        String nick = message.getFrom().split("@")[0];
        String body = message.getBody();
        if ("Command".equalsIgnoreCase(message.getSubject())) {
            if ("SetDND".equalsIgnoreCase(body)) {
                toAll("DNDEnabled", nick);
            } else if ("UnSetDND".equalsIgnoreCase(body)) {
                toAll("DNDDisabled", nick);
            } else if ("ChatEnabled".equalsIgnoreCase(body) || "ChatDisabled".equalsIgnoreCase(body)) {
                toAll("Command", body);
            }
        } else if ("GrantDisplay".equalsIgnoreCase(message.getSubject())) {
            Message present = new Message(body, Message.Type.chat);
            present.setSubject("Command");
            present.setBody("Present");
            send(present);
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
        answerModeration(message);
        if ("CommandIp".equalsIgnoreCase(message.getSubject())) {
            onCommandIp(message.getBody());
        }
        onCollaborate(message);
        onDisplayMessage(message);
    }

    /** The display port, where viewers connect; each stays connected until it closes. */
    private void startDisplay() throws Exception {
        display = new ServerSocket(9992, 10, InetAddress.getByName(HOST));
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!display.isClosed()) {
                    try {
                        watch(display.accept());
                        // Viewers on 9992 are only counted, and their input is read and discarded.
                        // This stub never writes anything to them, so no display picture comes
                        // from this port.
                        viewers++;
                    } catch (Exception e) {
                        log("display closed " + e.getMessage());
                    }
                }
            }
        }, "gateway-display").start();
    }

    /** Logs a viewer's connection and its end. */
    private void watch(final Socket viewer) {
        log("viewer connected from " + viewer.getRemoteSocketAddress() + " to " + viewer.getLocalPort());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (viewer.getInputStream().read() != -1) {
                    }
                } catch (Exception e) {
                    log("viewer " + e.getMessage());
                }
                log("viewer gone " + viewer.getRemoteSocketAddress());
            }
        }, "gateway-viewer").start();
    }

    /**
     * A viewer's address. An old gateway (version 13 or less) connects back to it on 9990, once
     * the viewer listens there.
     */
    private void onCommandIp(final String address) {
        commandIp = address;
        if (Integer.parseInt(loginAnswer.split("\\|")[0]) > 13) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int tries = 0; tries < 100; tries++) {
                    try {
                        watch(new Socket(address, 9990));
                        return;
                    } catch (Exception e) {
                        sleep(100);
                    }
                }
                log("viewer " + address + " not listening on 9990");
            }
        }, "gateway-connect-back").start();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }


    /** Third-party apps, the whiteboard, the HDMI inputs and PIP. */
    private void onCollaborate(Message message) {
        String subject = message.getSubject();
        String body = message.getBody();
        if ("Command".equalsIgnoreCase(subject) && "GetTPApps".equalsIgnoreCase(body)) {
            Message reply = new Message(message.getFrom(), Message.Type.chat);
            reply.setSubject("TPApps");
            reply.setBody(THIRD_PARTY_APPS);
            send(reply);
        } else if ("LaunchApp".equalsIgnoreCase(subject) || ("Command".equalsIgnoreCase(subject)
                && Arrays.asList("OpenWb", "CaptureCard", "CaptureCard1", "PIPMode").contains(body))) {
            commands.add(subject + " " + body);
        }
    }

    /** The mouse port: plain TCP on 9989, one thread per app. */
    private void startMouse() throws IOException {
        mouse = new ServerSocket(9989, 10, InetAddress.getByName(HOST));
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!mouse.isClosed()) {
                    try {
                        final Socket socket = mouse.accept();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serveMouse(socket);
                            }
                        }, "gateway-mouse-client").start();
                    } catch (Exception e) {
                        log("mouse closed " + e.getMessage());
                    }
                }
            }
        }, "gateway-mouse").start();
    }

    /**
     * One app's mouse connection: packets are <CMD>...</CMD> units padded with '-'. The first R
     * (the app's pad size and name) is answered with the bounds of the gateway's display.
     */
    private void serveMouse(Socket socket) {
        try {
            Reader in = new InputStreamReader(socket.getInputStream(), "UTF-8");
            OutputStream out = socket.getOutputStream();
            StringBuilder stream = new StringBuilder();
            boolean boundsSent = false;
            char[] buffer = new char[1024];
            int read;
            while ((read = in.read(buffer)) > 0) {
                stream.append(buffer, 0, read);
                int end;
                while ((end = stream.indexOf("</CMD>")) >= 0) {
                    String packet = stream.substring(stream.indexOf("<CMD>"), end + "</CMD>".length());
                    stream.delete(0, end + "</CMD>".length());
                    log("mouse " + packet);
                    mousePackets.add(packet);
                    if (!boundsSent && packet.startsWith("<CMD><T>R</T>")) {
                        boundsSent = true;
                        // The bounds answer is always 0,0 and 1920x1080 here, whatever pad size
                        // the app sent. Only the first R packet of a connection gets an answer.
                        out.write("<CMD><T>R</T><K>0,0</K><X>1920</X><Y>1080</Y></CMD>\n".getBytes("UTF-8"));
                        out.flush();
                    }
                }
            }
            log("mouse client gone");
        } catch (Exception e) {
            log("mouse client gone " + e.getMessage());
        }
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
            while ((line = readCommand(in)) != null) {
                log("control " + line);
                String[] part = line.split("\\|", -1);
                String answer = null;
                if (part[0].equals("LOGIN")) {
                    String nick = part[1];
                    // This stub checks only the room code, then the user name and password. A
                    // configured user name must equal the nickname in the login, and the password
                    // is compared as it arrives.
                    if (roomCode != null && part[2].equals("Blank")) {
                        answer = "NEED|1";
                    } else if (roomCode != null && !roomCode.equals(part[2])) {
                        answer = "ERR|ROOMCODE";
                    } else if (userName != null && part[3].isEmpty()) {
                        answer = "NEED|2";
                    } else if (userName != null && !(userName.equals(nick) && part[3].equals(password))) {
                        answer = "ERR|USER";
                    } else {
                        answer = "OK|" + loginAnswer;
                        Presence subscribe = new Presence(Presence.Type.subscribe);
                        subscribe.setTo(nick + "@" + HOST);
                        send(subscribe);
                    }
                } else if (part[0].equals("PLS")) {
                    // Every play-status question gets the fixed answer PLS|0 here, and the
                    // question is only recorded.
                    answer = "PLS|0";
                    commands.add(line);
                } else {
                    answer = media(line, out);
                }
                if (answer != null) {
                    synchronized (out) {
                        out.write((answer + "\r\n").getBytes("UTF-8"));
                        out.flush();
                    }
                }
            }
        } catch (Exception e) {
            log("control client gone " + e.getMessage());
        }
    }

    /**
     * One command of the control channel: a line, or a <Play> command, which the app ends without
     * a line break.
     */
    private static String readCommand(Reader in) throws IOException {
        StringBuilder command = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n' || c == '\r') {
                if (command.length() > 0) {
                    return command.toString();
                }
            } else {
                command.append((char) c);
                if (command.indexOf("<Play>") == 0 && command.toString().endsWith("</Play>")) {
                    return command.toString();
                }
            }
        }
        return command.length() > 0 ? command.toString() : null;
    }

    /**
     * Media on the room display: a Play command's operation is recorded (e.g. "Play 8"); play (14)
     * fetches the files it names from the app's web server, keeping the last one's bytes, and
     * reports what plays and its progress; getVol is answered with the volume, which setVol sets.
     * Answers null to anything else.
     */
    private String media(String line, OutputStream out) throws IOException {
        if (line.startsWith("<Play>")) {
            String operation = line.substring(line.indexOf("<Operation>") + 11, line.indexOf("</Operation>"));
            commands.add("Play " + operation);
            if (!operation.equals("14")) {
                return null;
            }
            mediaOut = out;
            String file = null;
            for (String part : line.split("<File>")) {
                if (part.indexOf("</File>") > 0) {
                    file = part.substring(0, part.indexOf("</File>"));
                    try (InputStream in = new URL(file).openStream()) {
                        playedBytes = in.readAllBytes();
                    } catch (IOException e) {
                        log("cannot play " + file + ": " + e);
                        return null;
                    }
                    log("played " + file + ", " + playedBytes.length + " bytes");
                }
            }
            if (file != null) {
                // After PLAYING and PROG|0 this stub sends nothing more on its own. Later PROG,
                // VOL or DONE reports reach the app only when mediaReply is called.
                mediaReply("PLAYING|" + file);
                return "PROG|0";
            }
        } else if (line.startsWith("setVol|")) {
            volume = line.substring(7);
            commands.add(line);
        } else if (line.startsWith("getVol|")) {
            commands.add(line);
            return "VOL|" + volume;
        }
        return null;
    }

    /** Sends a media report (PROG|..., VOL|..., DONE|) to the app that played last. */
    public void mediaReply(String line) throws IOException {
        synchronized (mediaOut) {
            mediaOut.write((line + "\r\n").getBytes("UTF-8"));
            mediaOut.flush();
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

    /** Takes the files participants offer, and opens the cloud port 5555 on the control's TLS. */
    private void startFiles(SSLContext tls) throws Exception {
        inbox = Files.createTempDirectory("gateway-inbox").toFile();
        FileTransferManager.getInstanceFor(xmpp).addFileTransferListener(new FileTransferListener() {
            @Override
            public void fileTransferRequest(FileTransferRequest request) {
                receive(request);
            }
        });
        cloudPort = tls.getServerSocketFactory().createServerSocket(5555, 10, InetAddress.getByName(HOST));
        new Thread(new Runnable() {
            @Override
            public void run() {
                acceptCloud();
            }
        }, "gateway-cloud").start();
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


    private void receive(final FileTransferRequest request) {
        final String name = new File(request.getFileName()).getName();
        log("file offer " + request.getRequestor() + " " + name + " " + request.getFileSize() + " " + request.getDescription());
        final IncomingFileTransfer transfer = request.accept();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    transfer.recieveFile(new File(inbox, name));
                    while (!transfer.isDone()) {
                        Thread.sleep(50);
                    }
                    log("file " + name + " " + transfer.getStatus());
                    if (transfer.getStatus() == FileTransfer.Status.complete) {
                        received.put(name, request.getDescription());
                    }
                } catch (Exception e) {
                    log("file " + name + " failed " + e);
                }
            }
        }, "gateway-file-in").start();
    }

    /** Offers a file to a participant, as the admin and over in-band bytestreams only. */
    public void offerFile(final String nick, final File file) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendOffered(nick, file);
            }
        }, "gateway-file-out").start();
    }

    private void sendOffered(String nick, File file) {
        String to = Roster.getInstanceFor(xmpp).getPresence(nick + "@" + HOST).getFrom();
        String session = "gateway" + System.nanoTime();
        StreamInitiation offer = new StreamInitiation();
        offer.setSessionID(session);
        offer.setFile(new StreamInitiation.File(file.getName(), file.length()));
        FormField method = new FormField("stream-method");
        method.setType(FormField.Type.list_single);
        method.addOption(new FormField.Option(DataPacketExtension.NAMESPACE));
        DataForm form = new DataForm(DataForm.Type.form);
        form.addField(method);
        offer.setFeatureNegotiationForm(form);
        offer.setTo(to);
        offer.setType(IQ.Type.set);
        String outcome;
        try {
            log("offering " + file.getName() + " to " + to);
            xmpp.createPacketCollectorAndSend(offer).nextResultOrThrow(120000);
            OutputStream out = InBandBytestreamManager.getByteStreamManager(xmpp).establishSession(to, session).getOutputStream();
            out.write(Files.readAllBytes(file.toPath()));
            out.close();
            outcome = "sent";
        } catch (XMPPException.XMPPErrorException e) {
            outcome = "refused " + e.getXMPPError().getCondition();
        } catch (Exception e) {
            outcome = "failed " + e;
        }
        log("offer " + file.getName() + " " + outcome);
        offered.put(file.getName(), outcome);
    }

    /** Offers a file of the gateway's cloud: OPENURL names it, and port 5555 serves it. */
    public void openUrl(String nick, File file) {
        cloud.put(file.getName(), file);
        Message message = new Message(nick + "@" + HOST, Message.Type.chat);
        message.setSubject("OPENURL");
        message.setBody("http://" + HOST + "/downloadCont.php?file=" + encodeName(file.getName()) + "|" + ADMIN);
        send(message);
    }

    /** The file name as OPENURL carries it: base64, reversed, base64 again, reversed, base64. */
    private static String encodeName(String name) {
        Base64.Encoder base64 = Base64.getEncoder();
        String once = base64.encodeToString(name.getBytes(StandardCharsets.UTF_8));
        String twice = base64.encodeToString(new StringBuilder(once).reverse().toString().getBytes(StandardCharsets.UTF_8));
        return base64.encodeToString(new StringBuilder(twice).reverse().toString().getBytes(StandardCharsets.UTF_8));
    }

    private void acceptCloud() {
        while (!cloudPort.isClosed()) {
            try {
                final Socket socket = cloudPort.accept();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serveCloud(socket);
                    }
                }, "gateway-cloud-client").start();
            } catch (Exception e) {
                log("cloud closed " + e.getMessage());
            }
        }
    }

    /** One download: SIZE is answered with "SIZE|n", Download with the file's n bytes. */
    private void serveCloud(Socket socket) {
        try {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            String request;
            while ((request = readRequest(in)) != null) {
                log("cloud " + request);
                String command = field(request, "Cmd");
                File file = cloud.get(field(request, "P1"));
                if (file == null) {
                    // A request for a name that openUrl never put in the cloud ends the connection
                    // without any answer.
                    break;
                }
                if (command.equals("SIZE")) {
                    out.write(("SIZE|" + file.length() + "\r\n").getBytes(StandardCharsets.UTF_8));
                } else if (command.equals("Download")) {
                    out.write(Files.readAllBytes(file.toPath()));
                }
                out.flush();
            }
            socket.close();
        } catch (Exception e) {
            log("cloud client gone " + e.getMessage());
        }
    }

    /** One "<P>...</P>" request, which comes without a line end; null at the end of the stream. */
    private static String readRequest(InputStream in) throws IOException {
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            request.write(b);
            String text = request.toString("UTF-8");
            if (text.endsWith("</P>")) {
                return text;
            }
        }
        return null;
    }

    private static String field(String request, String name) {
        int start = request.indexOf("<" + name + ">") + name.length() + 2;
        int end = request.indexOf("</" + name + ">");
        return start > name.length() + 1 && end >= start ? request.substring(start, end) : "";
    }
}
