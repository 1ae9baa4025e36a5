/*
 * Shows a paged list of media items fetched as XML from a server. onCreate reads the media type,
 * keyword and category from the launching intent, adds a footer row and runs LoadPageTask for page
 * 1. After that, the scroll listener starts the next page whenever the footer comes into view and
 * no load is running, no load has failed and the end has not been reached. Each task builds the
 * request URL, fetches and parses the XML and turns every <item> into a string map. On the UI
 * thread it appends these to mapList, which the adapter made on page 1 reads. The loading, failed
 * and reachedEnd flags and the saved scroll position are shared between the listener and the
 * tasks.
 */
package net.FentaRel.JaskaranSingh;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MainActivity extends Activity {
	public ListView listView;
	public NodeList items;
	public MediaListAdapter adapter;
	/**
	 * Each LoadPageTask overwrites this with the URL for its page before using it.
	 */
	public String requestUrl = "http://media.example/";
	public PageFetcher fetcher;
	public Document document;

	public int initialPage = 1;
	public String pageText;
	/**
	 * Replaced in onCreate by the "mtype" extra, and used both as a URL path part and in the page
	 * parameter's name.
	 */
	public String mediaType = "video";
	public String category = "any";
	public String keyword = "";

	/**
	 * Replaced in onCreate by the display width in pixels and handed to the adapter when page 1
	 * arrives.
	 */
	private int screenWidth = 320;
	ProgressBar progressBar;
	/**
	 * Number of the last page requested; the first load uses 1.
	 */
	int pageIndex = 1;
	/**
	 * loading starts true, so scroll callbacks made before page 1 arrives start no task. failed is
	 * set by any caught exception and stops all further paging.
	 */
	Boolean loading = true, failed = false;
	boolean hasMore = true;
	/**
	 * Set once a page arrives with no items; paging never resumes after that.
	 */
	private boolean reachedEnd = false;
	/**
	 * Recorded on every scroll callback so the list can return to the same row and pixel offset
	 * after the adapter is set again.
	 */
	int scrollPosition, scrollOffset;
	View footerView;
	ArrayList<HashMap<String, String>> mapList;
	
	/**
	 * Returns true whenever getActiveNetworkInfo reports a network, without checking whether that
	 * network is connected.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager 
			= (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null;
	}

	/**
	 * Called from doInBackground, so the UI work is posted to the main thread. The dialog's only
	 * button finishes the activity.
	 */
	public void showLoadError(final String title) {
	    runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
	            progressBar.setVisibility(View.INVISIBLE);
	            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);  
	            builder.setMessage("Could not load data from server. Please try after some time.")   
	            .setTitle(title)      
	            .setNeutralButton("go Back",   
	            new android.content.DialogInterface.OnClickListener()  
	            {
	            	public void onClick(DialogInterface dialog, int id)  
	            	{  
	            		finish();
	            	}
	            });  
	            builder.create().show(); 
	        }
	    });
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView, and its layout can
		// only be set after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.main);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.dgn_titlebar);
		TextView tvTitle = (TextView)findViewById(R.id.customtitleText);
		// The title is uppercased with an explicit English locale, so the default locale that
		// MyApplication may set does not change the casing.
		java.util.Locale enLocale = new java.util.Locale("en");
		mediaType = getIntent().getExtras().getString("mtype");
		tvTitle.setText("Amar Dev | " + mediaType.toUpperCase(enLocale));

		listView = (ListView) findViewById(R.id.list);
		// The footer is inflated against the list for its layout params but not attached to it. It
		// is added before any adapter is set.
		footerView = getLayoutInflater().inflate(R.layout.listfooter, listView, false);
		listView.addFooterView(footerView);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		mapList = new ArrayList<HashMap<String, String>>();
		Log.d("LoadData","LOAD Activity: " + mediaType);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView v, int s) {}
			public void onScroll(AbsListView v, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// totalItemCount includes the footer. For example, first row 8 with 5 visible
				// gives 13, which matches a total of 13 once the footer is on screen.
				int lastInScreen = firstVisibleItem + visibleItemCount;
				scrollPosition = listView.getFirstVisiblePosition();
				View firstChild = listView.getChildAt(0);
				scrollOffset = (firstChild == null) ? 0 : firstChild.getTop();
				if((lastInScreen == totalItemCount) && !loading && !reachedEnd && !failed)
				{
					// pageIndex is advanced before the task starts, so each trigger requests the
					// next page number; loading is set here, on the UI thread, so the scroll
					// callbacks that follow start no second task for it.
					loading = true;
					pageIndex++;
					new LoadPageTask().execute(pageIndex);
				}
			}
		});

		// MainMenu puts only "mtype", so these are null when launched from there; a null keyword
		// becomes "" below, which requests the plain list.
		category = getIntent().getExtras().getString("cat");
		keyword = getIntent().getExtras().getString("kword");

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// Matches the page number passed to the first task, so the first scroll trigger asks for
		// page 2.
		pageIndex = 1;
		if(keyword == null)
			keyword = "";
		screenWidth = displaymetrics.widthPixels;
		new LoadPageTask().execute(1);
	}
    
	/**
	 * Each instance loads one page; page and pageItems belong to that run alone.
	 */
	private class LoadPageTask extends AsyncTask<Integer, Void, Void> {
		int page = 0;
		ArrayList<HashMap<String, String>> pageItems = new ArrayList<HashMap<String, String>>();

		@Override
		protected void onPreExecute() {
			// onPreExecute runs on the UI thread. When no network is reported this only shows a
			// toast, and the task still runs.
			if(!isNetworkAvailable())
			{
				MainActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getBaseContext(), "Networ Error.\r\nPlease check settings."
								, Toast.LENGTH_LONG).show();
					}
				});
			}
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Integer... params) {
			// loading is already true here, set both initially and by the scroll listener.
			loading = true;
			page = params[0];
			try
			{
				// For example, a keyword of "" with mediaType "kirtan_videos" and page 2 gives a
				// listing URL ending "kirtan_videos?mapp=1&page_kirtan_videos=2". A non-empty
				// keyword uses the search path with a ctype parameter instead.
				if("".equals(keyword))
					requestUrl = "http://media.example/"+mediaType
							+"?mapp=1&page_"+mediaType+"=" + Integer.toString(page);
				else
					requestUrl = "http://media.example/search?search="+keyword+"&ctype="+mediaType
							+ "&mapp=1&page_"+mediaType+"=" + Integer.toString(page);
				Log.d("LoadData",requestUrl);
				// Spaces are the only characters replaced; a keyword such as "a b" goes out as
				// "a%20b".
				requestUrl = requestUrl.replaceAll(" ", "%20");
				fetcher = new PageFetcher();
				pageText = fetcher.fetchXml(requestUrl);
				// On this path pageItems stays empty, so showPage also hides the footer and sets
				// reachedEnd while the dialog is shown.
				if(pageText.contains("404 Not Found"))
					showLoadError("Error 404");
				else
				{
					document = fetcher.parseDocument(pageText);
					items = document.getElementsByTagName("item");
					// Each <item> becomes a map of ten string fields collected in pageItems;
					// showPage appends them, on the UI thread, to mapList, which accumulates across
					// all pages.
					for(int i = 0; i < items.getLength(); i++)
					{
						HashMap<String, String> map = new HashMap<String, String>();
						Element e = (Element) items.item(i);
						map.put("id", fetcher.getValue(e, "id"));
						map.put("title", fetcher.getValue(e, "title"));
						map.put("description", fetcher.getValue(e, "description"));
						map.put("date", fetcher.getValue(e, "date"));
						map.put("type", fetcher.getValue(e, "type"));
						map.put("size", fetcher.getValue(e, "size"));
						map.put("duration", fetcher.getValue(e, "duration"));
						map.put("thumb", fetcher.getValue(e, "thumb"));
						map.put("url", fetcher.getValue(e, "url"));
						map.put("srvid", fetcher.getValue(e, "srvid"));
						pageItems.add(map);
					}
				}
			}
			catch(NullPointerException npe)
			{
				// A null pageText or document reaches this handler through the call made on it.
				// Like the two handlers below, it sets failed and finishes the activity on the UI
				// thread.
				Log.d("Exception", "PTV-1, Network error while connecting...");
				failed = true;
				MainActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressBar.setVisibility(View.INVISIBLE);
						Toast.makeText(getBaseContext(), "Networ Error.\r\nPlease check settings."
								, Toast.LENGTH_LONG).show();
						finish();
					}
				});
			}
			catch(IllegalArgumentException iae)
			{
				Log.d("Exception", "PTV-2, Illegal Exception...");
				failed = true;
				MainActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressBar.setVisibility(View.INVISIBLE);
						Toast.makeText(getBaseContext(), "Error PTV-3 \r\nCheck about section for contact detail to report this.", Toast.LENGTH_LONG).show();
						finish();
					}
				});
			}
			catch(Exception e)
			{
				Log.d("Exception", "PTV-3, exception...");
				failed = true;
				MainActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressBar.setVisibility(View.INVISIBLE);
						Toast.makeText(getBaseContext(), "Error PTV-4 \r\nCheck about section for contact detail to report this.", Toast.LENGTH_LONG).show();
						finish();
					}
				});
			}
			return null;
		}
		
		/**
		 * onPostExecute runs on the UI thread even after a caught exception, in which case
		 * pageItems is empty.
		 */
		protected void onPostExecute(Void result) {
			showPage(result);
		}

		protected void showPage(Void result)
		{
			mapList.addAll(pageItems);
			// The adapter is created only for page 1, over the shared mapList. Later pages become
			// visible because their rows are appended to that same list before the adapter is set
			// again.
			if(page == 1)
				adapter = new MediaListAdapter(MainActivity.this, mapList, screenWidth);
			// A page that added items is bound. Otherwise nothing new arrived, so paging stops for
			// good.
			if(!pageItems.isEmpty()) {
				// Setting the adapter again moves the list back to the top, so the saved row and
				// offset are restored right after.
				listView.setAdapter(adapter);
				listView.setSelectionFromTop(scrollPosition, scrollOffset);
				((TextView) footerView.findViewById(R.id.footerText)).setText("Loading...");
			} else {
				footerView.setVisibility(View.INVISIBLE);
				reachedEnd = true;
			}
			progressBar.setVisibility(View.INVISIBLE);
			// Cleared last, which lets the scroll listener trigger the next page.
			loading = false;
		}
		
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onResume()
	{
	    super.onResume();
	}
}
