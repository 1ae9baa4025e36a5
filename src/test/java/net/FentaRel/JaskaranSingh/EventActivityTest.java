/*
 * Opens EventActivity from the first schedule row and waits for its picture, then checks the title
 * bar, text and picture size, tap-toggled controls, saving to a folder or to MediaStore, sharing
 * through a content uri, and the limits on pinch zoom.
 */
package net.FentaRel.JaskaranSingh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventActivityTest {
	EventActivity event;

	@Before
	public void openFirstEvent() throws Exception {
		TestHost.start();
		event = Robolectric.buildActivity(EventActivity.class, TestHost.tapRow("schedule", 0)).setup().get();
		// The tests read event.bitmap, so each waits for textView1 to go GONE first.
		TestHost.until(() -> event.findViewById(R.id.textView1).getVisibility() == View.GONE);
	}

	String text(int id) {
		return ((TextView) event.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheEventTogglesControlsSavesAndShares() throws Exception {
		assertEquals("Sample Artist | GURPURAB KIRTAN", text(R.id.customtitleText));
		assertEquals("Gurpurab kirtan", text(R.id.textTitle));
		// Description and date share one text view, joined by a newline.
		assertEquals("Evening programme at the gurdwara, 6 pm to 9 pm\n2016-11-14", text(R.id.textDesc));
		assertEquals(200, event.bitmap.getWidth());

		// Starting and ending at 100 the swipe moves nowhere and acts as a tap: the first hides
		// the controls, the second shows them.
		TestHost.swipe(event.imageView, 100, 100);
		assertEquals(View.INVISIBLE, event.controlsLayout.getVisibility());
		TestHost.swipe(event.imageView, 100, 100);
		assertEquals(View.VISIBLE, event.controlsLayout.getVisibility());

		event.findViewById(R.id.buttonSave).performClick();
		assertTrue(new File(Environment.getExternalStorageDirectory(), "SampleArtist/event1.png").isFile());
		((ViewGroup) event.controlsLayout).getChildAt(1).performClick();
		// The share button is controlsLayout's second child; it starts a chooser wrapping an
		// intent whose stream is a content uri, not a file path.
		Intent chooser = shadowOf(event).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", shared.getScheme());

		// Without the album folder the picture goes into a MediaStore row of its own.
		File folder = new File(Environment.getExternalStorageDirectory(), "SampleArtist");
		new File(folder, "event1.png").delete();
		folder.delete();
		// A plain file where the folder should be means the folder cannot be used, so the save
		// must take the MediaStore path.
		folder.createNewFile();
		event.findViewById(R.id.buttonSave).performClick();
		// lastPicture reads the newest MediaStore image; non-empty bytes show the fallback wrote
		// it.
		assertTrue(TestHost.lastPicture(event.getContentResolver()).readAllBytes().length > 0);
	}

	@Test
	public void pinchZoomStaysBetweenOneAndThreeTimesTheFittedSize() {
		float[] values = new float[9];
		event.imageView.getImageMatrix().getValues(values);
		// Right after layout the image matrix holds the fit-to-view scale that the zoom limits are
		// measured from.
		float fitted = values[Matrix.MSCALE_X];
		// 20 to 300 px multiplies the gap by 15, clamped to 3 times fitted; from there 300 to 20
		// divides by 15, giving 0.2 times fitted, clamped back up to fitted.
		assertEquals(3 * fitted, scaleAfterPinch(20, 300), 0.001f);
		assertEquals(fitted, scaleAfterPinch(300, 20), 0.001f);
	}

	/** Two fingers that start fromGap px apart and end toGap px apart; the scale they leave. */
	float scaleAfterPinch(float fromGap, float toGap) {
		// One down time for the whole gesture; twoFingers stamps its events 10 ms later.
		long t = SystemClock.uptimeMillis();
		event.imageView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// POINTER_DOWN with pointer index 1 shifted into the action adds the second finger at the
		// starting gap.
		event.imageView.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), fromGap));
		event.imageView.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_MOVE, toGap));
		float[] values = new float[9];
		event.imageView.getImageMatrix().getValues(values);
		return values[Matrix.MSCALE_X];
	}

	static MotionEvent twoFingers(long t, int action, float gap) {
		MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		for (int i = 0; i < 2; i++) {
			properties[i].id = i;
			// Finger 0 stays at x 100 and finger 1 sits gap px to its right, so only the distance
			// between them changes.
			coords[i].x = 100 + i * gap;
			coords[i].y = 100;
		}
		// Two pointers, no meta or button state, precision 1 by 1, device 0, no edge flags, source
		// 0 and flags 0.
		return MotionEvent.obtain(t, t + 10, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
