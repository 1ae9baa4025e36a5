/*
 * Shows the about screen under the app's custom title bar and fills in that bar's text once the
 * title layout is installed.
 */
package net.FentaRel.JaskaranSingh;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

/**
 * The about text with the contact detail that the app's error messages point to.
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which fixes the window's features; setFeatureInt after
		// it installs the layout that holds customtitleText.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_about);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.dgn_titlebar);
		((TextView) findViewById(R.id.customtitleText)).setText("Amar Dev | ABOUT");
	}
}
