/*
 * Backs a list view with media rows, each a map of string fields such as url, type, title,
 * description and thumb. getView fills a recycled or newly inflated row from its map. It starts a
 * thumbnail load through ImageLoader chosen by the row's type, and sets a click listener that
 * opens the screen matching that type. Radio rows also fetch one status line on a background
 * thread and hand it to setPlayingText, which posts it to the UI thread. The row url, stored as
 * the date view's tag, lets that late result skip a view that has since been reused for another
 * row.
 */
package net.FentaRel.JaskaranSingh;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

public class MediaListAdapter extends BaseAdapter {
	public ImageLoader imageLoader;
	/**
	 * Overwritten by every getView call, so it always points to the date view of the row bound
	 * most recently, not to any particular row.
	 */
	public TextView dateView;
	public String statusText;
    public Typeface typeface;
	private Activity activity;
	private int screenWidth;
	private ArrayList<HashMap<String, String>> items;
    /**
     * Static, so all adapter instances share it, and each constructor call replaces it with the
     * inflater of the newest activity.
     */
    private static LayoutInflater inflater = null;
	
	public MediaListAdapter(Activity a, ArrayList<HashMap<String, String>> items, int screenWidth){
		activity = a;
		this.screenWidth = screenWidth;
        // Loaded once per adapter and reused for every row title.
        typeface = Typeface.createFromAsset(a.getAssets(), "fonts/AMBARLIGHT_1.TTF");
		this.items = items;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader=new ImageLoader(activity.getApplicationContext());
	}

    /**
     * Shows the line only if the view is still bound to the row with this url, since a recycled
     * view may show another row by the time the line arrives.
     */
    public void setPlayingText(final TextView textView, final String text, final String rowUrl) {
		// The fetch thread cannot touch views, so the update is posted to the UI thread, with the
		// line prefixed by "Playing:" and a line break.
		activity.runOnUiThread(new Runnable() {
		  @Override
		  public void run() {
		    // A null or empty line, for example from an empty response, leaves the date text as it
		    // was.
		    if (text != null && !text.isEmpty() && rowUrl.equals(textView.getTag())) {
		    	textView.setText("Playing:\r\n" + text);
		    }
		  }
		});
	}

	public int getCount() {
		return items.size();
	}

