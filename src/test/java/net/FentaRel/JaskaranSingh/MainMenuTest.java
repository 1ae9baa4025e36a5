/*
 * Builds MainMenu directly and checks the start screen: locale, title, grid labels and view reuse,
 * banner height, the started service and the options menu; then grid taps with and without a
 * network, and the about button leading to the contact text.
 */
package net.FentaRel.JaskaranSingh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
	/**
	 * The application shared by the activities each test builds; its shadows record started
	 * services and hold the connectivity state.
	 */
	Application app = RuntimeEnvironment.getApplication();

	@Test
	public void startShowsTheHomeGridAndStartsTheService() {
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		// Building the menu leaves the default Locale set to hin and IND.
		assertEquals("hin", Locale.getDefault().getLanguage());
		assertEquals("IND", Locale.getDefault().getCountry());
		assertEquals("Amar Dev", ((TextView) menu.findViewById(R.id.customtitleText)).getText().toString());
		GridView grid = (GridView) menu.findViewById(R.id.GridView01);
		String[] labels = {"Audio", "Video", "Album", "Schedule"};
		for (int i = 0; i < labels.length; i++) {
			// Each cell is built with no view to reuse, checking the label at each position.
			TextView label = (TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.icon_text);
			assertEquals(labels[i], label.getText().toString());
		}
		// A view made for position 0 and handed back for position 3 must be relabelled, not left
		// showing the first label.
		View recycled = grid.getAdapter().getView(0, null, grid);
		TextView reused = (TextView) grid.getAdapter().getView(3, recycled, grid).findViewById(R.id.icon_text);
		assertEquals("Schedule", reused.getText().toString());
		DisplayMetrics metrics = menu.getResources().getDisplayMetrics();
		// The banner is the screen height divided by 2.5 and truncated: 800 px gives 320.
		assertEquals((int) (metrics.heightPixels / 2.5), menu.findViewById(R.id.imageView2).getLayoutParams().height);
		assertEquals(BackgroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// A PopupMenu supplies an empty Menu to inflate the options into.
		Menu options = new PopupMenu(menu, grid).getMenu();
		assertTrue(menu.onCreateOptionsMenu(options));
		assertEquals("Settings", options.findItem(R.id.menu_settings).getTitle().toString());
	}

	@Test
	public void gridTapOpensTheSectionOrSaysNoInternet() {
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		GridView grid = (GridView) menu.findViewById(R.id.GridView01);
		// Position 2 opens MainActivity with mtype gallery.
		grid.performItemClick(grid.getChildAt(2), 2, 0);
		Intent opened = shadowOf(menu).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("gallery", opened.getStringExtra("mtype"));

		// With no active network a tap starts nothing and shows the No Internet dialog instead.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertNull(shadowOf(menu).getNextStartedActivity());
		assertEquals("No Internet", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void aboutButtonOpensTheContactDetail() {
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		ViewGroup content = (ViewGroup) menu.findViewById(R.id.GridView01).getParent();
		// The about button is the third child of the grid's parent.
		content.getChildAt(2).performClick();
		Intent opened = shadowOf(menu).getNextStartedActivity();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, opened).setup().get();
		String text = ((TextView) about.findViewById(R.id.textAbout)).getText().toString();
		// Both the phone number and the email address must appear in the about text.
		assertTrue(text.contains("01234567890") && text.contains("support@mail.example"));
	}
}
