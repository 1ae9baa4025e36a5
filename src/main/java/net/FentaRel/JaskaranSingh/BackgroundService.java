/*
 * A service that asks the system to restart it after it is killed (START_STICKY) and returns an
 * empty LocalBinder to any client that binds.
 */
package net.FentaRel.JaskaranSingh;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class BackgroundService extends Service {

	private final IBinder binder = new LocalBinder();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public class LocalBinder extends Binder {
	}
}
