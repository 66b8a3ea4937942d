/*
 * Stand-in for the meeting-room gateway (a device that commands the room display), for tests and
 * README runs on this machine. It is the gateway's admin on the XMPP server (Prosody, started with
 * stubs/gateway/prosody.cfg.lua) and serves the app's control channel (LoginConnection) over TLS
 * on 9985. It takes and offers files over XMPP (in-band bytestreams) and serves its cloud's files
 * over TLS on 5555. It does the gateway's part of each job and no more, and logs what it receives.
 * Start: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=gateway.GatewayAgent
 */
package gateway;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.ConnectionConfiguration;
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
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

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

    /** Files participants sent, kept in inbox under their names, by name with their descriptions. */
    public final Map<String, String> received = new ConcurrentHashMap<>();
    public File inbox;
    /** What became of each file the gateway offered, by name: "sent", or how it was refused. */
    public final Map<String, String> offered = new ConcurrentHashMap<>();

    private XMPPTCPConnection xmpp;
    private ServerSocket control;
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
        startFiles(tls);
        log("ready: admin " + ADMIN + "@" + HOST + ", control port 9985");
        return this;
    }

    public void stop() {
        try {
            control.close();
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
