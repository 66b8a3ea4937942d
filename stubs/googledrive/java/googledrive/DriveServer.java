/*
 * Stand-in for the Google Drive v2 service and Google's token service, for tests and README runs on
 * this machine. It keeps the user's Drive in a local folder and answers the calls the app's Drive v2
 * client makes, over HTTPS with the gateway stand-in's certificate (stubs/gateway/gateway.p12,
 * trusted through trust.p12): token (the Play services sign-in stand-in's access token), files.list
 * of a folder's children ('<id>' in parents), files.get (metadata, and the content with alt=media,
 * in ranges) and files.insert as a resumable upload into the root folder. A file's alternateLink
 * serves its content. Ids are the files' paths in the folder, base64url; the folder itself is
 * "root". The app finds it through the system property googledrive.root (its root URL).
 * Start: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=googledrive.DriveServer -Dgoogledrive.folder=FOLDER
 */
package googledrive;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

@SuppressWarnings("unchecked")
public class DriveServer {

    public static final String HOST = "127.0.0.1";
    public static final String FOLDER_TYPE = "application/vnd.google-apps.folder";
    private static final Pattern PARENT = Pattern.compile("'([^']*)' in parents");
    private static final Pattern RANGE = Pattern.compile("bytes[= ](\\d+)-(\\d*)(/(\\d+))?");

    private final File folder;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    /** Resumable uploads under way: upload id to the file's metadata and the bytes received. */
    private final Map<String, Upload> uploads = new ConcurrentHashMap<String, Upload>();
    private HttpsServer https;

    private static class Upload {
        String title;
        final ByteArrayOutputStream received = new ByteArrayOutputStream();
    }

    public DriveServer(File folder) {
        this.folder = folder;
    }

    public static void main(String[] args) throws Exception {
        new DriveServer(new File(System.getProperty("googledrive.folder", "target/googledrive"))).start(new File("stubs/gateway"), 9444);
        Thread.currentThread().join();
    }

    static void log(String text) {
        System.out.println("[googledrive] " + text);
    }

