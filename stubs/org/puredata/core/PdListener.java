// Stand-in for libpd's listener of one source's messages (Pure Data for Android).
package org.puredata.core;

public interface PdListener {
	void receiveFloat(String source, float x);

	class Adapter implements PdListener {
		@Override
		public void receiveFloat(String source, float x) {
		}
	}
}
