/*
 * Adapts the served NanoHTTPD (org.nanohttpd:nanohttpd 2.3.1, fi.iki.elonen.NanoHTTPD) to the older
 * NanoHTTPD API that the server code (HttpMultimediaServer) was written against: public Response
 * constructors, a no-argument TempFileManager.createTempFile() and DefaultTempFile(String tmpdir).
 * The HTTP server itself is NanoHTTPD's; everything not redeclared here (IHTTPSession, Method,
 * Response.Status, TempFile, TempFileManagerFactory, start(), ...) is inherited unchanged.
 */
package com.Connection.collab8.Media;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import fi.iki.elonen.NanoHTTPD;

public abstract class HTTPServer extends NanoHTTPD {

	public HTTPServer(int port) {
		super(port);
	}

	/** The older API's response, with its public constructors. */
	public static class Response extends NanoHTTPD.Response {

		/** An HTML page with status OK. */
		public Response(String msg) {
			this(Status.OK, MIME_HTML, msg);
		}

		/** A text body, sent as UTF-8. */
		public Response(IStatus status, String mimeType, String txt) {
			this(status, mimeType, new ByteArrayInputStream(txt.getBytes(StandardCharsets.UTF_8)));
		}

		/**
		 * A stream body, sent with the length the stream reports as available (as the older API
		 * did) unless the caller adds its own Content-Length header.
		 */
		public Response(IStatus status, String mimeType, InputStream data) {
			super(status, mimeType, data, available(data));
		}

		private static long available(InputStream data) {
			try {
				return data.available();
			} catch (IOException e) {
				return -1; // unknown length: NanoHTTPD sends it chunked
			}
		}
	}

	/** The older API's temp file manager: createTempFile() without a file name hint. */
	public interface TempFileManager extends NanoHTTPD.TempFileManager {

		TempFile createTempFile() throws Exception;

		@Override
		default TempFile createTempFile(String filenameHint) throws Exception {
			return createTempFile();
		}
	}

	/** The older API's temp file, created in a directory given by its path. */
	public static class DefaultTempFile extends NanoHTTPD.DefaultTempFile {

		public DefaultTempFile(String tempdir) throws IOException {
			super(new File(tempdir));
		}
	}
}
