/*
 * Reads MediaTitle and MediaUrl from the launching intent, shows the upper-cased title in the
 * custom title bar and loads the url in a WebView with JavaScript enabled.
 */
package net.FentaRel.JaskaranSingh;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.Locale;

/**
 * Plays the MediaUrl video in a WebView under the item's title.
 */
public class YouTubePlayer extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_you_tube_player);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.dgn_titlebar);
		// Both extras are required: with no MediaTitle the upper-casing below throws.
		String mediaTitle = getIntent().getExtras().getString("MediaTitle");
		TextView titleView = (TextView) findViewById(R.id.customtitleText);
		// A fixed English locale keeps the upper-casing the same when the default locale has other
		// case rules, such as Turkish dotted i.
		titleView.setText("Sample Artist | " + mediaTitle.toUpperCase(new Locale("en")));

		WebView webView = (WebView) findViewById(R.id.webView1);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(getIntent().getExtras().getString("MediaUrl"));
	}
}
