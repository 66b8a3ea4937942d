/*
 * Stand-in for the Dropbox v1 REST service, for tests and README runs on this machine. It keeps the
 * user's Dropbox in a local folder and answers the calls the app's Dropbox core client makes, over
 * HTTPS with the gateway stand-in's certificate (stubs/gateway/gateway.p12, trusted through
 * trust.p12): oauth/access_token (the sign-in stand-in's token), metadata, files, files_put and
 * shares. A share link is a short link that redirects to the address serving the file. The client finds it through the system property dropbox.server (AndroidAuthSession).
 * Start: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=dropbox.DropboxServer -Ddropbox.folder=FOLDER
 */
package dropbox;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Any caller gets a fresh token and secret here, and no request token or consumer key is checked.
 * Dropbox only exchanges a request token that the user has authorized.
 */
@SuppressWarnings("unchecked")
public class DropboxServer {

    public static final String HOST = "127.0.0.1";
    private static final Pattern TOKEN = Pattern.compile("oauth_token=\"([^\"]*)\"");
    private static final Pattern SIGNATURE = Pattern.compile("oauth_signature=\"([^\"]*)\"");

    private final File folder;
    private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
    private final Map<String, String> shares = new ConcurrentHashMap<String, String>();
    private HttpsServer https;

    public DropboxServer(File folder) {
        this.folder = folder;
    }

    public static void main(String[] args) throws Exception {
        new DropboxServer(new File(System.getProperty("dropbox.folder", "target/dropbox"))).start(new File("stubs/gateway"), 9443);
        Thread.currentThread().join();
    }

    static void log(String text) {
        System.out.println("[dropbox] " + text);
    }

