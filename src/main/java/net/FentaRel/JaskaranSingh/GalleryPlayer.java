/*
 * Shows one album as a horizontal thumbnail strip above a large image view that can be panned,
 * pinch-zoomed and swiped between pictures, and lets the shown picture be saved or shared.
 * onCreate reads the album from the intent and calls loadAlbum. loadAlbum fetches and parses the
 * album's XML on a worker thread into albumItems, then installs GalleryAdapter on the UI thread
 * and selects the first picture. Every picture change, from a thumbnail tap or a fling, runs a
 * BitmapLoadTask that fills currentBitmap from bitmapCache or the network and fits it to the view.
 * The touch listener edits imageMatrix in place, and saveimg and shareimg compress whatever
 * currentBitmap holds for the entry at selectedIndex.
 */
package net.FentaRel.JaskaranSingh;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Images.Media;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GalleryPlayer extends Activity {

	/**
	 * One map per XML item with the keys thumb, date and url; the thumb and url values are paths
	 * that get appended to baseUrl.
	 */
	private ArrayList<HashMap<String, String>> albumItems;
	private Gallery gallery;
	private GalleryAdapter adapter;
	private ImageView imageView;
	private DisplayMetrics displayMetrics;
	public ImageLoader imageLoader;
	public ProgressBar progressBar;
	private String requestUrl;
	private String albumId;
	private String albumPath;
	private String albumTitle;
	private final String baseUrl = "http://kirtanapp.example";

	private PageFetcher xmlFetcher;
	private String responseBody;
	private Document document;
	private NodeList itemNodes;
	/**
	 * Index into albumItems of the picture on screen; it is -1 until the first picture is picked,
	 * so selectImage(1) then lands on index 0.
	 */
	public int selectedIndex;

	/**
	 * imageMatrix is what the view draws with; savedMatrix is a snapshot taken when a drag or
	 * pinch starts, so each move is applied to the starting state rather than accumulated.
	 */
	private Matrix imageMatrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	/**
	 * Pinch zoom as a multiple of fitScale, stored before clamping; while it exceeds 1,
	 * selectImage ignores swipes, so flinging across a zoomed picture does not switch pictures.
	 */
	private float currentScale = 1.0f;
	/** The matrix scale that fits the image to the view; pinch zoom is measured from it. */
	private float fitScale = 1.0f;
	private int viewHeight, imageHeight, imageWidth, screenWidth;
	/**
	 * 0 means no gesture, 1 a one-finger drag, 2 a two-finger pinch.
	 */
	int touchMode = 0;
	private PointF startPoint = new PointF();
	private PointF pinchCenter = new PointF();
	private float startDistance = 1f;
	private ImageCache bitmapCache = new ImageCache();
	/**
	 * Last bitmap produced by a load, shared between the load task and the save and share
	 * handlers.
	 */
	Bitmap currentBitmap;

	/**
	 * Distance in pixels between the first two pointers; it is called only from pinch handling,
	 * where a second pointer is down.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * Writes the midpoint of the first two pointers into the caller's point object; that point is
	 * the pivot for zooming.
	 */
	private void computeMidpoint(PointF point, MotionEvent event) {
		point.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event
				.getY(1)) / 2);
	}

	/**
	 * Starts the fetch on a new thread and returns at once, always with true; results reach the
	 * views only through runOnUiThread, since views may not be touched from the worker.
	 */
	private boolean loadAlbum(final String albumUrl) {
		final ProgressDialog progressDialog = ProgressDialog.show(
				GalleryPlayer.this, "", " Loading from Server\n Please wait...");
		Thread t = new Thread() {
			public void run() {
				albumItems = new ArrayList<HashMap<String, String>>();

				requestUrl = albumUrl + "?mapp=1";
				Log.d("ALBUM2:", requestUrl);
				requestUrl = requestUrl.replaceAll(" ", "%20");
				try {
					xmlFetcher = new PageFetcher();
					responseBody = xmlFetcher.fetchXml(requestUrl);
					// A not-found response is recognized by its body text, not a status code, and
					// leads to the error dialog instead of parsing.
					if (responseBody.contains("404 Not Found")) {
						progressDialog.cancel();
						showAlbumError();

					} else {
						document = xmlFetcher.parseDocument(responseBody);
						itemNodes = document.getElementsByTagName("item");

						// Items keep their XML order, which is the order shown in the strip and
						// the order swipes step through.
						for (int i = 0; i < itemNodes.getLength(); i++) {
							HashMap<String, String> map = new HashMap<String, String>();
							Element itemElement = (Element) itemNodes.item(i);
							map.put("thumb", xmlFetcher.getValue(itemElement,
									"thumb"));
							map.put("date", xmlFetcher.getValue(itemElement,
									"date"));
							map.put("url",
									xmlFetcher.getValue(itemElement, "url"));
							albumItems.add(map);
						}
						runOnUiThread(new Runnable() {
							public void run() {
								// Reset here so that the selectImage(1) below moves from -1 to
								// index 0, the first picture.
								selectedIndex = -1;
								adapter = new GalleryAdapter(GalleryPlayer.this);
								gallery.setAdapter(adapter);
								progressDialog.cancel();
								// An empty album closes the activity after the toast.
								if (adapter.getCount() == 0) {
									Toast.makeText(getBaseContext(),
											"No image found in this album",
											Toast.LENGTH_LONG).show();
									finish();
								} else {
									selectImage(1);
								}
								// Tap handling is attached only here, after the items exist, so a
								// tap never indexes an unfilled list.
								gallery.setOnItemClickListener(itemClickListener);
							}
						});
					}
				} catch (NullPointerException e) {
					// A NullPointerException from the fetch or parse is reported to the user as a
					// network error; every failure path here ends the activity.
					Log.e("Exception",
							"GalleryPlayer 101, Network error while connecting...");
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getBaseContext(),
									"Networ Error.\r\nPlease check settings.",
									Toast.LENGTH_LONG).show();
							finish();
						}
					});
				} catch (IllegalArgumentException e) {
					Log.e("Exception",
							"GalleryPlayer 102, Illegal Exception...");
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(
									getBaseContext(),
									"Error 103 in GalleryPlayer\r\nPlease report this error to developers",
									Toast.LENGTH_LONG).show();
							finish();
						}
					});
				} catch (Exception e) {
					Log.e("Exception", "GalleryPlayer 104, exception...");
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(
									getBaseContext(),
									"Exception in GalleryPlayer 105\r\nPlease report this error to developers",
									Toast.LENGTH_LONG).show();
							finish();
						}
					});
				}
			}
		};
		t.start();
		return true;
	}

	/**
	 * True when the system reports an active network; no connection is attempted.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		return activeNetwork != null;
	}

	/**
	 * A tapped thumbnail loads its full picture from the item's url; with no network only an alert
	 * is shown and the selection stays unchanged.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			if (!isNetworkAvailable()) {
				AlertDialog alertDialog = new AlertDialog.Builder(
						GalleryPlayer.this).create();
				alertDialog.setTitle("KirtanApp");
				alertDialog
						.setMessage("No Internet Connectivity Detected!\t\nPlease enable internet and try again.");
				alertDialog.setIcon(R.drawable.play);
				alertDialog.setButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
				alertDialog.show();
			} else {
				HashMap<String, String> item = albumItems.get(position);
				String url = baseUrl + item.get("url");
				new BitmapLoadTask().execute(url);
				// The index is set as the load starts, not when the bitmap arrives.
				selectedIndex = position;
			}
		}
	};

	/**
	 * Posts to the UI thread, so the worker in loadAlbum can call it; the dialog's only button
	 * ends the activity.
	 */
	public void showAlbumError() {
		runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog alertDialog = new AlertDialog.Builder(
						GalleryPlayer.this)
						.setMessage(
								"Data not loaded from Server. Please try after some time.")
						.setTitle("Error 404")
						.setNeutralButton("go Back",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										finish();
									}
								}).create();
				alertDialog.show();
			}
		});
	}

	/**
	 * Reads albumItems directly, so it is created only after the list is filled; getItem returns
	 * the position itself rather than the map.
	 */
	public class GalleryAdapter extends BaseAdapter {
		Context context;

		public GalleryAdapter(Context c) {
			context = c;
		}

		public int getCount() {
			return albumItems.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			HashMap<String, String> item = albumItems.get(position);

			// A new 120 by 90 view is built on every call, and imageLoader fetches its thumbnail
			// from baseUrl plus the item's thumb path.
			ImageView i = new ImageView(context);
			String url = baseUrl + item.get("thumb");
			imageLoader.displayImage(url, i);
			i.setScaleType(ImageView.ScaleType.FIT_XY);
			i.setLayoutParams(new Gallery.LayoutParams(120, 90));
			return i;
		}
	}

	/**
	 * Moves relative to the current picture, so 1 means next and -1 previous. Example: at index 0
	 * of 5, -1 gives -1 and is ignored; at index 4, 1 gives 5 and is ignored. Moves are also
	 * ignored while zoomed past the fitted size.
	 */
	public void selectImage(int index) {
		int newidx = selectedIndex + index;
		if (newidx >= 0 && newidx < albumItems.size()) {
			if (currentScale <= 1) {
				String url = baseUrl + albumItems.get(newidx).get("url");
				Log.d("PicSelected:", url);
				new BitmapLoadTask().execute(url);
				gallery.setSelection(newidx);
				selectedIndex = newidx;
			}
		}
	}

	/**
	 * A fling counts when it covers more than 200 pixels and moves faster than 300 pixels per
	 * second along that axis; a leftward fling goes to the next picture and a rightward one to the
	 * previous.
	 */
	private class GestureListener extends
			GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			if ((e1.getX() - e2.getX() > 200)
					&& (Math.abs(velocityX) > 300)) {// right-to-left
				selectImage(1);
			}
			else if ((e2.getX() - e1.getX() > 200)
					&& (Math.abs(velocityX) > 300)) {// left-to-right
				selectImage(-1);
			}
			else if ((e1.getY() - e2.getY() > 200)
					&& (Math.abs(velocityY) > 300)) {// bottom-to-top

			}
			else if ((e2.getY() - e1.getY() > 200)
					&& (Math.abs(velocityY) > 300)) {// top-to-bottom

			}
			// Returning false leaves the events unconsumed; the touch listener ignores this result
			// and handles the events anyway.
			return false;
		}
	}

	/**
	 * Raw AsyncTask: the single url argument is loaded on a worker thread, and the result is shown
	 * on the UI thread in onPostExecute.
	 */
	private class BitmapLoadTask extends AsyncTask {

		protected Bitmap loadBitmap(String... urls) {
			try {
				String url = urls[0];
				// Bitmaps are cached by full url, so returning to a picture skips the download.
				currentBitmap = bitmapCache.getBitmap(url);
				if (currentBitmap == null) {
					currentBitmap = BitmapFactory.decodeStream((InputStream) new URL(
							url).getContent());

					bitmapCache.putBitmap(url, currentBitmap);
				}
			} catch (Exception e) {
				// After a failed download currentBitmap still holds the null from the cache miss,
				// so null is returned and showBitmap reports the error.
				e.printStackTrace();
			}
			return currentBitmap;
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return loadBitmap((String) params[0]);
		}

		@Override
		protected void onPostExecute(Object result) {
			showBitmap((Bitmap) result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The bar stays visible until showBitmap hides it on either outcome.
			progressBar.setVisibility(View.VISIBLE);
		}

		protected void showBitmap(Bitmap bitmap) {
			if (bitmap != null) {
				imageWidth = bitmap.getWidth();
				imageHeight = bitmap.getHeight();
				imageView.setImageBitmap(bitmap);
				// The strip is laid out by now; in onCreate its height still read 0.
				viewHeight = displayMetrics.heightPixels - gallery.getHeight();

				// fit into screen
				Matrix matrix = imageView.getImageMatrix();
				// Example: a 1000 by 800 image in a 480 by 600 area scales by min(480/1000,
				// 600/800) = 0.48 to 480 by 384 and is moved (600 - 384) / 2 = 108 down to center
				// it.
				RectF imageRect = new RectF(0, 0, imageWidth, imageHeight);
				RectF viewRect = new RectF(0, 0, screenWidth, viewHeight);
				matrix.setRectToRect(imageRect, viewRect,
						Matrix.ScaleToFit.CENTER);
				matrix.postTranslate(0, 0);
				imageMatrix.set(matrix);
				float[] fitted = new float[9];
				matrix.getValues(fitted);
				// The fitted MSCALE_X becomes fitScale, the base for the pinch limits; resetting
				// currentScale to 1 re-enables swipes for the new picture.
				fitScale = fitted[Matrix.MSCALE_X];
				imageView.setImageMatrix(imageMatrix);
				progressBar.setVisibility(View.GONE);
				currentScale = 1.0f;

			} else {
				progressBar.setVisibility(View.GONE);
				Toast.makeText(GalleryPlayer.this,
						"Image could not be found or network error",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Requires the intent extras AlbumTitle, AlbumID and AlbumPath; the custom title feature must
	 * be requested before setContentView, and the title layout set after it.
	 */
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		super.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_gallery_player);
		super.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.dgn_titlebar);

		TextView myTitleText = (TextView) findViewById(R.id.customtitleText);
		Locale loc = new Locale("en");
		albumTitle = getIntent().getExtras().getString("AlbumTitle");
		albumTitle = albumTitle.toUpperCase(loc);
		myTitleText.setText("Kirtan App | ALBUM");

		imageView = (ImageView) findViewById(R.id.imageView1);
		albumId = getIntent().getExtras().getString("AlbumID");
		albumPath = getIntent().getExtras().getString("AlbumPath");
		imageLoader = new ImageLoader(GalleryPlayer.this);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);

		gallery = (Gallery) findViewById(R.id.galleryView1);

		selectedIndex = -1;
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// First estimate only; showBitmap recomputes this before each fit.
		viewHeight = displayMetrics.heightPixels - gallery.getHeight();
		screenWidth = displayMetrics.widthPixels;

		// The album id is passed as the URL to fetch.
		loadAlbum(albumId);

		final GestureDetector gestureDetector = new GestureDetector(
				new GestureListener());
		imageView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				float[] values = null;
				// Every event goes to the gesture detector first, so flings are detected alongside
				// the drag and pinch handling below.
				gestureDetector.onTouchEvent(event);
				// Masking drops the pointer index bits, so second-finger events match POINTER_DOWN
				// and POINTER_UP.
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					savedMatrix.set(imageMatrix);
					startPoint.set(event.getX(), event.getY());
					touchMode = 1;
					break;
				case MotionEvent.ACTION_UP:
				// Lifting any finger ends the gesture; a finger still down does not resume
				// dragging until it is pressed again.
				case MotionEvent.ACTION_POINTER_UP:
					touchMode = 0;

					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					startDistance = spacing(event);
					// Fingers closer than 10 pixels do not start a pinch, which keeps the later
					// division by startDistance away from near-zero values.
					if (startDistance > 10f) {
						savedMatrix.set(imageMatrix);
						computeMidpoint(pinchCenter, event);
						touchMode = 2;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if (touchMode == 1) {

						// Offsets are measured from the drag start and applied to savedMatrix, so
						// each move replaces the previous one instead of adding to it.
						float dx = event.getX() - startPoint.x;
						float dy = event.getY() - startPoint.y;
						values = new float[9];
						savedMatrix.getValues(values);
						float translationX = values[Matrix.MTRANS_X];
						float translationY = values[Matrix.MTRANS_Y];

						float scaleX = values[Matrix.MSCALE_X];
						float scaleY = values[Matrix.MSCALE_Y];

						// for computing image bounds
						float currentImageWidth = imageWidth * scaleX;
						float currentImageHeight = imageHeight * scaleY;

						translationX += dx;
						translationY += dy;

						// An image wider than the screen may slide only until an edge meets the
						// screen side; a narrower one stays fully inside. Example: 800 wide on 480
						// keeps translationX in [-320, 0]; 300 wide keeps it in [0, 180].
						float maxTransX = screenWidth - currentImageWidth;
						float maxTransY = viewHeight - currentImageHeight;

						// setting translation and bound check
						if (screenWidth < currentImageWidth) {
							if (translationX < maxTransX) {
								translationX = maxTransX;
							} else if (translationX > 0) {
								translationX = 0;
							}
						} else {
							if (translationX > maxTransX) {
								translationX = maxTransX;
							} else if (translationX < 0) {
								translationX = 0;
							}
						}
						// Same rule vertically against viewHeight.
						if (viewHeight < currentImageHeight) {
							if (translationY < maxTransY) {
								translationY = maxTransY;
							} else if (translationY > 0) {
								translationY = 0;
							}
						} else {
							if (translationY > maxTransY) {
								translationY = maxTransY;
							} else if (translationY < 0) {
								translationY = 0;
							}
						}
						values[Matrix.MTRANS_X] = translationX;
						values[Matrix.MTRANS_Y] = translationY;

						imageMatrix.setValues(values);

					} else if (touchMode == 2) {
						values = new float[9];
						float newDistance = spacing(event);
						if (newDistance > 10f) {
							// The scale factor is the current finger distance over the starting
							// one, applied to the saved matrix about the pinch center; e.g. 100 to
							// 150 pixels gives 1.5.
							imageMatrix.set(savedMatrix);
							float tScale = newDistance / startDistance;
							imageMatrix.postScale(tScale, tScale,
									pinchCenter.x, pinchCenter.y);
						}

						imageMatrix.getValues(values);
						// 1 is the fitted size
						float scalex = values[Matrix.MSCALE_X] / fitScale;
						float scaley = values[Matrix.MSCALE_Y] / fitScale;
						Log.i("Touch", "scale " + Float.toString(scalex) + ":"
								+ Float.toString(scaley));
						// Clamps zoom to between 1 and 3 times the fitted size. Example: fitScale
						// 0.5 and a matrix scale of 2.0 give scalex 4, so postScale(0.75) brings
						// the matrix to 1.5, three times fitted.
						if (scalex <= 1.0f) {
							imageMatrix.postScale(1 / scalex, 1 / scaley,
									pinchCenter.x, pinchCenter.y);
						}

						else if (scalex >= 3.0f) {
							imageMatrix.postScale(3 / scalex, 3 / scaley,
									pinchCenter.x, pinchCenter.y);
						}

						// Stores the ratio before clamping, so any pinch at or below the fitted
						// size leaves it at most 1 and re-enables swipes.
						currentScale = scalex;
					}
					break;

				}
				imageView.setImageMatrix(imageMatrix);
				// Consuming every event keeps the move and up events coming to this listener.
				return true;
			}
		});

	}

	/**
	 * Needs selectedIndex at a valid item and currentBitmap loaded. The file is named by the url's
	 * last segment, e.g. ".../img/a.jpg" gives "a.jpg", and the picture is re-encoded as JPEG at
	 * quality 100.
	 */
	public void saveimg(View view) {
		progressBar.setVisibility(View.VISIBLE);
		String url = baseUrl + albumItems.get(selectedIndex).get("url");
		String filename = url.substring(url.lastIndexOf('/') + 1);
		File path = new File(Environment.getExternalStorageDirectory()
				.toString() + "/KirtanApp");
		path.mkdirs();
		// If the folder cannot be created, the picture goes into the media store instead, with the
		// album title as its description.
		if (!path.isDirectory()) {
			Toast.makeText(getApplicationContext(),
					"Cant access SD card.\nWill try to save to internal storage...",
					Toast.LENGTH_SHORT).show();
			ContentValues values = new ContentValues();
			values.put(Media.TITLE, filename);
			values.put(Media.DESCRIPTION, albumTitle);
			values.put(Media.DATE_TAKEN, System.currentTimeMillis());
			values.put(Media.MIME_TYPE, "image/jpeg");
			// The row gets the picture's bytes, written through the resolver.
			try (OutputStream outPut = getContentResolver().openOutputStream(
					getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values))) {
				currentBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outPut);
				Toast.makeText(getApplicationContext(),
						"Image saved to internal gallery", Toast.LENGTH_SHORT)
						.show();
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "Image could not be saved",
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
			progressBar.setVisibility(View.GONE);
		} else {
			File outputFile = new File(path, filename);

			// An existing file of the same name is replaced.
			if (outputFile.exists()) {
				outputFile.delete();
			}
			try (FileOutputStream outPut = new FileOutputStream(outputFile)) {
				currentBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outPut);

				outPut.flush();
				// Adds the file to the media store and broadcasts a scan request so it appears in
				// gallery apps.
				Media.insertImage(getContentResolver(),
						outputFile.getAbsolutePath(), filename, albumTitle);
				sendBroadcast(new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
						Uri.fromFile(outputFile)));
				progressBar.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(),
						"Image saved to album: KirtanApp",
						Toast.LENGTH_SHORT).show();

			} catch (Exception e) {
				progressBar.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), "Image could not be saved",
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	}

	/**
	 * Writes currentBitmap as JPEG into app-private storage under the url's last segment, then
	 * offers it through a chooser; if the write fails nothing is offered.
	 */
	public void shareimg(View view) {
		progressBar.setVisibility(View.VISIBLE);
		String url = baseUrl + albumItems.get(selectedIndex).get("url");
		String filename = url.substring(url.lastIndexOf('/') + 1);

		try (FileOutputStream outPut = openFileOutput(filename,
				Context.MODE_PRIVATE)) {
			currentBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outPut);
			outPut.flush();
		} catch (Exception e) {
			progressBar.setVisibility(View.GONE);
			e.printStackTrace();
			// Nothing is shared without the picture's file.
			return;
		}

		// The file stays private; the receiving app is granted reading it through ShareProvider.
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		// The flag lets the chosen app read the content URI without a storage permission of its
		// own.
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		shareIntent.setType("image/*");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT,
				"Photo from App KirtanApp");
		shareIntent.putExtra(Intent.EXTRA_TEXT, "Waheguru, check this photo!");

		shareIntent.putExtra(Intent.EXTRA_STREAM, ShareProvider.uriFor(filename));

		progressBar.setVisibility(View.GONE);
		startActivity(Intent.createChooser(shareIntent, "Share via"));
	}
}
