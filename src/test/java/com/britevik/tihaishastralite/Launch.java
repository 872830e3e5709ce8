/*
 * Brings MainActivity up under Robolectric through the same lifecycle steps Android runs, both for
 * AppDriver and as a standalone check. start first registers the binder of a set-up PdService so
 * that the activity's bindService reaches it. It then drives the activity to visible and runs the
 * main looper until idle. The launch test prints the title and then the text of every visible
 * view, depth first.
 */
package com.britevik.tihaishastralite;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.puredata.android.service.PdService;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app the way Android would, with Robolectric as the host: registers PdService's
 * binder for bindService, brings MainActivity up and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	static MainActivity start() {
		// Registered before the activity is built, so a bind made during its lifecycle finds this
		// binder.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), PdService.class),
				Robolectric.setupService(PdService.class).onBind(null));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class)
				.create().start().postCreate(null).resume().visible().get();
		// Work posted during startup runs here, so callers get a screen that is already filled.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void launch() {
		MainActivity activity = start();
		System.out.println("Title: " + activity.getSupportActionBar().getTitle());
		print(activity.findViewById(R.id.drawer_layout));
	}

	private static void print(View view) {
		// A hidden view is skipped together with all its children. Text views with empty text
		// print nothing, and groups are still walked.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
