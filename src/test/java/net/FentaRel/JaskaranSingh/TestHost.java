/*
 * Starts a local media server once per JVM, reachable over HTTP and over a TLS tunnel. Each start
 * call then points the JVM's proxy settings and default HTTPS trust at it, so the app's own URL
 * code lands there. The other helpers drive screens under Robolectric. until pumps the main looper
 * while real threads do the loading, and openList and tapRow depend on it.
 */
package net.FentaRel.JaskaranSingh;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore.Images.Media;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.security.KeyStore;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import mediaserver.MediaServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Points the app at the stand-in media server, as a device's network would carry it. */
final class TestHost {
	/**
	 * Kept across tests, so the key store, TLS setup and server are made only on the first start.
	 */
	static MediaServer server;
	static int httpsPort;
	static SSLContext trust;

	static MediaServer start() throws Exception {
		if (server == null) {
			server = new MediaServer(new File("stubs/media"), 0);
			// media.example's certificate, made here, is the one this device trusts.
			File store = File.createTempFile("media", ".p12");
			// Only the unique name is wanted: the empty file is removed so that keytool creates a
			// new key store at that path.
			store.delete();
			store.deleteOnExit();
			new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair",
					"-keyalg", "RSA", "-dname", "CN=media.example", "-ext", "SAN=dns:media.example",
					"-keystore", store.getPath(), "-storepass", "password").inheritIO().start().waitFor();
			// The one store is the server's key and, below, the client's trust, so the self-signed
			// certificate is accepted.
			KeyStore keys = KeyStore.getInstance(store, "password".toCharArray());
			httpsPort = server.startHttps(keys, "password".toCharArray());
			TrustManagerFactory trusted = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trusted.init(keys);
			trust = SSLContext.getInstance("TLS");
			trust.init(null, trusted.getTrustManagers(), null);
		}
		// Set on every call, outside the once-only block. Plain HTTP goes straight to the server;
		// HTTPS goes to the tunnel port.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(httpsPort));
		HttpsURLConnection.setDefaultSSLSocketFactory(trust.getSocketFactory());
		// A content handler factory can be set only once per JVM. A later call throws an Error,
		// which is caught so that repeated starts go on.
		try {
			// On Android URL.getContent() of a picture is its InputStream, as the app expects.
			URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
				@Override
				public Object getContent(URLConnection connection) throws IOException {
					return connection.getInputStream();
				}
			});
		} catch (Error alreadySet) {
		}
		return server;
	}

	/** Opens a section's list from the home grid's intent and waits for its first page. */
	static MainActivity openList(String mtype) throws InterruptedException {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("mtype", mtype);
		MainActivity list = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		until(() -> !list.loading || list.isFinishing());
		return list;
	}

	/** Taps a row of a section's list and returns the intent the row sends. */
	static Intent tapRow(String mtype, int row) throws InterruptedException {
		MainActivity list = openList(mtype);
		// getChildAt counts laid-out rows from the first visible one, so the row must be on
		// screen.
		list.listView.getChildAt(row).performClick();
		// Null when the tap started no activity.
		return shadowOf(list).getNextStartedActivity();
	}

	/** A touch of one finger from one point to another, as a tap, drag or fling makes it. */
	static void swipe(View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		// Down, a halfway move, then up, 10 ms apart at y 100; when fromX equals toX this makes a
		// tap.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	/** The picture last added to the MediaStore, as its bytes are read back. */
	static InputStream lastPicture(ContentResolver resolver) throws IOException {
		// Sorting by _ID descending puts the newest insert first, so at least one picture must
		// exist.
		try (Cursor row = resolver.query(Media.EXTERNAL_CONTENT_URI, null, null, null, Media._ID + " DESC")) {
			row.moveToFirst();
			return resolver.openInputStream(ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, row.getLong(row.getColumnIndex(Media._ID))));
		}
	}

	/** Runs the main looper until the condition holds, while background work goes on. */
	static void until(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			// Advances the looper's clock 10 ms, then sleeps 10 ms of real time so background
			// threads can progress; the 10 s deadline allows about a thousand rounds.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
	}
}
