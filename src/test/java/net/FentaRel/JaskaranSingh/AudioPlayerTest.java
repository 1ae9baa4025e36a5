/*
 * Drives AudioPlayer under Robolectric, starting from the intent the first audio row gives:
 * controls, download and back; losing and regaining the network; a ringing call; and a media
 * server death. Each test begins with a player already showing Now Playing and ends by running the
 * activity through pause, stop and destroy, which checks what the player releases.
 */
package net.FentaRel.JaskaranSingh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {
	/**
	 * Kept so each test can take the activity on to destroy and then check its notification and
	 * listeners.
	 */
	ActivityController<AudioPlayer> controller;
	AudioPlayer player;

	@Before
	public void openFirstTrack() throws Exception {
		TestHost.start();
		Intent intent = TestHost.tapRow("kirtan_mp3", 0);
		// A device holds the track's media; Robolectric's MediaPlayer is told its length.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://media.example/audio/Asa%20di%20Var.mp3"),
				new ShadowMediaPlayer.MediaInfo(125000, 0));
		// The info is registered before setup creates the player so the player finds it; 125000 ms
		// is the 02:05 checked in textLength, 125 s being 2 min 5 s.
		controller = Robolectric.buildActivity(AudioPlayer.class, intent).setup();
		player = controller.get();
		// Preparation finishes asynchronously, so every test waits for the status text before
		// acting.
		TestHost.until(() -> "Now Playing".equals(text(R.id.textView1)));
	}

	String text(int id) {
		return ((TextView) player.findViewById(id)).getText().toString();
	}

	void click(int id) {
		player.findViewById(id).performClick();
		// Runs what the click posted to the main looper, so the button text is current at the next
		// assert.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void playsWithControlsDownloadAndBack() {
		NotificationManager notifications = (NotificationManager) player.getSystemService(Context.NOTIFICATION_SERVICE);
		// Starting playback posts notification 0; its removal is checked after destroy at the end.
		assertEquals("Sample Artist-Audio Started", shadowOf(notifications).getNotification(0).tickerText.toString());
		assertEquals("Asa di Var", text(R.id.textTitle));
		assertEquals("02:05", text(R.id.textLength));
		// Robolectric's MediaPlayer advances with the looper clock, so 3 s of idling shows 00:03
		// in textTmz.
		shadowOf(player.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("00:03", text(R.id.textTmz));
		assertEquals("Pause", text(R.id.button1));
		// button1 toggles its label between Pause while playing and Play while paused.
		click(R.id.button1);
		assertEquals("Play", text(R.id.button1));
		click(R.id.button1);
		assertEquals("Pause", text(R.id.button1));

		DownloadManager downloads = (DownloadManager) player.getSystemService(Context.DOWNLOAD_SERVICE);
		// button2 queues one DownloadManager request and becomes Cancel; pressing again removes
		// it, leaving a count of 0.
		click(R.id.button2);
		assertEquals("Cancel", text(R.id.button2));
		assertEquals(1, shadowOf(downloads).getRequestCount());
		click(R.id.button2);
		assertEquals("Download", text(R.id.button2));
		assertEquals(0, shadowOf(downloads).getRequestCount());

		// Back finishes the activity, and destroying it must cancel notification 0.
		player.onBackPressed();
		assertTrue(player.isFinishing());
		controller.pause().stop().destroy();
		assertNull(shadowOf(notifications).getNotification(0));
	}

	@Test
	public void lostConnectionWaitsAndResumesAtTheSavedPosition() throws Exception {
		// Five seconds of playback first, so the saved position is well past zero.
		shadowOf(player.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// EXTRA_NO_CONNECTIVITY marks a total loss, which pauses playback and shows the waiting
		// text.
		player.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		ShadowLooper.idleMainLooper();
		assertEquals("Waiting for internet", text(R.id.textView1));
		// Progress at the loss; after resuming it must rise above this value.
		int saved = ((SeekBar) player.findViewById(R.id.seekBarA)).getProgress();

		// A device without a mobile radio, its wifi not yet connected: still waiting.
		ConnectivityManager connectivity = (ConnectivityManager) player.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		player.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
		assertEquals("Waiting for internet", text(R.id.textView1));

		// A connected, available wifi network: the next broadcast must resume playback.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		player.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestHost.until(() -> "Now Playing".equals(text(R.id.textView1)));
		// saved is about 5 s; a restart from zero would show about 1 s after this second, below
		// saved, so the check catches it.
		shadowOf(player.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(((SeekBar) player.findViewById(R.id.seekBarA)).getProgress() > saved);
		controller.pause().stop().destroy();
	}

	@Test
	public void callPausesAndItsEndResumes() {
		TelephonyManager telephony = (TelephonyManager) player.getSystemService(Context.TELEPHONY_SERVICE);
		// RINGING pauses playback, seen as the Play label; IDLE resumes it, seen as Pause.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
		ShadowLooper.idleMainLooper();
		assertEquals("Play", ((Button) player.findViewById(R.id.button1)).getText().toString());
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
		ShadowLooper.idleMainLooper();
		assertEquals("Pause", ((Button) player.findViewById(R.id.button1)).getText().toString());
		controller.pause().stop().destroy();
		// Destroy must unregister the phone state listener, leaving the event flags at
		// LISTEN_NONE.
		assertEquals(PhoneStateListener.LISTEN_NONE, shadowOf(telephony).getEventFlags());
	}

	@Test
	public void serverDeathPreparesANewPlayer() throws Exception {
		// Read by reflection from the player's own field, to compare with whatever replaces it.
		MediaPlayer died = ReflectionHelpers.getField(player, "mediaPlayer");
		// As on a device, a player in its error state refuses prepareAsync.
		shadowOf(died).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		// A server death sent through the player's error listener; with EMULATE set, re-preparing
		// this same instance would fail, so recovery needs a new one.
		shadowOf(died).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
		// textState reads State:ok once the replacement player has been prepared.
		TestHost.until(() -> "State:ok".equals(text(R.id.textState)));
		// A different instance proves the player was replaced, not re-prepared.
		assertNotSame(died, ReflectionHelpers.getField(player, "mediaPlayer"));
		assertEquals("Pause", text(R.id.button1));
		controller.pause().stop().destroy();
	}
}