    /** Serves on port (0: any free port); dir holds gateway.p12. */
    public DriveServer start(File dir, int port) throws Exception {
        folder.mkdirs();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(dir, "gateway.p12"))) {
            keys.load(in, "collab8".toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, "collab8".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(factory.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress(HOST, port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", this::api);
        https.start();
        log("serving " + folder + " on " + rootUrl());
        return this;
    }

    /** The root URL the Drive client is pointed at. */
    public String rootUrl() {
        return "https://" + HOST + ":" + https.getAddress().getPort() + "/";
    }

    public void stop() {
        https.stop(0);
    }

    private void api(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            log(method + " " + exchange.getRequestURI());
            // The token endpoint answers with the bare token as text/plain, whereas Google's token
            // service returns JSON with access_token, token_type and expires_in. Tokens here also
            // never expire, while Google's lapse after a time.
            if (path.equals("/token") && method.equals("POST")) {
                String form = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
                log("token for " + URLDecoder.decode(form, "UTF-8"));
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                send(exchange, 200, token.getBytes(StandardCharsets.UTF_8), "text/plain");
                return;
            }
            if (path.startsWith("/file/d/")) {
                File file = file(path.split("/")[3]);
                if (file == null || !file.isFile()) {
                    error(exchange, 404, "File not found");
                } else {
                    send(exchange, 200, Files.readAllBytes(file.toPath()), mimeType(file));
                }
                return;
            }
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            if (authorization == null || !tokens.contains(authorization.replaceFirst("^Bearer ", ""))) {
                error(exchange, 401, "Invalid Credentials");
                return;
            }
            if (path.equals("/upload/drive/v2/files")) {
                upload(exchange);
            } else if (path.equals("/drive/v2/files") && method.equals("GET")) {
                // Only the "'id' in parents" clause of q is read, and every child is returned in
                // one page with no nextPageToken. Drive v2 applies the whole query, such as
                // trashed = false, and pages the results through maxResults.
                Matcher parent = PARENT.matcher(String.valueOf(query(exchange, "q")));
                File dir = parent.find() ? file(parent.group(1)) : null;
                if (dir == null || !dir.isDirectory()) {
                    error(exchange, 404, "File not found");
                    return;
                }
                JSONArray items = new JSONArray();
                File[] children = dir.listFiles();
                Arrays.sort(children);
                for (File child : children) {
                    items.add(entry(child));
                }
                JSONObject list = new JSONObject();
                list.put("kind", "drive#fileList");
                list.put("items", items);
                send(exchange, 200, json(list), "application/json");
            } else if (path.startsWith("/drive/v2/files/") && method.equals("GET")) {
                File file = file(path.substring("/drive/v2/files/".length()));
                if (file == null || !file.exists()) {
                    error(exchange, 404, "File not found");
                } else if ("media".equals(query(exchange, "alt"))) {
                    content(exchange, file);
                } else {
                    send(exchange, 200, json(entry(file)), "application/json");
                }
            } else {
                error(exchange, 404, "Unknown call");
            }
        } catch (Exception e) {
            log("failed: " + e);
            error(exchange, 500, String.valueOf(e));
        }
    }

    /** The file's bytes, or the range of them the Range header asks for. */
    private void content(HttpExchange exchange, File file) throws IOException {
        byte[] data = Files.readAllBytes(file.toPath());
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher asked = range == null ? null : RANGE.matcher(range);
        if (asked == null || !asked.matches()) {
            send(exchange, 200, data, mimeType(file));
            return;
        }
        int first = Integer.parseInt(asked.group(1));
        int last = asked.group(2).isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(asked.group(2)), data.length - 1);
        exchange.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + data.length);
        send(exchange, 206, Arrays.copyOfRange(data, first, last + 1), mimeType(file));
    }

    /**
     * Resumable insert: a POST with the file's metadata opens the upload at the address in its
     * Location header; each PUT there carries the next chunk (Content-Range bytes a-b/total) and is
     * answered 308 with the Range received, until the last one stores the file in the root folder.
     */
    private void upload(HttpExchange exchange) throws Exception {
        // Only uploadType=resumable is accepted here; Drive v2 also takes media and multipart
        // uploads.
        if (!"resumable".equals(query(exchange, "uploadType"))) {
            error(exchange, 400, "Only resumable uploads");
            return;
        }
        String id = query(exchange, "upload_id");
        if (exchange.getRequestMethod().equals("POST")) {
            JSONObject metadata = (JSONObject) new JSONParser().parse(new InputStreamReader(body(exchange), StandardCharsets.UTF_8));
            Upload upload = new Upload();
            upload.title = new File(String.valueOf(metadata.get("title"))).getName();
            id = UUID.randomUUID().toString().replace("-", "");
            uploads.put(id, upload);
            exchange.getResponseHeaders().set("Location", rootUrl() + "upload/drive/v2/files?uploadType=resumable&upload_id=" + id);
            send(exchange, 200, null, null);
            return;
        }
        Upload upload = id == null ? null : uploads.get(id);
        if (upload == null) {
            error(exchange, 404, "Upload not found");
            return;
        }
        byte[] chunk = readAll(body(exchange));
        Matcher range = RANGE.matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Content-Range")));
        if (range.matches() && Integer.parseInt(range.group(1)) == upload.received.size()) {
            upload.received.write(chunk);
        }
        String total = range.matches() ? range.group(4) : null;
        if (total == null || upload.received.size() < Long.parseLong(total)) {
            if (upload.received.size() > 0) {
                exchange.getResponseHeaders().set("Range", "bytes=0-" + (upload.received.size() - 1));
            }
            send(exchange, 308, null, null);
            return;
        }
        uploads.remove(id);
        // The file always lands in the root folder under its title and replaces any file of that
        // name. Drive honours the parents given in the metadata and keeps files with the same
        // title apart as separate files.
        File file = new File(folder, upload.title);
        Files.write(file.toPath(), upload.received.toByteArray());
        log("stored " + file);
        send(exchange, 200, json(entry(file)), "application/json");
    }

    private String id(File file) throws IOException {
        String path = folder.getCanonicalFile().toPath().relativize(file.getCanonicalFile().toPath()).toString()
                .replace(File.separatorChar, '/');
        return path.isEmpty() ? "root" : Base64.getUrlEncoder().withoutPadding().encodeToString(path.getBytes(StandardCharsets.UTF_8));
    }

    /** The local file for an id, or null for an id that is not one or leads out of the folder. */
    private File file(String id) throws IOException {
        if (id.equals("root")) {
            return folder;
        }
        File file;
        try {
            file = new File(folder, new String(Base64.getUrlDecoder().decode(id), StandardCharsets.UTF_8));
        } catch (IllegalArgumentException e) {
            return null;
        }
        String root = folder.getCanonicalPath();
        return file.getCanonicalPath().startsWith(root + File.separator) ? file : null;
    }

    private JSONObject entry(File file) throws IOException {
        // An entry holds only these few fields and lacks the others Drive returns, such as
        // modifiedDate, downloadUrl and md5Checksum.
        JSONObject entry = new JSONObject();
        String id = id(file);
        entry.put("kind", "drive#file");
        entry.put("id", id);
        entry.put("title", file.getName());
        entry.put("mimeType", file.isDirectory() ? FOLDER_TYPE : mimeType(file));
        JSONObject parent = new JSONObject();
        parent.put("id", id(file.getParentFile()));
        JSONArray parents = new JSONArray();
        parents.add(parent);
        entry.put("parents", parents);
        if (file.isFile()) {
            entry.put("fileSize", String.valueOf(file.length()));
            entry.put("alternateLink", rootUrl() + "file/d/" + id + "/view");
        }
        return entry;
    }

    private static String mimeType(File file) {
        String type = URLConnection.guessContentTypeFromName(file.getName());
        return type == null ? "application/octet-stream" : type;
    }

    private static String query(HttpExchange exchange, String key) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(key + "=")) {
                    return URLDecoder.decode(pair.substring(key.length() + 1), "UTF-8");
                }
            }
        }
        return null;
    }

    /** The request body, unzipped when the client sent it gzip-encoded (as it does the metadata). */
    private static InputStream body(HttpExchange exchange) throws IOException {
        String encoding = exchange.getRequestHeaders().getFirst("Content-Encoding");
        return "gzip".equalsIgnoreCase(encoding) ? new GZIPInputStream(exchange.getRequestBody()) : exchange.getRequestBody();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static byte[] json(JSONObject object) {
        return object.toJSONString().getBytes(StandardCharsets.UTF_8);
    }

    private static void error(HttpExchange exchange, int status, String message) throws IOException {
        // The error body holds only code and message, without the errors list of domain and reason
        // that Google's API errors carry.
        JSONObject error = new JSONObject();
        error.put("code", status);
        error.put("message", message);
        JSONObject body = new JSONObject();
        body.put("error", error);
        send(exchange, status, json(body), "application/json");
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
