// Stand-in for libpd's PdBase (Pure Data for Android): no patch runs and no sound is made. Each
// message is logged under the tag "PdBase", so a run shows what the engine was told.
package org.puredata.core;

import android.util.Log;

import java.io.IOException;

public class PdBase {
	private static PdReceiver receiver;

	public static int openPatch(String path) throws IOException {
		Log.i("PdBase", "openPatch " + path);
		return 1;
	}

	public static int sendBang(String receiverName) {
		Log.i("PdBase", "bang " + receiverName);
		return 0;
	}

	public static int sendFloat(String receiverName, float value) {
		Log.i("PdBase", "float " + receiverName + " " + value);
		return 0;
	}

	public static void setReceiver(PdReceiver r) {
		receiver = r;
	}
}
