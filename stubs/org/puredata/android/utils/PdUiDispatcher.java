// Stand-in for libpd's PdUiDispatcher (Pure Data for Android): routes each message to the
// listeners registered for its source.
package org.puredata.android.utils;

import org.puredata.core.PdListener;
import org.puredata.core.PdReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PdUiDispatcher implements PdReceiver {
	private final Map<String, List<PdListener>> listeners = new HashMap<>();

	public void addListener(String source, PdListener listener) {
		listeners.computeIfAbsent(source, s -> new ArrayList<>()).add(listener);
	}

	@Override
	public void receiveFloat(String source, float x) {
		for (PdListener listener : listeners.getOrDefault(source, new ArrayList<>()))
			listener.receiveFloat(source, x);
	}

	@Override
	public void print(String s) {
	}
}
