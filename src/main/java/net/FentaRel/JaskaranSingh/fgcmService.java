/*
 * Turns each incoming Firebase data message into a system notification that opens the main menu.
 * The data map supplies the body text and a title value. Unless that value is the literal "title",
 * it is passed to the menu as the mtype extra.
 */
package net.FentaRel.JaskaranSingh;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class fgcmService extends FirebaseMessagingService {

    /**
     * The empty override means the superclass onCreate is never called.
     */
    @Override
    public void onCreate() {
    }

    @Override
	public void onMessageReceived(RemoteMessage message) {

        Log.d("FCGM", "Notification received");
        // A message without a body, or with an empty one, posts nothing.
        if(message.getData().get("body") == null || "".equals(message.getData().get("body"))) return;

        String notifTitle = message.getData().get("title");
        String notifMsg = message.getData().get("body");

        Log.d("FCGM", notifMsg);
        Intent intent = new Intent(this, MainMenu.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        if(!"title".equals(notifTitle)) {
            intent.putExtra("mtype", notifTitle);
        }

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
        // extras, so the latest message's mtype is the one delivered.
        PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Uri notifUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setContentTitle("Sample Artist")
                .setAutoCancel(false)
                .setSound(notifUri)
                .setContentIntent(pIntent)
                .setContentText(notifMsg);

        // From Lollipop on, one small icon plus an accent color is set; older versions get the
        // other icon only.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.bnlogo2);
            builder.setColor(0x81AD8C);
        } else {
            builder.setSmallIcon(R.drawable.bnlogo);
        }

        // The fixed id 1 makes each new message replace the notification already shown instead of
        // adding another.
        mNotificationManager.notify(1, builder.build());
    }

}
