/*
 * Puts a bitmap into an ImageView from a memory cache or a three-thread download pool, then posts
 * the result back through a main-looper Handler so only the UI thread touches the view.
 */
package net.FentaRel.JaskaranSingh;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows a picture from the network in an ImageView: from the ImageCache when it is there, else
 * downloaded off the UI thread and set on the UI thread.
 */
public class ImageLoader {
	private ImageCache imageCache = new ImageCache();
	/**
	 * At most three downloads run at once; further submits wait in the pool's queue.
	 */
	private ExecutorService executor = Executors.newFixedThreadPool(3);
	/**
	 * Bound to the main looper, so posted runnables run on the UI thread whichever pool thread
	 * posts them.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	public void displayImage(final String url, final ImageView imageView) {
		// A recycled row's view is tagged with the url it shows now, so a late download for its
		// old url is not set on it.
		imageView.setTag(url);
		Bitmap bitmap = imageCache.getBitmap(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		executor.submit(new Runnable() {
			public void run() {
				final Bitmap downloaded = download(url);
				// A failed or undecodable download caches nothing and leaves the view as it is, so
				// the next display of the same url tries again.
				if (downloaded == null)
					return;
				imageCache.putBitmap(url, downloaded);
				handler.post(new Runnable() {
					public void run() {
						// Checked on the UI thread after any later setTag there, so a view rebound
						// to another url ignores this result.
						if (url.equals(imageView.getTag()))
							imageView.setImageBitmap(downloaded);
					}
				});
			}
		});
	}

	private Bitmap download(String url) {
		try {
			InputStream in = new URL(url).openStream();
			// decodeStream yields null for bytes it cannot decode, which displayImage handles like
			// a failed download.
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
