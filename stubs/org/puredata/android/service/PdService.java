// Stand-in for Pure Data for Android's audio service (libpd): no sound engine runs here; it only
// keeps whether audio is running, so the app's start, stop and call handling can be followed.
package org.puredata.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;

public class PdService extends Service {
	private final PdBinder binder = new PdBinder();
	private boolean running;

	public class PdBinder extends Binder {
		public PdService getService() {
			return PdService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public void initAudio(int sampleRate, int inChannels, int outChannels, float bufferMillis) throws IOException {
		Log.i("PdService", "initAudio " + sampleRate + " " + inChannels + " " + outChannels);
	}

	public void startAudio() {
		running = true;
	}

	// The real service also shows a notification that returns to the given intent.
	public void startAudio(Intent intent, int icon, String title, String description) {
		running = true;
	}

	public void stopAudio() {
		running = false;
	}

	public boolean isRunning() {
		return running;
	}
}
