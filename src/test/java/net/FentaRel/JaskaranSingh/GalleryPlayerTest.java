package net.FentaRel.JaskaranSingh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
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
		TestHost.until(() -> album.currentBitmap != null);
		Gallery strip = (Gallery) album.findViewById(R.id.galleryView1);
		assertEquals(3, strip.getAdapter().getCount());
		assertEquals(160, album.currentBitmap.getWidth());

		View image = album.findViewById(R.id.imageView1);
		TestHost.swipe(image, 300, 20);
		TestHost.until(() -> album.currentBitmap != null && album.currentBitmap.getWidth() == 120);
		assertEquals(1, album.selectedIndex);
		TestHost.swipe(image, 20, 300);
		TestHost.until(() -> album.currentBitmap != null && album.currentBitmap.getWidth() == 160);
		assertEquals(0, album.selectedIndex);

		TestHost.until(() -> ((ImageView) strip.getChildAt(0)).getDrawable() != null);
		strip.performItemClick(null, 2, 2);
		TestHost.until(() -> album.currentBitmap != null && album.currentBitmap.getWidth() == 200);
		ViewGroup buttons = (ViewGroup) ((ViewGroup) strip.getParent()).getChildAt(0);
		buttons.getChildAt(0).performClick();
		assertTrue(new File(Environment.getExternalStorageDirectory(), "KirtanApp/3.png").isFile());
		buttons.getChildAt(1).performClick();
		Intent chooser = shadowOf(album).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("3.png", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
	}

	@Test
	public void emptyAlbumSaysSoAndCloses() throws Exception {
		GalleryPlayer album = open(TestHost.tapRow("gallery", 1));
		TestHost.until(album::isFinishing);
		assertEquals("No image found in this album", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void missingAlbumShowsError404() throws Exception {
		Intent intent = new Intent().putExtra("AlbumID", "http://media.example/gallery/missing")
				.putExtra("AlbumTitle", "Missing").putExtra("AlbumPath", "missing");
		open(intent);
		TestHost.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Error 404".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
	}
}