	/**
	 * Returns the boxed position, not the row's map, so callers needing the data must look it up
	 * by index themselves.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int i, View convertView, ViewGroup viewGroup) {
		final View v;
		
		// A non-null convertView is a row the list is recycling; its views still hold the previous
		// row's text, tag and listener, which is why every field below is set again.
		if(convertView == null) {
            v = inflater.inflate(R.layout.list_row, null);
        } else {
        	v = convertView;	
        }
		
		TextView title 					= (TextView)v.findViewById(R.id.title);
		TextView duration 				= (TextView)v.findViewById(R.id.duration);
		TextView sizer					= (TextView)v.findViewById(R.id.sizer);
		dateView 						= (TextView)v.findViewById(R.id.dater);
		ImageView thumb_image 			= (ImageView)v.findViewById(R.id.list_image);
		TextView desc 					= (TextView)v.findViewById(R.id.desc);
		
		HashMap<String, String> obj = items.get(i);
		
		final String url 				= obj.get("url");
		final String type 				= obj.get("type");
		final String title_string 		= obj.get("title");
		final String size 				= obj.get("size");
		final String description 		= obj.get("description");
		final String duration_string	= obj.get("duration");
		final String date_string		= obj.get("date");
		final String video_code			= obj.get("thumb");
		final String image_thumb		= obj.get("thumb");

		// An empty description collapses the description view to 2 pixels and limits the title to
		// two lines; a null description goes to the else branch instead.
		if("".equals(description)){
			desc.setHeight(2);
			title.setMaxLines(2);
		} else {
			desc.setText(description);
		}
		
		dateView.setText(obj.get("date"));
		// The row url as tag is what setPlayingText compares against before writing the radio line
		// into this view.
		dateView.setTag(url);
        title.setTypeface(typeface);

        // On screens narrower than 480, a title over 50 characters is cut to its first 50 before
        // HTML parsing; for example, a 72-character title shows 50 characters plus "...".
        if(screenWidth < 480 && title_string.length() > 50) {
        	title.setText(Html.fromHtml(title_string.substring(0, 50) + "..."));
        } else {
        	title.setText(Html.fromHtml(title_string));
        }

		sizer.setText(obj.get("size"));
		duration.setText(obj.get("duration"));
		
		// Captured in a final local because the dateView field will be overwritten by later
		// getView calls before the thread finishes.
		final TextView dateV = dateView;
		// Radio thumbs are used as given, gallery and schedule thumbs get the media host prefixed,
		// and any other type with a non-empty thumb treats it as a video code.
		if("radio".equals(type)) {
			imageLoader.displayImage(image_thumb, thumb_image);
			statusText = "";
			// A new thread starts on every bind of a radio row; only the first response line is
			// read, and an IOException is printed while the row keeps its date text.
			new Thread() {
		        public void run() {
		        	try {	        		
		        		// For radio rows the description supplies the query value rather than only
		        		// being shown.
		        		URL updateURL = new URL("http://radio.example/radio/getradio.php?prt=" + description);
		        		URLConnection conn = updateURL.openConnection(); 
		        		BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
		        		// readLine returns null on an empty response, which setPlayingText
		        		// ignores.
		        		setPlayingText(dateV, in.readLine(), url);
		        		in.close();
		        	} catch (IOException e) {
		        		e.printStackTrace();
		        	}
		        }
		    }.start();
		} else if("gallery".equals(type)) {
			imageLoader.displayImage("http://media.example" + image_thumb, thumb_image);
		} else if("schedule".equals(type)) {
			imageLoader.displayImage("http://media.example" + image_thumb, thumb_image);
		} else if(!"".equals(image_thumb)) {
			imageLoader.displayImage("http://i.ytimg.com/vi/" + video_code + "/default.jpg", thumb_image);
		}

		// The listener is replaced on every bind, so a recycled row opens the item it now shows;
		// types other than the four handled, radio included, do nothing on click.
		v.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Audio and schedule prefix the url with the media host, youtube passes it as
				// stored, and gallery passes it prefixed as the album id with the description as
				// album path.
				if("audio".equals(type)) {
					try {
						Intent intent = new Intent(activity, AudioPlayer.class);
						// If an AudioPlayer is already in the task, the activities above it are
						// closed and it is brought forward instead of a second player being
						// stacked.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("MediaUrl", "http://media.example" + url);
						intent.putExtra("MediaTitle", title_string);
						intent.putExtra("MediaDesc", description);
						intent.putExtra("MediaDuration", duration_string);
						intent.putExtra("MediaSize", size);
						intent.putExtra("MediaThumb", image_thumb);
						intent.putExtra("MediaDate", date_string);
						activity.startActivity(intent);
					} catch(ActivityNotFoundException e) {
						Toast.makeText(activity.getApplicationContext(), "Can't load Audio Activity.\nPlease report to 01234567890 or support@mail.example", Toast.LENGTH_SHORT).show();
					} catch(Exception e) {
						Toast.makeText(activity.getApplicationContext(), "Error in loading audio player\n" + e.getMessage(), Toast.LENGTH_SHORT).show();
					}
				} else if("youtube".equals(type)) {
					try {
						Intent intent = new Intent(activity, YouTubePlayer.class);
						intent.putExtra("MediaUrl", url);
						intent.putExtra("MediaTitle", title_string);
						intent.putExtra("MediaType", type);
						activity.startActivity(intent);
					} catch(ActivityNotFoundException e) {
						Toast.makeText(activity.getApplicationContext(), "Can't load Youtube Activity.\nPlease report to 01234567890 or support@mail.example", Toast.LENGTH_SHORT).show();					
					} catch(Exception e) {
						Toast.makeText(activity.getApplicationContext(), "Error in loading video player\n" + e.getMessage(), Toast.LENGTH_SHORT).show();
					}
				} else if("gallery".equals(type)) {
					try {
						Intent intent = new Intent(activity, GalleryPlayer.class);
						intent.putExtra("AlbumID", "http://media.example" + url);
						intent.putExtra("AlbumPath", description);
						intent.putExtra("AlbumTitle", title_string);
						activity.startActivity(intent);
					} catch(ActivityNotFoundException e) {
						Toast.makeText(activity.getApplicationContext(), "Can't  load Gallery Activity\nPlease report to 01234567890 or support@mail.example", Toast.LENGTH_SHORT).show();
					} catch(Exception e) {
						Toast.makeText(activity.getApplicationContext(), "Error in loading gallery\n" + e.getMessage(), Toast.LENGTH_SHORT).show();
					}
				} else if("schedule".equals(type)) {
					try {
						Intent intent = new Intent(activity, EventActivity.class);
						intent.putExtra("MediaTitle", title_string);
						intent.putExtra("MediaDesc", description);
						intent.putExtra("MediaDate", date_string);
						intent.putExtra("MediaUrl", "http://media.example" + url);
						activity.startActivity(intent);
					} catch(ActivityNotFoundException e) {
						Toast.makeText(activity.getApplicationContext(), "Schedule activity not found\nPlease report to 01234567890 or support@mail.example", Toast.LENGTH_SHORT).show();
					} catch(Exception e) {
						Toast.makeText(activity.getApplicationContext(), "Error in loading schedule\n" + e.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
        return v;
	}
}
