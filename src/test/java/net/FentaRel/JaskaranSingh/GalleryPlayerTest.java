/*
 * Opens GalleryPlayer on albums and checks the strip, the fitted first picture, swipe and tap
 * navigation, saving with its MediaStore fallback and sharing, then the broken picture, empty
 * album and missing album cases. NATIVE graphics mode decodes bitmaps at their real sizes, which
 * the width checks rely on.
 */
package net.FentaRel.JaskaranSingh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryPlayerTest {

	@Before
	public void setUp() throws Exception {
		TestHost.start();
	}

	GalleryPlayer open(Intent intent) {
		return Robolectric.buildActivity(GalleryPlayer.class, intent).setup().get();
	}

	@Test
	public void albumStripFlingTapSaveAndShare() throws Exception {
		GalleryPlayer album = open(TestHost.tapRow("gallery", 0));
		// Pictures load off the main thread; the album's three are told apart by width, 160, 120
		// and 200.
		TestHost.until(() -> album.currentBitmap != null);
		Gallery strip = (Gallery) album.findViewById(R.id.galleryView1);
		assertEquals(3, strip.getAdapter().getCount());
		assertEquals(160, album.currentBitmap.getWidth());
		// 160x120 fits the width as 320x240, centred in the height above the strip.
		DisplayMetrics screen = new DisplayMetrics();
		album.getWindowManager().getDefaultDisplay().getMetrics(screen);
		ImageView picture = (ImageView) album.findViewById(R.id.imageView1);
		TestHost.until(() -> picture.getDrawable() != null);
		float[] fit = new float[9];
		picture.getImageMatrix().getValues(fit);
		// The top offset is half the height left after the strip and the 240 px picture; 0.5 px
		// allows for rounding.
		assertEquals((screen.heightPixels - strip.getHeight() - 240) / 2f, fit[Matrix.MTRANS_Y], 0.5f);

		View image = album.findViewById(R.id.imageView1);
		// Moving from x 300 to x 20 goes to the next picture, index 1; the reverse swipe returns
		// to index 0.
		TestHost.swipe(image, 300, 20);
		TestHost.until(() -> album.currentBitmap != null && album.currentBitmap.getWidth() == 120);
		assertEquals(1, album.selectedIndex);
		TestHost.swipe(image, 20, 300);
		TestHost.until(() -> album.currentBitmap != null && album.currentBitmap.getWidth() == 160);
		assertEquals(0, album.selectedIndex);

		// Waiting for the first thumbnail makes sure the strip has its children before the item
		// click.
		TestHost.until(() -> ((ImageView) strip.getChildAt(0)).getDrawable() != null);
		// Position 2 selects the third picture, the 200 px one.
		strip.performItemClick(null, 2, 2);
		TestHost.until(() -> album.currentBitmap != null && album.currentBitmap.getWidth() == 200);
		// Save and share are the first two children of the first child of the strip's parent.
		ViewGroup buttons = (ViewGroup) ((ViewGroup) strip.getParent()).getChildAt(0);
		buttons.getChildAt(0).performClick();
		assertTrue(new File(Environment.getExternalStorageDirectory(), "KirtanApp/3.png").isFile());
		buttons.getChildAt(1).performClick();
		Intent chooser = shadowOf(album).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		Uri shared = share.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", shared.getScheme());
		// Reading the shared uri back through the content resolver gives the same 200 px picture,
		// so the uri serves the file just written.
		assertEquals(200, BitmapFactory.decodeStream(album.getContentResolver().openInputStream(shared)).getWidth());

		// Without the album folder the picture goes into a MediaStore row of its own.
		File folder = new File(Environment.getExternalStorageDirectory(), "KirtanApp");
		new File(folder, "3.png").delete();
		folder.delete();
		// A plain file in the folder's place makes the save fall back to a MediaStore row.
		folder.createNewFile();
		buttons.getChildAt(0).performClick();
		assertEquals(200, BitmapFactory.decodeStream(TestHost.lastPicture(album.getContentResolver())).getWidth());
	}

	@Test
	public void aPictureThatDoesNotLoadIsNotShared() throws Exception {
		// The album url is given directly instead of coming from a list row.
		GalleryPlayer album = open(new Intent().putExtra("AlbumID", "http://media.example/gallery/broken")
				.putExtra("AlbumTitle", "Broken").putExtra("AlbumPath", "broken"));
		// This toast shows that loading failed; sharing must then do nothing.
		TestHost.until(() -> "Image could not be found or network error".equals(ShadowToast.getTextOfLatestToast()));
		ViewGroup buttons = (ViewGroup) ((ViewGroup) album.findViewById(R.id.galleryView1).getParent()).getChildAt(0);
		buttons.getChildAt(1).performClick();
		// No chooser started, so a picture that never loaded is not shared.
		assertNull(shadowOf(album).getNextStartedActivity());
	}

	@Test
	public void emptyAlbumSaysSoAndCloses() throws Exception {
		GalleryPlayer album = open(TestHost.tapRow("gallery", 1));
		// The album is read in the background, so the test waits for the activity to finish
		// itself.
		TestHost.until(album::isFinishing);
		assertEquals("No image found in this album", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void missingAlbumShowsError404() throws Exception {
		Intent intent = new Intent().putExtra("AlbumID", "http://media.example/gallery/missing")
				.putExtra("AlbumTitle", "Missing").putExtra("AlbumPath", "missing");
		open(intent);
		// Both checks sit in one condition because the dialog appears only after the background
		// fetch.
		TestHost.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Error 404".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
	}
}
