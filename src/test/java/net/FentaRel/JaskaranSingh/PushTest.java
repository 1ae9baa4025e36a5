/*
 * Checks the app's push handling under Robolectric: each test starts one of the app's services
 * with the intent the push service would send, then reads the result through shadows. A message is
 * judged by the notification it posts and the intent that notification opens. A token refresh is
 * judged by what the local server recorded, the saved preferences and the subscribed topics.
 */
package net.FentaRel.JaskaranSingh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import mediaserver.MediaServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	Application app = RuntimeEnvironment.getApplication();
	NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	void push(String title, String body) {
		Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("title", title).putExtra("body", body);
		// Each call builds, creates and starts a fresh fgcmService with start id 1.
		Robolectric.buildService(fgcmService.class, message).create().startCommand(0, 1);
	}

	@Test
	public void messagePostsANotificationThatOpensTheHomeScreen() {
		push("gallery", "New photos of Vaisakhi");
		// The title extra does not become the notification's title; it comes back as the opened
		// screen's mtype.
		Notification notification = shadowOf(notifications).getNotification(1);
		assertEquals("Sample Artist", shadowOf(notification).getContentTitle().toString());
		assertEquals("New photos of Vaisakhi", shadowOf(notification).getContentText().toString());
		assertEquals(R.drawable.bnlogo2, notification.getSmallIcon().getResId());
		// The mask drops the alpha byte, so only the red, green and blue parts are compared.
		assertEquals(0x81AD8C, notification.color & 0xFFFFFF);
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainMenu.class.getName(), opens.getComponent().getClassName());
		assertEquals("gallery", opens.getStringExtra("mtype"));
	}

	@Test
	public void messageWithEmptyOrNoBodyPostsNothing() {
		push("gallery", "");
		assertNull(shadowOf(notifications).getNotification(1));
		push("gallery", null);
		assertNull(shadowOf(notifications).getNotification(1));
	}

	@Test
	public void tokenRefreshRegistersWithTheServerAndSavesTheToken() throws Exception {
		MediaServer server = TestHost.start();
		shadowOf(AccountManager.get(app)).addAccount(new Account("singh@mail.example", "com.google"));
		Intent refresh = new Intent("com.google.firebase.INSTANCE_ID_EVENT");
		Robolectric.buildService(fcgmNotificationListener.class, refresh).create().startCommand(0, 1);

		// FirebaseInstanceId keeps one token for the whole JVM, so this is the same token the app
		// sent.
		String token = FirebaseInstanceId.getInstance().getToken();
		// The https: prefix means the body came through the TLS tunnel. contains is used because
		// the shared server keeps the registrations of earlier tests.
		assertTrue(server.registrations.contains("https:act=add&id=" + token + "&mid=singh%40mail.example"));
		SharedPreferences prefs = app.getSharedPreferences("net.jskp.fentarel", Context.MODE_PRIVATE);
		assertEquals(token, prefs.getString("token", null));
		assertTrue(prefs.getBoolean("isNewToken", false));
		assertTrue(FirebaseMessaging.getInstance().topics.contains("news"));
	}
}
