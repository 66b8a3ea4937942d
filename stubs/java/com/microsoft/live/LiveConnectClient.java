/*
 * Stand-in for the Live SDK's LiveConnectClient (OneDrive), which no registry serves. It works on
 * the local folder of its session, which stands for the account's OneDrive: "me/skydrive" is that
 * folder, an item's id is its type, a dot and its path inside the folder. Work runs on a thread of
 * its own; listeners are called on the main thread, as the SDK calls them.
 */
package com.microsoft.live;

import android.os.Handler;
import android.os.Looper;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.Arrays;

/** Lists folders, downloads and uploads files of the session's OneDrive. */
public class LiveConnectClient {

    private static final String ROOT = "me/skydrive";
    private static final String SHARED_READ_LINK = "/shared_read_link";
        private final File root;

    public LiveConnectClient(LiveConnectSession session) {
        root = session.root;
    }

    /**
     * "FOLDER_ID/files": the folder's items as {"data": [{id, name, type, size, link}, ...]};
     * "ID/shared_read_link": a link anyone can read the item by, as {"link": ...}.
     */
    public LiveOperation getAsync(final String path, final LiveOperationListener listener) {
        final LiveOperation operation = new LiveOperation();
        new Thread(new Runnable() {
            public void run() {
                try {
                    // Only paths ending in /shared_read_link or /files are answered; any other
                    // path fails with request_url_invalid, unlike the SDK, which passes any path
                    // to the OneDrive REST API.
                    if (path.endsWith(SHARED_READ_LINK)) {
                        // The link is the item's local file URI, which opens only on this device,
                        // not a web link anyone can read as the service gives.
                        operation.result = new JSONObject().put("link", describe(item(path, SHARED_READ_LINK)).get("link"));
                    } else {
                        File folder = item(path, "/files");
                        if (!folder.isDirectory()) {
                            throw new IOException("request_url_invalid: " + path);
                        }
                        File[] items = folder.listFiles();
                        Arrays.sort(items);
                        JSONArray data = new JSONArray();
                        for (File item : items) {
                            data.put(describe(item));
                        }
                        operation.result = new JSONObject().put("data", data);
                    }
                    onMain(new Runnable() {
                        public void run() {
                            listener.onComplete(operation);
                        }
                    });
                } catch (final Exception e) {
                    onMain(new Runnable() {
                        public void run() {
                            listener.onError(new LiveOperationException(e.getMessage()), operation);
                        }
                    });
                }
            }
        }).start();
        return operation;
    }

    /** "FILE_ID/content": copies the file into target. */
    public LiveDownloadOperation downloadAsync(final String path, final File target,
            final LiveDownloadOperationListener listener) {
        final LiveDownloadOperation operation = new LiveDownloadOperation();
        new Thread(new Runnable() {
            public void run() {
                try {
                    copy(item(path, "/content"), target, new Progress() {
                        public void report(int total, int remaining) {
                            listener.onDownloadProgress(total, remaining, operation);
                        }
                    });
                    onMain(new Runnable() {
                        public void run() {
                            listener.onDownloadCompleted(operation);
                        }
                    });
                } catch (final Exception e) {
                    onMain(new Runnable() {
                        public void run() {
                            listener.onDownloadFailed(new LiveOperationException(e.getMessage()), operation);
                        }
                    });
                }
            }
        }).start();
        return operation;
    }

    /** Copies file into the folder path ("me/skydrive" or a folder id) as name; answers {id, source}. */
    public LiveOperation uploadAsync(final String path, final String name, final File file,
            OverwriteOption overwrite, final LiveUploadOperationListener listener, Object userState) {
        final LiveOperation operation = new LiveOperation();
        new Thread(new Runnable() {
            public void run() {
                try {
                    // The overwrite option and userState are ignored: the FileOutputStream in copy
                    // always replaces a file of that name, and userState is not kept on the
                    // operation as the SDK keeps it.
                    File target = new File(item(path, ""), name);
                    copy(file, target, new Progress() {
                        public void report(int total, int remaining) {
                            listener.onUploadProgress(total, remaining, operation);
                        }
                    });
                    JSONObject uploaded = describe(target);
                    operation.result = new JSONObject().put("id", uploaded.get("id")).put("source", uploaded.get("link"));
                    onMain(new Runnable() {
                        public void run() {
                            listener.onUploadCompleted(operation);
                        }
                    });
                } catch (final Exception e) {
                    onMain(new Runnable() {
                        public void run() {
                            listener.onUploadFailed(new LiveOperationException(e.getMessage()), operation);
                        }
                    });
                }
            }
        }).start();
        return operation;
    }

    /** The file of "ID" + suffix. */
    private File item(String path, String suffix) throws IOException {
        if (!path.endsWith(suffix)) {
            throw new IOException("request_url_invalid: " + path);
        }
        String id = path.substring(0, path.length() - suffix.length());
        File item = id.equals(ROOT) ? root : new File(root, id.substring(id.indexOf('.') + 1));
        if (!item.exists()) {
            throw new IOException("resource_not_found: " + id);
        }
        return item;
    }

    private JSONObject describe(File item) throws JSONException {
        String type = "folder";
        if (!item.isDirectory()) {
            String mime = URLConnection.guessContentTypeFromName(item.getName());
            type = mime == null ? "file" : mime.startsWith("image/") ? "photo" : mime.startsWith("video/") ? "video"
                    : mime.startsWith("audio/") ? "audio" : "file";
        }
        String inside = item.getAbsolutePath().substring(root.getAbsolutePath().length() + 1);
        return new JSONObject().put("id", type + "." + inside).put("name", item.getName()).put("type", type)
                .put("size", item.isDirectory() ? FileUtils.sizeOfDirectory(item) : item.length())
                .put("link", item.toURI().toString());
    }

    private interface Progress {
        void report(int total, int remaining);
    }

    /** Copies from into to, reporting the bytes left on the main thread after each block. */
    private static void copy(File from, File to, final Progress progress) throws IOException {
        final int total = (int) from.length();
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] block = new byte[64 * 1024];
            int done = 0;
            for (int n; (n = in.read(block)) > 0;) {
                out.write(block, 0, n);
                done += n;
                final int remaining = total - done;
                onMain(new Runnable() {
                    public void run() {
                        progress.report(total, remaining);
                    }
                });
            }
        }
    }

    private static void onMain(Runnable call) {
        new Handler(Looper.getMainLooper()).post(call);
    }
}
