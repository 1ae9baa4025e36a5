/*
 * Plays one audio stream whose URL and title come from the launching intent, with play/pause, a
 * millisecond seek bar, elapsed and total time, a scrolling title, an ongoing notification and a
 * download toggle. onCreate reads the extras and calls preparePlayer, which builds a MediaPlayer,
 * wires its listeners and prepares it asynchronously; onPrepared calls play, which starts
 * playback, the one-second updateProgress loop and the scroll timer. A connectivity receiver
 * releases the player on loss and rebuilds it at savedPosition on reconnect, and a call listener
 * pauses and resumes playback. State flags such as playing, receiverRegistered and
 * reconnectPending are shared across these paths.
 */
package net.FentaRel.JaskaranSingh;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class AudioPlayer extends Activity {

	private Button playButton;
	private MediaPlayer mediaPlayer;
	private SeekBar seekBar;
	private String mediaUrl;
	private String mediaDesc;
	private String mediaThumb;
	private String mediaTitle;
	private String mediaSize;
	private String mediaDuration;
	private String mediaDate;
	private String mediaType;
	/**
	 * Set when the stream was dropped for lost connectivity; the receiver rebuilds the player only
	 * while this is true, and preparePlayer clears it.
	 */
	private boolean reconnectPending;
	/**
	 * Playback position in milliseconds, taken from the seek bar (whose max is the duration) when
	 * the connection drops, and sought to after the rebuilt player is prepared if restorePosition
	 * is set.
	 */
	private int savedPosition;
	private PhoneStateListener phoneStateListener;
	private TelephonyManager telephonyManager;

	/**
	 * True once play() has started playback and false after pause(); the network receiver and the
	 * call listener act only while it is true.
	 */
	private boolean playing = false;
	/**
	 * Marks a pause caused by a ringing or off-hook call, so the return to idle resumes only
	 * playback that a call interrupted.
	 */
	private boolean pausedByCall = false;

	private DownloadManager downloadManager;
	private Long downloadId;

	/**
	 * Bound to the thread that constructs the activity; carries the one-second updateProgress
	 * loop.
	 */
	private final Handler handler = new Handler();

	/**
	 * True from beginSeek until onSeekComplete; buffering percentages are shown only in that
	 * window.
	 */
	private boolean seeking = false;
	/**
	 * Makes onPrepared seek to savedPosition; only the reconnect path sets it.
	 */
	private boolean restorePosition = false;
	/**
	 * Lets onBackPressed tear down and finish only once.
	 */
	private boolean exiting = false;
	/**
	 * True between onResume and onPause; downloadFile ignores clicks while it is false.
	 */
	private boolean resumed = false;
	private boolean receiverRegistered = false;

	private HorizontalScrollView scrollView;
	private int scrollPosition;
	/**
	 * Pixel offset at which the title scroll wraps back to 0; set by setupTitleScroll.
	 */
	private int scrollLimit;
	private Timer scrollTimer;
	private TimerTask scrollTimerTask;

	private String appTitle = "Sample Artist";
	TextView titleView;
	TextView titleView2;
	public NotificationManager notificationManager;

	/**
	 * On loss of connectivity during playback, saves the position, drops the player and the scroll
	 * timer and shows a waiting state; when Wi-Fi or mobile data is connected again and a
	 * reconnect is pending, rebuilds the player with restorePosition so it resumes at
	 * savedPosition.
	 */
	public BroadcastReceiver networkReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifiInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo mobileInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			boolean noConnectivity = intent.getBooleanExtra(
					ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			TextView txtStatus = (TextView) findViewById(R.id.textView1);

			if (noConnectivity && playing) {
				savedPosition = seekBar.getProgress();
				if (mediaPlayer != null) {
					// Released and nulled so play(), pause() and updateProgress skip it until
					// preparePlayer builds a new one.
					mediaPlayer.release();
					mediaPlayer = null;
				}
				stopScrollTimer();
				reconnectPending = true;
				txtStatus.setText("Waiting for internet");

				((TextView) findViewById(R.id.textState))
						.setText("Internet connection lost. check settings or wait!");
				findViewById(R.id.button1).setVisibility(View.INVISIBLE);
				findViewById(R.id.button2).setVisibility(View.INVISIBLE);
				findViewById(R.id.progressConn).setVisibility(View.VISIBLE);
				showNotification("Ineternet connection lost, will continue when available.");
			} else if (wifiInfo.isConnected() || (mobileInfo != null && mobileInfo.isConnected())) {
				if (reconnectPending) {
					reconnectPending = false;
					showNotification("Audio Started");
					restorePosition = true;
					preparePlayer();
				}
			}
		}
	};

	/**
	 * Formats a millisecond count as mm:ss, or as HH:mm:ss from one hour up (above 3599999); zero
	 * gives the placeholder ??:??. For example 125000 formats as 02:05 and 3725000 as 01:02:05.
	 */
	private String formatTime(int time) {
		String result = "??:??";
		if (time != 0) {
			String datepattern = "mm:ss";
			if (time > 3599999)
				datepattern = "HH:mm:ss";
			SimpleDateFormat df = new SimpleDateFormat(datepattern,
					Locale.getDefault());
			// offset compensates for the local time zone applied by the formatter
			result = df.format(new Date(time
					- TimeZone.getDefault().getRawOffset()));
		}
		return (result);
	}

	/**
	 * Posts or replaces the single ongoing notification with id 0, which onDestroy cancels;
	 * tapping it reopens this activity with FLAG_ACTIVITY_SINGLE_TOP so an instance already on top
	 * is reused. Needs notificationManager, which preparePlayer assigns.
	 */
	private void showNotification(String message) {
		Notification notification = new Notification(R.drawable.logo_16,
				appTitle + "-" + message, System.currentTimeMillis());
		Intent audioPlayer = new Intent(this, AudioPlayer.class);
		audioPlayer.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent notificationPendingIntent = PendingIntent.getActivity(
				getApplicationContext(), 0, audioPlayer,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(AudioPlayer.this, appTitle, message,
				notificationPendingIntent);
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		notificationManager.notify(0, notification);

	}

	/**
	 * The button's label carries the play state: Play means paused or not started, any other label
	 * means playing.
	 */
	private void buttonClick() {
		if ("Play".equals(playButton.getText().toString())) {
			play();
		} else {
			pause();
		}
	}

	/**
	 * Sizes the title marquee. If the title fits the scroll view, the left spacer (child 1) takes
	 * the free width, the right spacer (child 3) a full view width, and the scroll wraps after one
	 * view width; e.g. a 200 px title in a 300 px view gets a 100 px left spacer, a 300 px right
	 * spacer and scrollLimit 300. A wider title wraps after its own width plus 120 px.
	 */
	private void setupTitleScroll() {

		TextView title = (TextView) findViewById(R.id.textTitle);
		TextView title2 = (TextView) findViewById(R.id.textTitle2);
		// measure(0, 0) passes unspecified specs, giving natural widths even before layout.
		title.measure(0, 0);
		int txtWidth = title.getMeasuredWidth();

		scrollView.measure(0, 0);
		int scrlWidth = scrollView.getMeasuredWidth();

		// If the two title views differ, the second one is given mediaTitle.
		if (!title.getText().equals(title2.getText()))
			title2.setText(mediaTitle);

		if (txtWidth <= scrlWidth) {
			HorizontalScrollView scrView = (HorizontalScrollView) findViewById(R.id.hScrollView);
			LinearLayout hLayout = (LinearLayout) scrView.getChildAt(0);

			View leftSpace = hLayout.getChildAt(1);
			View rightSpace = hLayout.getChildAt(3);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(scrlWidth
					- txtWidth, 1);
			leftSpace.setLayoutParams(params);

			params = new LinearLayout.LayoutParams(scrlWidth, 1);
			rightSpace.setLayoutParams(params);
			scrollLimit = scrlWidth;

		} else {
			scrollLimit = txtWidth + 120;
		}
	}

	/**
	 * Starts a single timer that advances the scroll by 1 px every 30 ms and wraps at scrollLimit;
	 * does nothing while one is already running, so play() can call it repeatedly.
	 */
	private void startScrollTimer() {

		if (scrollTimer == null) {
			scrollTimer = new Timer();
			final Runnable scrollRunnable = new Runnable() {
				@Override
				public void run() {
					scrollPosition++;
					if (scrollPosition >= scrollLimit)
						scrollPosition = 0;
					findViewById(R.id.hScrollView).scrollTo(scrollPosition, 0);

				}

			};
			if (scrollTimerTask != null) {
				scrollTimerTask.cancel();
				scrollTimerTask = null;
			}

			scrollTimerTask = new TimerTask() {
				@Override
				public void run() {
					// Timer tasks run on the timer's own thread, so the view update is handed to
					// the UI thread.
					runOnUiThread(scrollRunnable);
				}
			};
			scrollTimer.schedule(scrollTimerTask, 30, 30);
		}
	}

	/**
	 * Builds a new MediaPlayer for mediaUrl, shows the connecting state, registers the network
	 * receiver, attaches listeners and prepares asynchronously; the controls reappear only in
	 * onPrepared. Called from onCreate, on reconnect and when the media server dies.
	 */
	private void preparePlayer() {
		reconnectPending = false;
		mediaPlayer = new MediaPlayer();

		findViewById(R.id.button1).setVisibility(View.INVISIBLE);
		findViewById(R.id.button2).setVisibility(View.INVISIBLE);
		findViewById(R.id.seekBarA).setVisibility(View.INVISIBLE);
		findViewById(R.id.textLength).setVisibility(View.INVISIBLE);
		findViewById(R.id.progressConn).setVisibility(View.VISIBLE);

		((TextView) findViewById(R.id.textView1)).setText("Connecting...");
		((TextView) findViewById(R.id.textState)).setText("");

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
		intentFilter.addAction("android.net.wifi.MOBILE_STATE_CHANGED");

		// Keeps preparePlayer(), play(), pause(), onBackPressed and onDestroy from registering or
		// unregistering the receiver twice.
		if (!receiverRegistered) {
			registerReceiver(networkReceiver, intentFilter);
			receiverRegistered = true;
		}

		((TextView) findViewById(R.id.textTitle)).setText(mediaTitle);

		// notificationManager is first assigned here; showNotification and onDestroy depend on it.
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		showNotification("Audio Started");
		seekBar = (SeekBar) findViewById(R.id.seekBarA);
		// Exceptions from setDataSource are only logged; prepareAsync on a player without a data
		// source then throws IllegalStateException, which is also caught and logged, leaving the
		// connecting state on screen.
		try {
			mediaPlayer.setDataSource(mediaUrl);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		playButton = (Button) this.findViewById(R.id.button1);
		playButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				buttonClick();
			}
		});

		try {
			mediaPlayer
					.setOnErrorListener(new MediaPlayer.OnErrorListener() {
						@Override
						public boolean onError(MediaPlayer mp, int what,
								int extra) {
							// A dead media server leaves the player in its error state, so it is
							// released and a new one is prepared.
							if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
								mediaPlayer.release();
								preparePlayer();
							}
							((TextView) findViewById(R.id.textState))
									.setText("Err("
											+ String.valueOf(what)
											+ ":"
											+ String.valueOf(extra)
											+ ")");
							// Returning true marks the error as handled, so MediaPlayer does not
							// go on to call the completion listener.
							return true;
						}
					});
			mediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							// pause() also resets the button to Play and unregisters the network
							// receiver.
							pause();
							((TextView) findViewById(R.id.textView1))
									.setText("Completed");
						}
					});
			mediaPlayer
					.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
						@Override
						public void onBufferingUpdate(MediaPlayer mp,
								int percent) {
							if ((percent < 100) && (percent >= 0) && seeking) {
								((TextView) findViewById(R.id.textState))
										.setText("buffering..."
												+ String.valueOf(percent) + "%");
							}

						}
					});

			mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {

				@Override
				public boolean onInfo(MediaPlayer mp, int what, int extra) {

					switch (what) {
					case MediaPlayer.MEDIA_INFO_BUFFERING_START:
						findViewById(R.id.progressConn).setVisibility(
								View.VISIBLE);
						((TextView) findViewById(R.id.textState))
								.setText("buffering...");
						break;
					case MediaPlayer.MEDIA_INFO_BUFFERING_END:
						findViewById(R.id.progressConn).setVisibility(
								View.INVISIBLE);
						((TextView) findViewById(R.id.textState)).setText("");
						break;
					case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
						((TextView) findViewById(R.id.textState))
								.setText("Player info: bad interleaving");
						break;
					case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
						((TextView) findViewById(R.id.textState))
								.setText("Player info: Track not seekable");
						break;

					}

					return false;
				}
			});

			mediaPlayer
					.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
						@Override
						public void onSeekComplete(MediaPlayer mp) {
							seeking = false;
							((TextView) findViewById(R.id.textView1))
									.setText("Now Playing");
							findViewById(R.id.progressConn).setVisibility(
									View.INVISIBLE);
						}
					});

			mediaPlayer
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							// Each touch event on the seek bar triggers beginSeek; returning false
							// lets the SeekBar still handle the touch and move its thumb.
							seekBar.setOnTouchListener(new View.OnTouchListener() {
								@Override
								public boolean onTouch(View v,
										MotionEvent event) {
									runOnUiThread(new Runnable() {
										public void run() {
											beginSeek();
										}
									});

									return false;
								}
							});

							// play() must come before updateProgress, which pauses and resets the
							// bar when the player is not playing.
							play();
							if (restorePosition)
								mediaPlayer.seekTo(savedPosition);
							// Seek bar units are milliseconds, matching getCurrentPosition and
							// seekTo.
							seekBar.setMax(mediaPlayer.getDuration());
							updateProgress();
							String lengthText = formatTime(mediaPlayer.getDuration());
							((TextView) findViewById(R.id.textLength))
									.setText(lengthText);
							((TextView) findViewById(R.id.textView1))
									.setText("Now Playing");
							((TextView) findViewById(R.id.textState))
									.setText("State:ok");
							findViewById(R.id.button1).setVisibility(
									View.VISIBLE);
							findViewById(R.id.seekBarA).setVisibility(
									View.VISIBLE);
							findViewById(R.id.progressConn).setVisibility(
									View.INVISIBLE);
							findViewById(R.id.button2).setVisibility(
									View.VISIBLE);
							findViewById(R.id.textLength).setVisibility(
									View.VISIBLE);
							findViewById(R.id.seekBarA).setEnabled(true);

						}
					});
			// Preparation finishes in onPrepared, or is reported through onError.
			mediaPlayer.prepareAsync();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Seeks to the seek bar's current value only while playing, and shows the seeking state until
	 * onSeekComplete clears it.
	 */
	private void beginSeek() {

		if (mediaPlayer.isPlaying()) {
			mediaPlayer.seekTo(seekBar.getProgress());
			seeking = true;
			((TextView) findViewById(R.id.textView1)).setText("Seeking...");
			findViewById(R.id.progressConn).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Starts playback if a player exists and is not already playing, flips the button to Pause and
	 * starts the progress loop; the scroll timer is started whenever a player exists. The finally
	 * block registers the network receiver whether or not playback started.
	 */
	private void play() {
		try {
			if (mediaPlayer != null) {
				if (!mediaPlayer.isPlaying()) {
					mediaPlayer.start();
					playButton.setText("Pause");
					playing = true;
					updateProgress();
				}
				startScrollTimer();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
			Log.e("AudioPlayer", "Illegal State Exception at 101");
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("AudioPlayer", "Misc Exception at 102");
		} finally {

			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
			intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
			intentFilter.addAction("android.net.wifi.MOBILE_STATE_CHANGED");
			if (!receiverRegistered) {
				registerReceiver(networkReceiver, intentFilter);
				receiverRegistered = true;
			}
		}
	}

	/**
	 * Clears playing before the player calls, so the network and call handlers see the paused
	 * state even if those calls throw; the scroll timer stops only if the player was actually
	 * playing. The network receiver is unregistered, so connectivity changes go unseen until
	 * play() registers it again.
	 */
	private void pause() {
		playing = false;

		try {
			playButton.setText("Play");
			if ((mediaPlayer != null) && (mediaPlayer.isPlaying())) {
				mediaPlayer.pause();
				stopScrollTimer();
			}
		} catch (NullPointerException e) {
			Log.e("AudioPlayer", "NullpointerException at 103");
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (receiverRegistered) {
					unregisterReceiver(networkReceiver);
					receiverRegistered = false;
				}
			} catch (IllegalArgumentException e) {
				Log.e("AudioPlayer", "Illegal argument exception at 104");
				e.printStackTrace();
			} catch (Exception e) {
				Log.e("AudioPlayer", "Misc Exception at 105");
				e.printStackTrace();
			}
		}
	}

	/**
	 * The field is nulled after cancelling because a cancelled Timer cannot schedule again, and
	 * startScrollTimer builds a new one only when the field is null.
	 */
	public void stopScrollTimer() {
		if (scrollTimer != null) {
			scrollTimer.cancel();
			scrollTimer = null;
		}
	}

	/**
	 * Refreshes the seek bar and elapsed time and reposts itself every 1000 ms while the player is
	 * playing. Once playback has stopped, the loop ends by pausing, setting the button to Play and
	 * resetting the bar to 0; a null player ends it without any change.
	 */
	public void updateProgress() {

		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				int position = mediaPlayer.getCurrentPosition();
				String positionText = formatTime(position);
				seekBar.setProgress(position);
				TextView tv = (TextView) findViewById(R.id.textTmz);
				tv.setText(positionText);
				Runnable nextUpdate = new Runnable() {
					public void run() {
						updateProgress();
					}
				};
				handler.postDelayed(nextUpdate, 1000);
			} else {
				mediaPlayer.pause();
				playButton.setText("Play");
				seekBar.setProgress(0);
			}
		}
	}

	/**
	 * Toggles a download of mediaUrl through DownloadManager, acting only while the activity is
	 * resumed. The label Cancel removes the request by downloadId and resets the label; otherwise
	 * the file is queued into the public Downloads directory under the URL's last path segment,
	 * e.g. /a/b/My%20Song.mp3 is saved as My%20Song.mp3, and the label becomes Cancel. Any failure
	 * shows a toast and leaves the label unchanged.
	 */
	@SuppressLint("NewApi")
	public void downloadFile(View view) {

		if (view != null) {

			if (resumed) {
				final Button button = (Button) view;
				if ("Cancel".equals(button.getText().toString())) {
					if (downloadId != null) {
						downloadManager.remove(downloadId);
					}
					button.setText("Download");
				} else {
					try {
						Toast.makeText(getApplicationContext(),
								"Saving to '" + Environment.DIRECTORY_DOWNLOADS
										+ "' folder...", Toast.LENGTH_SHORT)
								.show();
						String filename = mediaUrl.substring(mediaUrl
								.lastIndexOf('/') + 1);
						String escapedUrl = mediaUrl.replaceAll(" ", "%20");

						Uri uri = Uri.parse(escapedUrl);
						DownloadManager.Request req = new DownloadManager.Request(
								uri);
						req.setDescription(mediaTitle);
						req.setTitle(mediaTitle);
						req.setMimeType("audio/mp3");
						req.setDestinationInExternalPublicDir(
								Environment.DIRECTORY_DOWNLOADS, filename);

						// Notification visibility and media scanning for downloads exist only from
						// API 11 on.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
							req.allowScanningByMediaScanner();
						}

						downloadId = downloadManager.enqueue(req);
						button.setText("Cancel");
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(),
								"Error FS-004. Cant save file",
								Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * The exiting flag limits teardown to the first press: the scroll timer stops, the receiver is
	 * unregistered, the player is released and the activity finishes even if release throws.
	 */
	@Override
	public void onBackPressed() {
		if (!exiting) {
			exiting = true;

			stopScrollTimer();
			if (receiverRegistered) {
				unregisterReceiver(networkReceiver);
				receiverRegistered = false;
			}
			if (mediaPlayer != null) {
				try {
					mediaPlayer.release();
					mediaPlayer = null;
					finish();
				} catch (Exception e) {
					e.printStackTrace();
					finish();
				}
			} else {
				finish();
			}
		}
	}

	/**
	 * Inflates the layout, hides the buttons until preparation, hooks the call-state listener,
	 * reads the media extras and starts preparing the player. A missing extras bundle surfaces as
	 * a NullPointerException that is caught, leaving the empty defaults; an empty URL shows a
	 * toast and finishes the activity.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audio_player);

		findViewById(R.id.button1).setVisibility(View.INVISIBLE);
		findViewById(R.id.button2).setVisibility(View.INVISIBLE);

		scrollView = (HorizontalScrollView) findViewById(R.id.hScrollView);
		titleView = (TextView) findViewById(R.id.textTitle);
		titleView2 = (TextView) findViewById(R.id.textTitle2);

		savedPosition = 0;

		downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

		restorePosition = false;

		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Pauses on ringing or off-hook only if playing, and resumes on idle only if a call caused
		// the pause.
		phoneStateListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:
					if (pausedByCall) {
						play();
						pausedByCall = false;
					}
					break;
				case TelephonyManager.CALL_STATE_RINGING:
					if (playing) {
						pause();
						pausedByCall = true;
					}
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					if (playing) {
						pause();
						pausedByCall = true;
					}
					break;
				}
			}
		};

		telephonyManager.listen(phoneStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);

		mediaUrl = "";
		mediaTitle = "";
		mediaDuration = "";
		mediaSize = "";
		mediaThumb = "";
		mediaDate = "";
		mediaType = "";

		try {
			mediaUrl = getIntent().getExtras().getString("MediaUrl");
			// Spaces are percent-encoded before MediaPlayer and DownloadManager use the URL.
			mediaUrl = mediaUrl.replace(" ", "%20");
			mediaDesc = getIntent().getExtras().getString("MediaDesc");
			mediaTitle = getIntent().getExtras().getString("MediaTitle");
			mediaDuration = getIntent().getExtras().getString("MediaDuration");
			mediaSize = getIntent().getExtras().getString("MediaSize");
			mediaThumb = getIntent().getExtras().getString("MediaThumb");
			mediaDate = getIntent().getExtras().getString("MediaDate");
			mediaType = getIntent().getExtras().getString("MediaType");

		} catch (NullPointerException e) {
			Log.e("AudioPlayer", "error while getting activity parameters OnCreate");
			e.printStackTrace();
		}

		if ("".equals(mediaUrl)) {
			Toast.makeText(
					getApplicationContext(),
					"Audio not found. please report this to developer with filename",
					Toast.LENGTH_SHORT).show();
			finish();
		}

		// onCreate runs on the UI thread, so runOnUiThread calls preparePlayer immediately.
		runOnUiThread(new Runnable() {
			public void run() {
				preparePlayer();
			}
		});

		// For radio streams button2 is hidden here and setupTitleScroll is skipped, leaving
		// scrollLimit at 0, so each scroll tick resets the offset to 0.
		if ("radio".equals(mediaType))
			findViewById(R.id.button2).setVisibility(View.INVISIBLE);
		else
			setupTitleScroll();
	}

	/**
	 * Cancels the notification, stops listening for call state, stops the scroll timer,
	 * unregisters the receiver if it is registered and releases the player; the release sits in
	 * finally so it still runs if unregistering throws.
	 */
	@Override
	protected void onDestroy() {

		super.onDestroy();
		notificationManager.cancel(0);
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		try {
			stopScrollTimer();
			if (receiverRegistered) {
				unregisterReceiver(networkReceiver);
				receiverRegistered = false;
			}
		} catch (IllegalArgumentException e) {
			Log.e("AudioPlayer", "Illegal argument exception at 106");
			e.printStackTrace();
		} finally {
			try {
				if (mediaPlayer != null) {
					playing = false;
					mediaPlayer.release();
					mediaPlayer = null;
				}
			} catch (Exception e) {
				Log.e("AudioPlayer", "Misc Exception at 107");
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onPause() {
		// Clearing resumed makes downloadFile ignore clicks while the activity is not in the
		// foreground.
		resumed = false;
		super.onPause();
	}

	/**
	 * Forces an English default locale and resource configuration on each resume, which formatTime
	 * then picks up through Locale.getDefault(), and marks the activity resumed for downloadFile.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Locale locale = new Locale("en");
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());
		resumed = true;
	}
}
