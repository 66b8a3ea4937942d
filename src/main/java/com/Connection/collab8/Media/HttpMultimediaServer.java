/*
 * Runs an embedded HTTP server on port 12345 that takes browser uploads into one folder on
 * external storage, lists folders as HTML pages and streams single files, with support for byte
 * ranges. serve handles each request. A POST first copies every uploaded part into the upload
 * folder and records the result in uploadstatus, then goes on down the same path a GET takes. A
 * directory URI is held to the upload folder and rendered by listofMedia, which fills list through
 * walkdir and builds the page in sb. Any other URI is served whole or in part through
 * getFullResponse or getPartialResponse. list, sb, isfilesOnly and uploadstatus are instance
 * fields, so each listing depends on state left by earlier calls.
 */
package com.Connection.collab8.Media;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.Welnonex.collab8.R;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.MediaDocumentInformation;
import com.CalraDor.collab8.Utils.CollabUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.http.entity.FileEntity;

public class HttpMultimediaServer extends HTTPServer {
	/**
	 * Holds the stream most recently handed to a Response; each file request replaces it.
	 */
	private FileInputStream fileInputStream;
	private static final String TAG = "HttpMultimediaServer";

	/**
	 * Values for uploadstatus; UPLOAD_NO equals the int default, so no upload banner shows until
	 * the first POST.
	 */
	int UPLOAD_SUCCESS = 1;
	int UPLOAD_FAIL = -1;
	int UPLOAD_NO = 0;

	/**
	 * Kept across requests, so a success or failure banner appears on every later listing until
	 * another upload changes it.
	 */
	int uploadstatus;
	/**
	 * Query suffix that turns on the filtered view; serve detects it with contains, and
	 * listofMedia appends it to links and to the page script.
	 */
	String filesOnly = "?filesOnly=1";
	StringBuilder sb;
	ArrayList<CLocalFile> list;
	MainClass main = MainClass.getMainObj();
	boolean isfilesOnly = false;

	File uploadFolder;

