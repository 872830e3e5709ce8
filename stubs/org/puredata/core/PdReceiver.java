// Stand-in for libpd's receiver of everything the patch sends (Pure Data for Android).
package org.puredata.core;

public interface PdReceiver extends PdListener {
	void print(String s);
}
