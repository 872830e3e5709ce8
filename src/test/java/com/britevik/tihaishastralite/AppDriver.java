/*
 * Gives the feature tests one start and a set of user-like actions. Before each test it resets the
 * static display mode and compose cursor, launches MainActivity through Launch and clears the log,
 * so each test sees a fresh screen and only its own PdBase messages. Each action clicks,
 * item-clicks or selects and then runs the main looper until idle, so posted work has finished
 * before the test asserts. The readers fetch view text, files from the files directory, PdBase log
 * lines and private MainActivity fields.
 */
package com.britevik.tihaishastralite;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.britevik.tihaishastralite.playback.Translator;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

/** Starts the app as Launch does and drives it through its views, as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppDriver {
	MainActivity activity;

	@Before
	public void start() {
		// These are static, so without this reset a value set by an earlier test in the same
		// process would carry over.
		MainActivity.displayMode = Translator.Script.TRANSL;
		ComposeFragment.cursorPos = 0;
		activity = Launch.start();
		ShadowLog.clear();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	void section(int position) {
		((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, position, position);
		idle();
	}

	void click(int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	void pick(int listId, int position) {
		AdapterView<?> list = activity.findViewById(listId);
		// A real row view is built and passed, so the click listener gets a view as it would on
		// screen; the position also serves as the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	Spinner select(int id, int position) {
		Spinner spinner = activity.findViewById(id);
		spinner.setSelection(position);
		idle();
		return spinner;
	}

	void offline() {
		// With no active network the app's online checks see the device as offline.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static List<String> engineLog() {
		return ShadowLog.getLogsForTag("PdBase").stream().map(l -> l.msg).collect(Collectors.toList());
	}

	String file(String name) throws Exception {
		return new String(Files.readAllBytes(new File(activity.getFilesDir(), name).toPath()));
	}

	Object field(String name) throws Exception {
		// setAccessible lets tests read private fields such as the dispatcher or the Pd service by
		// name.
		Field f = MainActivity.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(activity);
	}

	String playCell(int position) {
		AdapterView<?> grid = activity.findViewById(R.id.play_gridview_tihai);
		View cell = grid.getAdapter().getView(position, null, grid);
		return ((TextView) cell.findViewById(R.id.grid_item_label)).getText().toString();
	}
}
