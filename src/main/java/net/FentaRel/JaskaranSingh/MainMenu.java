/*
 * Home screen with a grid of four section icons. A tap checks for a network and then opens
 * MainActivity with an "mtype" extra naming the section; with no network it shows an alert
 * instead. onCreate sizes the grid columns and a header image from the screen metrics, and starts
 * BackgroundService unless it is already running.
 */
package net.FentaRel.JaskaranSingh;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

public class MainMenu extends Activity {
	GridView gridView;
	private PreferenceStore preferenceStore = new PreferenceStore();

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager 
			= (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null;
	}

	/**
	 * Compares the class's fully qualified name against each running service; Integer.MAX_VALUE
	 * asks the system for every running service.
	 */
	private boolean isServiceRunning(Class<?> serviceClass) {
	    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (serviceClass.getName().equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}
	
	/**
	 * iconIds and labels are parallel arrays, and their order matches the cases in openSection.
	 * getItem returns null and getItemId returns 0, so clicks depend only on position.
	 */
	public class MenuIconAdapter extends BaseAdapter {
		private Integer[] iconIds = {R.drawable.audio, R.drawable.video, R.drawable.gallery, R.drawable.schedule};
		private String[] labels = {"Audio", "Video", "Album", "Schedule"};
		Context context;

		public MenuIconAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return iconIds.length;
		}

		@Override
		public Object getItem(int index) {
			return null;
		}

		@Override
		public long getItemId(int index) {
			return 0;
		}

		@Override
		public View getView(int index, View view, ViewGroup parent) {
			if(view == null) {
				LayoutInflater inflater = getLayoutInflater();
				// Inflated with no parent, so the grid supplies the layout params when it adds the
				// cell.
				view = inflater.inflate(R.layout.icon, null);
			}
			// A recycled cell may have shown another section, so each call sets its label and icon.
			TextView textView = (TextView) view.findViewById(R.id.icon_text);
			textView.setText(labels[index]);
			ImageView imageView = (ImageView) view.findViewById(R.id.icon_image);
			imageView.setImageResource(iconIds[index]);
			
			textView.setTextColor(getResources().getColor(R.color.white));
			return view;
		}
	}

	/**
	 * Maps the grid position to the "mtype" extra. For example, position 1 gives "kirtan_videos".
	 * A position outside 0 to 3 leaves mtype as "" and still starts the activity.
	 */
	public void openSection(int position) {
		String mtype = "";

		if(!isNetworkAvailable())
			showAlert("No Internet", "Please check your wifi/data settings and try again");
		else
		{
			switch(position)
			{
			case 0: mtype = "kirtan_mp3";
			break;
			case 1: mtype = "kirtan_videos";
			break;
			case 2: mtype = "gallery";
			break;
			case 3: mtype = "schedule";
			break;
			}
			Intent intent = new Intent(MainMenu.this, MainActivity.class);  
			// If a MainActivity is already in the task, CLEAR_TOP removes the activities above it
			// so the new intent is delivered to that instance.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
			intent.putExtra("mtype", mtype);
			MainMenu.this.startActivity(intent); 
		}
	}
	public void showAlert(String title, String message)
	{
		// The dialog cannot be cancelled by the back key or an outside touch; only the Close
		// button dismisses it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);  
		builder.setTitle(title)      
			.setMessage(message)   
			.setCancelable(false)
			.setNegativeButton("Close",   
					new DialogInterface.OnClickListener() {  
				public void onClick(DialogInterface dialog, int id) {  
					dialog.cancel();
				}
			}); 
	AlertDialog alert = builder.create();  
	alert.show(); 
	} 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; the custom title layout can only be set afterwards.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.activity_main_menu);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.dgn_titlebar);
		TextView tvTitle = (TextView)findViewById(R.id.customtitleText);
		tvTitle.setText("Amar Dev");
		gridView = (GridView) findViewById(R.id.GridView01);
		
		// The grid is not laid out yet, so its width would read 0; it spans the screen's width.
		int parentWidth = getResources().getDisplayMetrics().widthPixels;
		// For example, a 480-pixel screen gives 120 per column, and 110 after the 10-pixel margin.
		int childWidth = parentWidth / 4;
		gridView.setColumnWidth(childWidth-10);
		ImageView imageView = (ImageView)findViewById(R.id.imageView2);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int height = displaymetrics.heightPixels;

		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		// For example, an 800-pixel screen height gives an image 320 pixels high and (int)(320 ×
		// 0.664) = 212 pixels wide.
		params.height = (int) (height/2.5);
		params.width = (int) (params.height * 0.664);

		imageView.setLayoutParams(params);
		gridView.setAdapter(new MenuIconAdapter(this));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openSection(position);
			}
		});
		// The service is started on the application context, so it is not tied to this activity.
		if(!isServiceRunning(BackgroundService.class))
		{
			Intent i= new Intent(getApplicationContext(), BackgroundService.class);
			getApplicationContext().startService(i);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main_menu, menu);
		return true;
	}
	public void showAbout(View v) {
		Intent i= new Intent(this,AboutActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}
}
