/*
 * Stand-in for the QRCodeReaderView library (1.x API). Its camera is a device, so this plain
 * stand-in's "preview" reads an image file instead: the path in the Java system property
 * "qrcodereaderview.image". The image is decoded with ZXing (com.google.zxing core) on a background
 * thread and the result is reported to the listener on the main thread.
 */
package com.dlazaro66.qrcodereaderview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Collections;

/**
 * Extends plain View, while the library's QRCodeReaderView extends SurfaceView to show the camera
 * picture; this one shows no preview at all.
 */
public class QRCodeReaderView extends View {

	/** The system property holding the path of the image the "camera" sees. */
	public static final String IMAGE_PROPERTY = "qrcodereaderview.image";

	public interface OnQRCodeReadListener {

		void onQRCodeRead(String text, PointF[] points);

		/**
		 * This stub never calls cameraNotFound, because it has no camera to miss. An unset or
		 * unreadable image file is reported through QRCodeNotFoundOnCamImage instead.
		 */
		void cameraNotFound();

		void QRCodeNotFoundOnCamImage();
	}

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final CameraManager cameraManager = new CameraManager();
	private OnQRCodeReadListener listener;

	public QRCodeReaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnQRCodeReadListener(OnQRCodeReadListener listener) {
		this.listener = listener;
	}

	public CameraManager getCameraManager() {
		return cameraManager;
	}

	/** The "camera": starting the preview decodes the configured image once. */
	public class CameraManager {

		/** Set while the preview runs; touched on the main thread only. */
		private Object preview;

		public void startPreview() {
			if (preview != null) {
				return;
			}
			final Object token = new Object();
			preview = token;
			new Thread(new Runnable() {
				@Override
				public void run() {
					final Result result = decode(System.getProperty(IMAGE_PROPERTY));
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (preview != token || listener == null) {
								return; // preview stopped meanwhile
							}
							if (result == null) {
								listener.QRCodeNotFoundOnCamImage();
							} else {
								listener.onQRCodeRead(result.getText(), toPoints(result.getResultPoints()));
							}
						}
					});
				}
			}, "QRCodeReaderView-preview").start();
		}

		public void stopPreview() {
			preview = null;
		}
	}

	/** The QR code in the image file, or null if no file is set or nothing decodes. */
	private static Result decode(String path) {
		if (path == null || path.isEmpty()) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
		try {
			return new QRCodeReader().decode(image, Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE));
		} catch (ReaderException e) {
			return null;
		}
	}

	private static PointF[] toPoints(ResultPoint[] resultPoints) {
		if (resultPoints == null) {
			return new PointF[0];
		}
		PointF[] points = new PointF[resultPoints.length];
		for (int i = 0; i < resultPoints.length; i++) {
			points[i] = new PointF(resultPoints[i].getX(), resultPoints[i].getY());
		}
		return points;
	}
}