	/**
	 * The port goes to the superclass; mkdir creates only the last path level of the upload
	 * folder.
	 */
	public HttpMultimediaServer() {
		super(12345);
		String strExternalStorage = Environment.getExternalStorageDirectory().toString();
		uploadFolder = new File(strExternalStorage + "/"
				+ CollabUtility.getResourceString(main.currentContext, R.string.Upload_Folder));
		if (!uploadFolder.exists()) {
			uploadFolder.mkdir();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public Response serve(IHTTPSession session) {

		Method method = session.getMethod();
		String uri = session.getUri();
		File src = null;
		Response response = null;

		// Fetched again on each request so the flags read below reflect the current main object.
		main = MainClass.getMainObj();

		Log.e("handle ", "url>>" + uri);
		// Any URI carrying the suffix becomes "/", which the directory branch below turns into the
		// upload folder, so the filtered view always starts there.
		if (uri.contains(filesOnly)) {
			isfilesOnly = true;
			uri = "/";
		} else {
			isfilesOnly = false;
		}
		uri = uri.replace("%20", " ");
		File f = new File(uri);
		if (method == Method.POST) {

			// Uploads are refused while uploadEnabled is false; the reply is a 200 with a message,
			// not an error status.
			if (!main.uploadEnabled) {
				return new Response(Response.Status.OK, "text/html", "Please enable service to upload/retrieve files from your device.");
			}

	    	
			 // uploadBsy stays true for the copy and is cleared on the success path and in both
			 // catch blocks.
			 main.uploadBsy = true;
			try {
				
				Map<String, String> map = new HashMap<String, String>();
				// As the loop uses them, map gives each field's temporary file path and the
				// parameters give the original file name for the same key.
				session.parseBody(map);
				  
			      Map<String, String> header = session.getHeaders();
			      Map<String, String> parameters = session.getParms();
			      Set<String> ks =  map.keySet();			
			      
			      
				for (String key : ks)
				{
					String origfilename = parameters.get(key);
					String filepath =map.get(key);
					String uploadFilePath = uploadFolder.getAbsolutePath() + "/" + origfilename;
					src = new File(filepath);

					File uploadfile = new File(uploadFilePath);
					// Canonical paths reject names that leave the folder, such as "../x", and
					// names that resolve to the folder itself, such as "."; the throw skips any
					// remaining parts and marks the upload failed.
					if (!isInsideUploadFolder(uploadfile) || uploadfile.getCanonicalPath().equals(uploadFolder.getCanonicalPath())) {
						throw new IOException("Invalid file name: " + origfilename);
					}
					if (!uploadfile.exists()) {
						uploadfile.createNewFile();
					}

					// An existing file with the same name is reused as the target rather than
					// renamed.
					CollabUtility.copyFile(src, uploadfile);

					if (src != null && src.exists()) {
						src.delete();
					}
				}
				main.uploadBsy = false;
				uploadstatus = UPLOAD_SUCCESS;
				main.loadMediaFiles(uploadFolder);
			} catch (IOException e) {
				e.printStackTrace();
				 main.uploadBsy = false;
				uploadstatus = UPLOAD_FAIL;
				if (src != null && src.exists()) {
					src.delete();
				}

			} catch (Exception e) {
				e.printStackTrace();
				 main.uploadBsy = false;
				uploadstatus = UPLOAD_FAIL;
				if (src != null && src.exists()) {
					src.delete();
				}
			}
			if (src != null && src.exists()) {
				src.delete();
			}

		}

		// A POST also reaches this point, so the reply to an upload form is the page for the same
		// URI, showing the new banner.
		String fileName = uri;
		fileName = new String(CollabUtility.fixEncoding(fileName));
		File filePathServer = new File(fileName);
		if (filePathServer.isDirectory()) {
			if (!main.uploadEnabled) {
				return new Response(Response.Status.OK, "text/html", "Please enable service to upload/retrieve files from your device.");
			}

			String path_of_folder = uploadFolder.getAbsolutePath();
			// A directory outside the upload folder is swapped for the folder, e.g. a request for
			// the storage root lists the upload folder instead.
			if (!uri.startsWith(path_of_folder) || !isInsideUploadFolder(new File(uri))) {
				uri = uploadFolder.getAbsolutePath();
			}

			File directory = new File(uri);
			if (uri.equals("/") || uri.equals("")) {
				directory = Environment.getExternalStorageDirectory();
			}
			// listofMedia must run before sb is read, because it rebuilds sb from scratch.
			listofMedia(directory);
			response = new Response(sb.toString());
			response.addHeader("Content-Type", "text/html");
			return response;

		}

		// A video of the session's list is played from where it lies.
		if (!isInsideUploadFolder(filePathServer)
				&& !main.mediaVideoList.contains(new MediaDocumentInformation(null, filePathServer.getPath(), false))) {
			return new Response(Response.Status.NOT_FOUND, "text/html", "File not found");
		}

		// guessContentTypeFromName returns null for unknown extensions, and that null is passed on
		// as the MIME type.
		String contentType = URLConnection.guessContentTypeFromName(filePathServer
				.getAbsolutePath());
		Log.i("contentType","" + contentType);
		FileEntity fe = new FileEntity(filePathServer, contentType);
		fe.setChunked(true);
		if (uri != null) {
			String range = null;
			Map<String, String> headers = session.getHeaders();
			Log.d(TAG, "Request headers:");
			for (String k : headers.keySet()) {
				Log.d(TAG, "  " + k + ":" + headers.get(k));
				// Only a header key that is exactly lower-case "range" is taken as a range
				// request.
				if ("range".equals(k)) {
					range = headers.get(k);
				}
			}
			try {
				if (range == null) {
					return getFullResponse(contentType, filePathServer.getAbsolutePath());
				} else {
					return getPartialResponse(contentType, range, filePathServer.getAbsolutePath());
				}
			} catch (IOException e) {
				Log.e(TAG, "Exception serving file: " + filePathServer.getAbsolutePath(), e);
			}
		} else {
			Log.d(TAG, "Not serving request for: " + uri);
		}
		response = new Response(Response.Status.NOT_FOUND, contentType, "File not found");

		return response;
	}

	/**
	 * Canonical paths resolve ".." and links; the separator suffix stops a sibling folder whose
	 * name begins with the upload folder's name from matching. Any IOException counts as outside.
	 */
	private boolean isInsideUploadFolder(File file) {
		try {
			String base = uploadFolder.getCanonicalPath();
			String path = file.getCanonicalPath();
			return path.equals(base) || path.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Copies through a 1 KB buffer until read returns zero or -1, then closes both streams.
	 */
	public static void copy(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
		OutputStream out = new FileOutputStream(dst);

		// Transfer bytes from in to out
		byte[] buf = new byte[1024];
		int len;
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		in.close();
		out.close();
	}

	/**
	 * Returns status 200 with the whole file as a stream; this path sets no Content-Length header.
	 */
	private Response getFullResponse(String mimeType, String path) throws FileNotFoundException {
		fileInputStream = new FileInputStream(path);
		return new Response(Response.Status.OK, mimeType, fileInputStream);
	}

	private Response getPartialResponse(String mimeType, String rangeHeader, String path)
			throws IOException {

		File file = new File(path);
		// Strips the first six characters, so the header must begin with "bytes=".
		String rangeValue = rangeHeader.trim().substring("bytes=".length());
		long fileLength = file.length();
		long start, end;
		// Suffix form: for "bytes=-500" on a 1000-byte file, end is 999 and start is 999 - 500 =
		// 499.
		if (rangeValue.startsWith("-")) {
			end = fileLength - 1;
			start = fileLength - 1
					- Long.parseLong(rangeValue.substring("-".length()));
		} else {
			// Open or closed form: "bytes=200-" on a 1000-byte file gives start 200 and end 999;
			// "bytes=200-299" gives end 299.
			String[] range = rangeValue.split("-");
			start = Long.parseLong(range[0]);
			if (range.length > 1) {
				end = Long.parseLong(range[1]);
			} else {
				end = fileLength - 1;
			}
		}
		// An end past the file is clamped, e.g. "bytes=0-5000" on 1000 bytes ends at 999.
		if (end > fileLength - 1) {
			end = fileLength - 1;
		}

		// For start 200 and end 999 on a 1000-byte file: length 800, Content-Range "bytes
		// 200-999/1000". A start beyond end, e.g. 1200, gives 416 with the raw header as the body.
		if (start <= end) {
			long contentLength = end - start + 1;
			fileInputStream = new FileInputStream(file);
			// skip moves the stream to start before the response takes it.
			fileInputStream.skip(start);

			Response partialResponse = new Response(Response.Status.PARTIAL_CONTENT, mimeType,
					fileInputStream);
			partialResponse.addHeader("Content-Length", "" + contentLength);
			partialResponse.addHeader("Content-Range", "bytes " + start + "-" + end + "/"
					+ fileLength);
			partialResponse.addHeader("Content-Type", mimeType);
			return partialResponse;
		} else {
			return new Response(Response.Status.RANGE_NOT_SATISFIABLE, "text/html", rangeHeader);
		}
	}

	/**
	 * In normal mode, lists one level and adds folders as "Folder" rows. In filtered mode,
	 * recurses into subfolders and flattens matching files from all depths into list.
	 */
	public void walkdir(File dir) {
		File[] listFile = dir.listFiles();
		if (listFile != null) {
			for (int i = 0; i < listFile.length; i++) {

				if (listFile[i].isDirectory()) {
					if (!isfilesOnly) {
						CLocalFile f = new CLocalFile();
						f.setName(listFile[i].getName());
						f.setData(listFile[i].getAbsolutePath());
						f.setSize("Folder");
						list.add(f);
						continue;
					} else {
						walkdir(listFile[i]);
					}
				}
				String name = listFile[i].getName();
				String ext = "";
				int i1 = name.lastIndexOf('.');

				// Requiring i1 > 0 means a name such as ".mp4" has no extension and is dropped in
				// filtered mode.
				if (i1 > 0) {
					ext = name.substring(i1 + 1);
				}
				if (!isfilesOnly
						|| (CollabUtility.video_pattern.contains(ext.toLowerCase(Locale.ENGLISH))
								|| CollabUtility.document_pattern
										.contains(ext.toLowerCase(Locale.ENGLISH)) || CollabUtility.audio_pattern
									.contains(ext.toLowerCase(Locale.ENGLISH)))) {
					CLocalFile f = new CLocalFile();
					f.setName(name);
					String type = "Bytes";
					double size = listFile[i].length();
					// Divides by 1024 at most three times: 1536000 bytes becomes 1500 KB, then
					// 1.46484375 MB. Exactly 1024 bytes stays "1024.0 Bytes".
					if (size > 1024) {
						size = size / 1024;
						type = "KB";
					}
					if (size > 1024) {
						size = size / 1024;
						type = "MB";
					}
					if (size > 1024) {
						size = size / 1024;
						type = "GB";
					}
					// Rounds to two decimals, so the example above shows "1.46 MB".
					size = Math.floor(size * 100 + .5) / 100;
					f.setSize(size + " " + type);
					f.setData(listFile[i].getAbsolutePath());
					list.add(f);
				}
			}
		}
	}

	/**
	 * Resets list before walking, so rows from an earlier request never carry over.
	 */
	void listofMedia(File dir) {

		list = new ArrayList<CLocalFile>();
		walkdir(dir);

		String StyleSheet = "<style>html {background-color:#eeeeee;} body { background-color:#FFFFFF; font-family:Tahoma,Arial,Helvetica,sans-serif; font-size:18x; border:3px groove #006600; padding:15px; } </style>";
		// clickit(true) flips the checkbox when the label is clicked. It then reloads the page
		// with the suffix removed if the box is unchecked, or appended if it is checked.
		String script = "<script language='javascript'>function clickit(state) {"
				+ "if(state==true){document.getElementById('filesonly').checked=! document.getElementById('filesonly').checked}"
				+ "if ( document.getElementById('filesonly').checked == false ){var l=window.location.href;"
				+ "l=l.replace('"
				+ filesOnly
				+ "', '');window.location=l;}"
				+ "else{var l=window.location.href;window.location=String.concat(l,'"
				+ filesOnly
				+ "')}"
				+ "}</script>";

		Log.d("check", script);
		sb = new StringBuilder();
		sb.append("<html>");
		sb.append("<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">");
		sb.append("<title>Files from device</title>");
		sb.append(StyleSheet);
		sb.append(script);
		sb.append("</head>");
		sb.append("<body alink=\"blue\" vlink=\"blue\">");
		
		Log.d("check", sb.toString());

		sb.append("<h3>File Upload:</h3>");
		sb.append("Select a file to upload: <br/>");
		sb.append("<form action=\"\" method=\"post\"  enctype=\"multipart/form-data\">");
		sb.append("<input type=\"file\" accept=\"image/*,video/*,application/pdf\" name=\"uploadfile\" size=\"50\" />");
		sb.append("<input type=\"submit\" value=\"Upload File\" />");
		sb.append("</form>");

		// UPLOAD_NO adds no banner.
		if (uploadstatus == UPLOAD_FAIL) {
			sb.append("<h3><font color='red'>The upload was failed</font></h3>");
		}

		else if (uploadstatus == UPLOAD_SUCCESS) {
			sb.append("<h3><font color='red'>The upload was successfull</font></h3>");
		}

		if (list == null || list.size() == 0) {
			sb.append("<h3>Couldn't find any file from <font color='blue'>" + dir.getName()
					+ "</font> folder of the device</h3>");
		} else {
			sb.append("<h3>The following files are hosted live from ");
			if (!isfilesOnly) {
				sb.append("<font color='blue'>" + dir.getName() + "</font> folder of ");
			}
			sb.append("the device</h3>");
		}

		if (isfilesOnly) {
			sb.append("<input type=\"checkbox\" onchange='clickit(false);' checked='true' id=\"filesonly\" /><asd onclick='clickit(true);' style=\"cursor:default;\">Show only relevant Files (Audio, Video and Documents)</asd>");
		} else {
			sb.append("<input type=\"checkbox\" onchange='clickit(false);' id=\"filesonly\" /><asd onclick='clickit(true);' style=\"cursor:default;\">Show only relevant Files (Audio, Video and Documents)</asd>");
		}

		sb.append("<table cellpadding='5px' align=''>");
		// The trail is shown only in normal mode. parentfiles collects dir and every ancestor up
		// to the root, and the loop starting at size - 2 leaves the root out of the named steps.
		if (!isfilesOnly) {
			ArrayList<File> parentfiles = new ArrayList<File>();
			File f = dir;
			File parentFile = new File(dir.getPath());
			while (parentFile != null) {
				parentfiles.add(parentFile);
				parentFile = parentFile.getParentFile();
			}
			sb.append("<tr>");
			sb.append("<td colspan=2><b>");
			// The UP link points to dir's parent path; serve sends a request outside the upload
			// folder back to the folder.
			sb.append("<a href='" + f.getParent() + "'>");
			sb.append("UP");
			sb.append("</a>");
			for (int i = parentfiles.size() - 2; i >= 0; i--) {
				String d = parentfiles.get(i).getPath();
				if (isfilesOnly) {
					d += filesOnly;
				}
				sb.append("  =>  <a href=''>");
				sb.append(parentfiles.get(i).getName());
				sb.append("</a>");
			}
			sb.append("</b></td>");
			sb.append("</tr>");
		}

		sb.append("<tr>");
		sb.append("<td>");
		sb.append("<b>");
		sb.append("File Name");
		sb.append("</b>");
		sb.append("</td>");
		sb.append("<td>");
		sb.append("<b>");
		sb.append("Size / Type");
		sb.append("</b>");
		sb.append("</td>");
		sb.append("<tr>");
		// Sorting uses CLocalFile.compareTo, so folders come first and names compare
		// case-insensitively.
		Collections.sort(list);
		for (CLocalFile f : list) {
			String t = f.getData();
			if (isfilesOnly) {
				t += filesOnly;
			}
			sb.append("<tr>");
			sb.append("<td>");
			// Links carry absolute device paths, which serve takes back as the URI; htmlEncode
			// escapes quotes and angle brackets inside the attribute.
			sb.append("<a href='" + TextUtils.htmlEncode(t) + "'>");
			sb.append(TextUtils.htmlEncode(f.getName()));
			sb.append("</a>");
			sb.append("</td>");
			sb.append("<td align=\"right\">");
			sb.append(f.getSize());
			sb.append("</td>");
			sb.append("</tr>");

		}
		sb.append("</table>");
		sb.append("</body>");
		sb.append("</html>");

	}

	/**
	 * One listing row: data is the absolute path, and size is either a display string or the
	 * marker "Folder" that compareTo keys on.
	 */
	public class CLocalFile implements Comparable<CLocalFile> {

		String name;
		String size;
		String data;

		/**
		 * Two rows are equal when their paths match ignoring case; name and size play no part.
		 */
		@Override
		public boolean equals(Object o) {
			if (!(o instanceof CLocalFile)) {
				return false;
			}
			CLocalFile f = (CLocalFile) o;
			return f.data.equalsIgnoreCase(this.data);
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getSize() {
			return size;
		}

		public void setSize(String size) {
			this.size = size;
		}

		public String getData() {
			return data;
		}

		public void setData(String data) {
			this.data = data;
		}

		/**
		 * Example: a folder "b" sorts before a file "A", and the files "a.mp4" and "B.pdf" sort by
		 * name ignoring case.
		 */
		@Override
		public int compareTo(CLocalFile another) {
			if (this.getSize().equalsIgnoreCase("folder")) {
				if (another.getSize().equalsIgnoreCase("folder")) {
					return this.getName().compareToIgnoreCase(another.getName());
				}
				return -1;
			} else {
				if (another.getSize().equalsIgnoreCase("folder")) {
					return 1;
				}
				return this.getName().compareToIgnoreCase(another.getName());
			}

		}
	}

	/**
	 * Creates temporary files under java.io.tmpdir and remembers each one. clear deletes them all
	 * and then empties the list.
	 */
	private static class ExampleManager implements TempFileManager {

		private final String tmpdir;
		private final List<TempFile> tempFiles;

		public ExampleManager() {
			this.tmpdir = System.getProperty("java.io.tmpdir");
			this.tempFiles = new ArrayList<TempFile>();
		}

		@Override
		public TempFile createTempFile() throws Exception {
			DefaultTempFile tempFile = new DefaultTempFile(this.tmpdir);
			this.tempFiles.add(tempFile);
			Log.v(TAG, "Created tempFile: " + tempFile.getName());
			return tempFile;
		}

		@Override
		public void clear() {
			if (!tempFiles.isEmpty()) {
				Log.v(TAG, "Cleaning up:");
			}
			for (TempFile file : this.tempFiles) {
				try {
					// Errors are swallowed for each file, so one failed delete does not stop the
					// rest from being removed.
					Log.v(TAG, "   " + file.getName());
					file.delete();
				} catch (Exception ignored) {
				}
			}
			this.tempFiles.clear();
		}
	}

	/**
	 * Each create call returns a new manager with its own empty list of temporary files.
	 */
	private static class ExampleManagerFactory implements TempFileManagerFactory {
		@Override
		public TempFileManager create() {
			return new ExampleManager();
		}
	}

}