    /** Serves the API and short links on httpsPort (0: any free port); dir holds gateway.p12. */
    public DropboxServer start(File dir, int httpsPort) throws Exception {
        folder.mkdirs();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(dir, "gateway.p12"))) {
            keys.load(in, "collab8".toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, "collab8".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(factory.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress(HOST, httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", this::api);
        https.start();
        log("serving " + folder + " on https://" + HOST + ":" + httpsPort());
        return this;
    }

    public int httpsPort() {
        return https.getAddress().getPort();
    }

    public void stop() {
        https.stop(0);
    }

    private void api(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            log(method + " " + exchange.getRequestURI());
            if (path.startsWith("/s/")) {
                String[] parts = path.split("/", 4);
                String shared = parts.length < 3 ? null : shares.get(parts[2]);
                if (parts.length == 3) {
                    shortLink(exchange);
                } else if (shared == null) {
                    error(exchange, 404, "Link not found");
                } else {
                    send(exchange, 200, Files.readAllBytes(file(shared).toPath()), mimeType(new File(shared)));
                }
                return;
            }
            if (path.equals("/1/oauth/access_token")) {
                String token = UUID.randomUUID().toString().replace("-", "");
                String secret = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, secret);
                send(exchange, 200, ("oauth_token_secret=" + secret + "&oauth_token=" + token + "&uid=1")
                        .getBytes(StandardCharsets.UTF_8), "text/plain");
                return;
            }
            if (!signedIn(exchange.getRequestHeaders().getFirst("Authorization"))) {
                error(exchange, 401, "Unauthorized");
                return;
            }
            // Both roots map to the same local folder, and every entry says root dropbox. Dropbox
            // confines sandbox calls to the app's own folder.
            Matcher call = Pattern.compile("/1/(metadata|files|files_put|shares)/(dropbox|sandbox)(/.*)?").matcher(path);
            if (!call.matches()) {
                error(exchange, 404, "Unknown call");
                return;
            }
            String name = call.group(3) == null ? "/" : call.group(3);
            File file = file(name);
            if (file == null) {
                error(exchange, 403, "Bad path");
                return;
            }
            switch (call.group(1)) {
                case "metadata":
                    if (!file.exists()) {
                        error(exchange, 404, "Path not found");
                    } else {
                        // Only the list parameter is read. A hash parameter never gets a 304 Not
                        // Modified answer here, as it can on Dropbox.
                        boolean list = !"false".equals(query(exchange, "list"));
                        send(exchange, 200, json(entry(name, file, list)), "text/javascript");
                    }
                    break;
                case "files":
                    if (!file.isFile()) {
                        error(exchange, 404, "File not found");
                    } else {
                        exchange.getResponseHeaders().set("x-dropbox-metadata", entry(name, file, false).toJSONString());
                        send(exchange, 200, Files.readAllBytes(file.toPath()), mimeType(file));
                    }
                    break;
                case "files_put":
                    // The upload always replaces an existing file and accepts any request method.
                    // Dropbox's overwrite=false, which keeps both files by renaming the new one,
                    // is ignored.
                    file.getParentFile().mkdirs();
                    Files.copy(exchange.getRequestBody(), file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                    send(exchange, 200, json(entry(name, file, false)), "text/javascript");
                    break;
                default:
                    if (!file.exists()) {
                        error(exchange, 404, "Path not found");
                    } else {
                        String id = UUID.randomUUID().toString().substring(0, 8);
                        shares.put(id, name);
                        JSONObject link = new JSONObject();
                        link.put("url", "https://" + HOST + ":" + httpsPort() + "/s/" + id);
                        // Every link gets this fixed expiry date, where Dropbox gives each link
                        // its own.
                        link.put("expires", "Tue, 01 Jan 2030 00:00:00 +0000");
                        send(exchange, 200, json(link), "text/javascript");
                    }
                    break;
            }
        } catch (Exception e) {
            log("failed: " + e);
            error(exchange, 500, String.valueOf(e));
        }
    }

    /** A short link answers with the address of the shared file. */
    private void shortLink(HttpExchange exchange) throws IOException {
        String id = exchange.getRequestURI().getPath().substring(3);
        String shared = shares.get(id);
        log("GET short link " + id + " -> " + shared);
        if (shared == null) {
            send(exchange, 404, null, null);
            return;
        }
        exchange.getResponseHeaders().set("Location", "https://" + HOST + ":" + httpsPort() + "/s/" + id
                + "/" + new File(shared).getName().replace(" ", "%20"));
        send(exchange, 302, null, null);
    }

    private boolean signedIn(String authorization) {
        if (authorization == null) {
            return false;
        }
        Matcher token = TOKEN.matcher(authorization);
        Matcher signature = SIGNATURE.matcher(authorization);
        if (!token.find() || !signature.find()) {
            return false;
        }
        String secret = tokens.get(token.group(1));
        // Only the token secret after the '&' of the PLAINTEXT signature is checked. The consumer
        // secret in front of it may be anything here, where Dropbox would refuse a wrong one.
        return secret != null && signature.group(1).endsWith("&" + secret);
    }

    /** The local file for a Dropbox path, or null for a path leading out of the folder. */
    private File file(String name) throws IOException {
        File file = new File(folder, name);
        String root = folder.getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.equals(root) || path.startsWith(root + File.separator) ? file : null;
    }

    private JSONObject entry(String name, File file, boolean list) {
        JSONObject entry = new JSONObject();
        long bytes = file.isDirectory() ? 0 : file.length();
        String path = name.length() > 1 && name.endsWith("/") ? name.substring(0, name.length() - 1) : name;
        entry.put("bytes", bytes);
        entry.put("size", size(bytes));
        entry.put("path", path);
        entry.put("is_dir", file.isDirectory());
        entry.put("rev", Long.toHexString(file.lastModified()));
        entry.put("modified", new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).format(new Date(file.lastModified())));
        entry.put("root", "dropbox");
        entry.put("thumb_exists", false);
        if (file.isDirectory()) {
            entry.put("icon", "folder");
            entry.put("hash", Long.toHexString(file.lastModified()));
            if (list) {
                JSONArray contents = new JSONArray();
                File[] children = file.listFiles();
                if (children != null) {
                    java.util.Arrays.sort(children);
                    for (File child : children) {
                        contents.add(entry((path.equals("/") ? "" : path) + "/" + child.getName(), child, false));
                    }
                }
                entry.put("contents", contents);
            }
        } else {
            entry.put("icon", "page_white");
            entry.put("mime_type", mimeType(file));
        }
        return entry;
    }

    private static String size(long bytes) {
        if (bytes < 1024) {
            return bytes + " bytes";
        }
        return bytes < 1024 * 1024 ? String.format(Locale.US, "%.1f KB", bytes / 1024.0)
                : String.format(Locale.US, "%.1f MB", bytes / (1024.0 * 1024));
    }

    private static String mimeType(File file) {
        String type = URLConnection.guessContentTypeFromName(file.getName());
        return type == null ? "application/octet-stream" : type;
    }

    private static String query(HttpExchange exchange, String key) {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(key + "=")) {
                    return pair.substring(key.length() + 1);
                }
            }
        }
        return null;
    }

    private static byte[] json(JSONObject object) {
        return object.toJSONString().getBytes(StandardCharsets.UTF_8);
    }

    private static void error(HttpExchange exchange, int status, String message) throws IOException {
        JSONObject error = new JSONObject();
        error.put("error", message);
        send(exchange, status, json(error), "text/javascript");
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        if (body == null) {
            exchange.sendResponseHeaders(status, -1);
        } else {
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
