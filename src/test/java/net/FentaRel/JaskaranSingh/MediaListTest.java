/*
 * Exercises MainActivity's feed list: row fields, paging to the end, search, one load per burst of
 * scroll callbacks, 404 and unreachable-server errors, the Playing line on audio rows, and the
 * intent each media type's row starts. Lists open through TestHost and are waited on with until,
 * because feeds load in the background.
 */
package net.FentaRel.JaskaranSingh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaListTest {

	@Before
	public void setUp() throws Exception {
		TestHost.start();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Scrolls to the footer, which loads page 2, then again once it shows, till the footer hides at the list's end. */
	static void scrollToEnd(MainActivity list) throws InterruptedException {
		// Selecting the last position, the footer, asks for the next page.
		list.listView.setSelection(list.listView.getCount() - 1);
		// Seven rows once page 2 is in and loading has cleared; selecting the footer again then
		// finds no further page, and it hides.
		TestHost.until(() -> list.adapter.getCount() == 7 && !list.loading);
		list.listView.setSelection(list.listView.getCount() - 1);
		TestHost.until(() -> list.footerView.getVisibility() == View.INVISIBLE
				&& list.listView.getLastVisiblePosition() == list.listView.getCount() - 1);
	}

	static Intent tapFirstRowOnceItsThumbnailShows(String mtype) throws InterruptedException {
		MainActivity list = TestHost.openList(mtype);
		ImageView thumb = (ImageView) list.listView.getChildAt(0).findViewById(R.id.list_image);
		// The wait is itself the check that the row's thumbnail loads before the click.
		TestHost.until(() -> thumb.getDrawable() != null);
		list.listView.getChildAt(0).performClick();
		return shadowOf(list).getNextStartedActivity();
	}

	@Test
	public void listShowsPagesUntilTheEnd() throws Exception {
		MainActivity list = TestHost.openList("kirtan_mp3");
		assertEquals("Amar Dev | KIRTAN_MP3", ((TextView) list.findViewById(R.id.customtitleText)).getText().toString());
		View row = list.listView.getChildAt(0);
		assertEquals("Asa di Var", text(row, R.id.title));
		assertEquals("Morning kirtan", text(row, R.id.desc));
		assertEquals("2016-01-03", text(row, R.id.dater));
		assertEquals("1.2 MB", text(row, R.id.sizer));
		assertEquals("00:01", text(row, R.id.duration));
		// Titles use the adapter's own typeface, not the default.
		assertEquals(list.adapter.typeface, ((TextView) row.findViewById(R.id.title)).getTypeface());
		// Japji Sahib has no description; its title still shows.
		TextView noDescTitle = (TextView) list.listView.getChildAt(2).findViewById(R.id.title);
		assertEquals("Japji Sahib", noDescTitle.getText().toString());
		// A non-zero height shows the title was laid out although its description is missing.
		assertTrue(noDescTitle.getHeight() > 0);
		// On a screen under 480 px a title over 50 characters is cut to its first 50 and "...".
		assertEquals("Sukhmani Sahib, the Psalm of Peace, sung in full a...",
				text(list.adapter.getView(4, null, list.listView), R.id.title));

		scrollToEnd(list);
		// The seventh item, the one page 2 brought, has id 107.
		assertEquals("107", list.mapList.get(6).get("id"));
	}

	@Test
	public void searchListsItsMatchesThroughALastPageOfOneItem() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("mtype", "kirtan_mp3").putExtra("kword", "s");
		MainActivity list = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		TestHost.until(() -> !list.loading);
		// Only the start of the url is fixed: keyword, then content type; the rest of the query is
		// not checked.
		assertTrue(list.requestUrl.startsWith("http://media.example/search?search=s&ctype=kirtan_mp3&"));
		list.listView.setSelection(list.listView.getCount() - 1);
		// Six titles hold an "s": page 2 brings one, and the list shows it.
		TestHost.until(() -> list.listView.getCount() == 7 && !list.loading);
		list.listView.setSelection(list.listView.getCount() - 1);
		TestHost.until(() -> list.footerView.getVisibility() == View.INVISIBLE);
		// Six matches against seven list rows: the seventh row is the footer.
		assertEquals(6, list.mapList.size());
		// childCount - 2 is the last item, just above the footer.
		assertEquals("Kirtan Sohila", text(list.listView.getChildAt(list.listView.getChildCount() - 2), R.id.title));
	}

	@Test
	public void scrollCallbacksBeforeALoadStartsStartOneLoad() throws Exception {
		MainActivity list = TestHost.openList("kirtan_mp3");
		List<Runnable> started = new ArrayList<>();
		// Started tasks are captured instead of run, so the first load is still pending when the
		// second callback arrives.
		ShadowPausedAsyncTask.overrideExecutor(started::add);
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list.listView, "mOnScrollListener");
		int next = list.pageIndex + 1;
		// First visible 1 plus 5 visible reaches the total of 6, which asks for the next page; the
		// repeat must be ignored.
		scroll.onScroll(list.listView, 1, 5, 6);
		scroll.onScroll(list.listView, 1, 5, 6);
		assertEquals(1, started.size());
		// pageIndex advanced once, when the single load started.
		assertEquals(next, list.pageIndex);
	}

	@Test
	public void missingSectionShowsError404AndItsButtonCloses() throws Exception {
		// An mtype the server has no feed for answers with a 404 page.
		MainActivity list = TestHost.openList("concerts");
		TestHost.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Error 404", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// The dialog's neutral button must finish the list.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick();
		TestHost.until(list::isFinishing);
	}

	@Test
	public void unreachableServerShowsNetworkErrorAndCloses() throws Exception {
		// Binding a socket and closing it at once leaves a local port with nothing listening;
		// sending HTTP through a proxy on that port makes connections fail.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		MainActivity list = TestHost.openList("kirtan_mp3");
		TestHost.until(list::isFinishing);
		// Only the start of the toast is compared; the rest of its text is not fixed here.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Networ Error."));
	}

	@Test
	public void audioRowsShowRadioLineAndOpenThePlayer() throws Exception {
		MainActivity list = TestHost.openList("kirtan_mp3");
		scrollToEnd(list);
		// The Playing row is the last item, just above the footer.
		View radio = list.listView.getChildAt(list.listView.getChildCount() - 2);
		// The Playing line arrives after the row is bound, so the test waits for it in the date
		// field.
		TestHost.until(() -> text(radio, R.id.dater).equals("Playing:\r\nAsa di Var by Sample Artist"));
		TestHost.until(() -> ((ImageView) radio.findViewById(R.id.list_image)).getDrawable() != null);
		// A radio row's view rebound to another row before its line arrives keeps that row's date.
		View recycled = list.adapter.getView(6, null, list.listView);
		list.adapter.getView(0, recycled, list.listView);
		View fresh = list.adapter.getView(6, null, list.listView);
		// By the time a fresh view's line has arrived, the late line for the recycled view has had
		// its chance to land too.
		TestHost.until(() -> text(fresh, R.id.dater).startsWith("Playing:"));
		assertEquals("2016-01-03", text(recycled, R.id.dater));

		// Back to the top, so child 0 is row 0 again.
		list.listView.setSelection(0);
		TestHost.until(() -> list.listView.getFirstVisiblePosition() == 0);
		list.listView.getChildAt(0).performClick();
		Intent player = shadowOf(list).getNextStartedActivity();
		assertEquals(AudioPlayer.class.getName(), player.getComponent().getClassName());
		// The url goes to the player as the feed gives it, with its space unencoded.
		assertEquals("http://media.example/audio/Asa di Var.mp3", player.getStringExtra("MediaUrl"));
		assertEquals("Asa di Var", player.getStringExtra("MediaTitle"));
		assertEquals("Morning kirtan", player.getStringExtra("MediaDesc"));
	}

	@Test
	public void videoRowShowsItsThumbnailAndPlaysInYouTubePlayer() throws Exception {
		Intent intent = tapFirstRowOnceItsThumbnailShows("kirtan_videos");
		YouTubePlayer player = Robolectric.buildActivity(YouTubePlayer.class, intent).setup().get();
		assertEquals("Sample Artist | ASA DI VAR LIVE", ((TextView) player.findViewById(R.id.customtitleText)).getText().toString());
		// The video row's url reaches the WebView unchanged.
		assertEquals("http://www.youtube.com/watch?v=kv01", shadowOf((WebView) player.findViewById(R.id.webView1)).getLastLoadedUrl());
	}

	@Test
	public void galleryAndScheduleRowsOpenTheirScreens() throws Exception {
		Intent album = tapFirstRowOnceItsThumbnailShows("gallery");
		assertEquals(GalleryPlayer.class.getName(), album.getComponent().getClassName());
		// Gallery rows pass the album url as AlbumID and the album name as AlbumTitle.
		assertEquals("http://media.example/gallery/album1", album.getStringExtra("AlbumID"));
		assertEquals("Vaisakhi 2016", album.getStringExtra("AlbumTitle"));

		// Schedule rows open EventActivity with the picture url, the description and a date.
		Intent event = TestHost.tapRow("schedule", 1);
		assertEquals(EventActivity.class.getName(), event.getComponent().getClassName());
		assertEquals("http://media.example/schedule/event2.png", event.getStringExtra("MediaUrl"));
		assertEquals("Three-day reading, all welcome", event.getStringExtra("MediaDesc"));
		// Only checked as present; the date's format is not fixed here.
		assertNotNull(event.getStringExtra("MediaDate"));
	}
}
