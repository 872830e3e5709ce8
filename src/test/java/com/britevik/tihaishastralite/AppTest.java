/*
 * Runs each feature end to end on a fresh launch and checks what a user would see: titles, grid
 * cells, labels, toasts, dialogs and started intents. Engine effects are read from the PdBase log
 * and the queue files written to the files directory. Depending on the test, a message is checked
 * as part of an exact list, as one of the last entries or only for presence. Tests that need
 * MainActivity's dispatcher or audio service read them by reflection through AppDriver.
 */
package com.britevik.tihaishastralite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.britevik.tihaishastralite.playback.Composer;

import org.junit.Test;
import org.puredata.android.service.PdService;
import org.puredata.android.utils.PdUiDispatcher;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

/** One test a feature, each driving the app through its views as a user would. */
public class AppTest extends AppDriver {

	@Test
	public void startOpensPlayWithDataEngineAndDrawer() {
		assertEquals("Play", activity.getSupportActionBar().getTitle());
		assertEquals("Dhā ", playCell(0));
		assertEquals("Tihai Length: \n11", text(R.id.play_textview_tihailenght));
		assertEquals("Starting Matra: \n6", text(R.id.play_textview_tekastart));
		assertEquals("Get the full version", text(R.id.tvgetfull));
		assertEquals(5, ((ListView) activity.findViewById(R.id.left_drawer)).getAdapter().getCount());
		assertTrue(new File(activity.getFilesDir(), "taal_qlist.pd").exists());
		// The driver cleared the log after the first start, so this second start's patch opening
		// and its two load bangs are the first three entries.
		Launch.start();
		List<String> log = engineLog();
		assertTrue(log.get(0).startsWith("openPatch ") && log.get(0).endsWith("/taal_qlist.pd"));
		assertEquals(List.of("bang loadfiles", "bang loadqlist"), log.subList(1, 3));
		// Play is checked again on a recreated activity. startplay is taken as the second-to-last
		// message because one more message follows it.
		activity = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
		idle();
		click(R.id.play_btn_play_tihai);
		assertEquals("bang startplay", engineLog().get(engineLog().size() - 2));
	}

	@Test
	public void drawerSwitchesSectionsAndReleasesPlay() {
		DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
		// Play is started first, so the switch to Compose can be seen to uncheck its toggle and
		// log the stop message.
		click(R.id.play_btn_play_tihai);
		section(2);
		assertEquals("Compose", activity.getSupportActionBar().getTitle());
		assertNotNull(activity.findViewById(R.id.comp_gridview_pala_str));
		assertFalse(drawer.isDrawerOpen(android.view.Gravity.START));
		assertFalse(PlayFragment.tihaiPlayToggle.isChecked());
		assertTrue(engineLog().contains("float isStopped 0.0"));
		section(3);
		assertEquals("Library", activity.getSupportActionBar().getTitle());
		Toolbar toolbar = activity.findViewById(R.id.toolbar);
		assertNotNull(toolbar.getNavigationIcon());
		for (int i = 0; i < toolbar.getChildCount(); i++)
			if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
		// The drawer opens by animation. Each pass advances the looper by one 16 ms frame and
		// steps the scroll, up to 100 passes, until the drawer reports open.
		for (int i = 0; i < 100 && !drawer.isDrawerOpen(android.view.Gravity.START); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			drawer.computeScroll();
		}
		assertTrue(drawer.isDrawerOpen(android.view.Gravity.START));
		// While the drawer is open the title shows the app name rather than the section's.
		assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle());
	}

	@Test
	public void backTwiceQuits() {
		// The first press only warns with a toast and leaves the activity running; the second
		// finishes it.
		activity.onBackPressed();
		assertEquals("Press Back again to quit TihaiShastraLite.", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void menuChangesScriptAndOpensLinks() {
		// The script options redraw the play grid, so the same first cell is read once in
		// Devanagari and then in English letters.
		shadowOf(activity).clickMenuItem(R.id.display_dev);
		assertEquals("धा ", playCell(0));
		shadowOf(activity).clickMenuItem(R.id.display_eng);
		assertEquals("Dha ", playCell(0));
		shadowOf(activity).clickMenuItem(R.id.action_rate);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(activity.getString(R.string.rate_link), intent.getDataString());
		shadowOf(activity).clickMenuItem(R.id.action_getfull);
		assertEquals(activity.getString(R.string.getfull_link), shadowOf(activity).getNextStartedActivity().getDataString());
		// In the About section the rebuilt menu hides the script options.
		section(4);
		activity.invalidateOptionsMenu();
		idle();
		Toolbar toolbar = activity.findViewById(R.id.toolbar);
		assertFalse(toolbar.getMenu().findItem(R.id.menu_display).isVisible());
	}

	@Test
	public void playLoopsTheTihaiAtTheChosenTempo() throws Exception {
		click(R.id.play_btn_play_tihai);
		// The log was cleared at launch, so this is the whole list for one start: the queue is
		// reloaded, looping turned on, play started.
		assertEquals(List.of("bang loadqlist", "float islooping 1.0", "bang startplay", "float isStopped 1.0"), engineLog());
		assertTrue(file("qlist.txt").startsWith("0.0 playdha 0;"));
		// The default gives 500 ms a matra, which is 60000 / 120. Progress 120 shows 150 on the
		// label, and the file then ends with 400, which is 60000 / 150.
		assertTrue(file("qlistmet.txt").endsWith("500;0 sqlist 1;"));
		SeekBar bar = activity.findViewById(R.id.play_bar_bpm);
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 120, true);
		assertEquals("♩=150", text(R.id.play_textview_bpm));
		assertTrue(file("qlistmet.txt").endsWith("400;0 sqlist 1;"));
		click(R.id.play_btn_play_tihai);
		// The second click ends with looping turned off as the last message.
		assertTrue(engineLog().get(engineLog().size() - 1).equals("float islooping 0.0"));
		// Picking another taal is refused: a lite message shows and the spinner goes back to
		// position 0.
		Spinner taals = select(R.id.play_spinner_taals, 1);
		assertEquals(MainActivity.getLiteMessage(0), ShadowToast.getTextOfLatestToast());
		assertEquals(0, taals.getSelectedItemPosition());
		click(R.id.play_btn_add_pala);
		assertEquals(MainActivity.getLiteMessage(2), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void engineBeatsMoveThePlayCountersAndReleaseOtherToggles() throws Exception {
		// The private dispatcher is fed matra floats as the engine would send them.
		PdUiDispatcher dispatcher = (PdUiDispatcher) field("dispatcher");
		click(R.id.play_btn_play_tihai);
		// Each matra message moves the counter by one. One message shows 2/16 and its symbol.
		// Sixteen in all wrap to 1/16 and raise the avartan count to 2/2.
		dispatcher.receiveFloat("matra", 1);
		assertEquals("2/16", text(R.id.play_textview_matracnt));
		ImageView symbol = activity.findViewById(R.id.play_imageview_matracnt);
		assertEquals(R.drawable.c2, shadowOf(symbol.getDrawable()).getCreatedFromResId());
		for (int i = 0; i < 15; i++)
			dispatcher.receiveFloat("matra", 1);
		assertEquals("1/16", text(R.id.play_textview_matracnt));
		assertEquals("2/2", text(R.id.play_textview_avartancnt));
		section(2);
		// A beat that arrives after the compose pala has started leaves the compose toggle
		// unchecked.
		click(R.id.comp_btn_play_pala);
		dispatcher.receiveFloat("matra", 1);
		assertFalse(((ToggleButton) activity.findViewById(R.id.comp_btn_play_pala)).isChecked());
	}

	@Test
	public void generatorPlaysThePickedTihai() {
		section(1);
		assertEquals(activity.getString(R.string.tlist_off), text(R.id.gen_tihailist_title));
		// Before the start is moved the list title is the off text. Two presses bring the start to
		// matra 2 and turn the list on.
		click(R.id.guide_btn_incstart);
		click(R.id.guide_btn_incstart);
		assertEquals("Tihai starts on matra 2", text(R.id.gen_tvtihaistart));
		assertEquals(activity.getString(R.string.tlist_on), text(R.id.gen_tihailist_title));
		// The description shows 15 tihai matras and 10 pala matras; the pala text ends with its
		// count, 10.
		pick(R.id.gen_tihaipatterns, 0);
		assertEquals("Short Tihai , Tihai matras: 15 ,  Pala matras: 10", text(R.id.gen_tihai_desc));
		assertEquals("Dh\u0101 Ti Dh\u0101 Ti \u1E6Ce Dh\u0101 Ti Dh\u0101 Ti \u1E6Ce10", text(R.id.gen_pala_pattern));
		// Playing the pick switches to Play, loads its bars as the pala and shows the 15-matra
		// length.
		click(R.id.guide_btn_playtihai);
		assertEquals("Play", activity.getSupportActionBar().getTitle());
		assertEquals("Dha|Ti|Dha|Ti|Te|Dha|Ti|Dha|Ti|Te|", Composer.getPala());
		assertEquals("Tihai Length: \n15", text(R.id.play_textview_tihailenght));
	}

	@Test
	public void composeWritesBolsAndPlaysItsTihai() throws Exception {
		section(2);
		// Key 22 deletes and asks to confirm. After OK, pala cell 5 is tapped and keys 0, 11, 12,
		// 0 and 19 type Dha, Ti, Te, Dha and a rest, one matra each.
		pick(R.id.comp_gridview_tabla_bols, 22);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
		((GridView) activity.findViewById(R.id.comp_gridview_pala_str)).performItemClick(null, 5, 5);
		for (int key : new int[] {0, 11, 12, 0, 19})
			pick(R.id.comp_gridview_tabla_bols, key);
		// The rest key is sounded as it is typed, so the rest bang is the last message.
		assertEquals("bang playrest", engineLog().get(engineLog().size() - 1));
		assertEquals("Dha |Ti |Te |Dha |- |", Composer.getPala());
		click(R.id.comp_btn_play_pala);
		assertTrue(file("qlist.txt").startsWith("0.0 playdha 0;"));
		// After two presses the description adds three parts of one and a half and four halves: 4½
		// + 2 = 6½ matras.
		click(R.id.comp_btn_sumon);
		click(R.id.comp_btn_sumon);
		assertEquals("Matras: 6\u00bd = 1\u00bd + \u00bd + \u00bd + 1\u00bd + \u00bd + \u00bd + 1\u00bd", text(R.id.comp_textview_tihai_desc));
		click(R.id.com_btn_play_tihai);
		assertEquals("Play", activity.getSupportActionBar().getTitle());
		assertEquals("Tihai Length: \n6\u00bd", text(R.id.play_textview_tihailenght));
	}

	@Test
	public void libraryLoadsSortsAndPlaysPalas() {
		section(3);
		ListView list = activity.findViewById(R.id.lib_list);
		// Six palas load. The first row shows a tihai count of 9; after sorting by tihai length
		// the first row shows a pala count of 4.
		assertEquals(6, list.getAdapter().getCount());
		assertEquals("9", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.pala_list_tihaimcnt)).getText());
		click(R.id.lib_btn_tihai_length);
		list = activity.findViewById(R.id.lib_list);
		assertEquals("4", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.pala_list_palamcnt)).getText());
		pick(R.id.lib_list, 0);
		assertEquals("Dha | Ti | Dha | - |", Composer.getPala());
		click(R.id.lib_btn_play_pala);
		assertTrue(engineLog().contains("bang startplay"));
		// Deleting is refused with a lite message.
		click(R.id.lib_btn_del_pala);
		assertEquals(MainActivity.getLiteMessage(3), ShadowToast.getTextOfLatestToast());
		// Sharing while offline asks first, and its OK opens the Wi-Fi settings.
		offline();
		click(R.id.lib_btn_share_pala);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		click(R.id.lib_btn_play_tihai);
		assertEquals("Play", activity.getSupportActionBar().getTitle());
		assertEquals("Tihai Length: \n10", text(R.id.play_textview_tihailenght));
	}

	@Test
	public void aboutShowsItsPageAndReturnsToPlay() {
		section(4);
		WebView page = activity.findViewById(R.id.abt_webview);
		// Online the page loads the about link. After going offline, reopening the section loads a
		// bundled asset page instead.
		assertEquals(activity.getString(R.string.about_link), shadowOf(page).getLastLoadedUrl());
		click(R.id.abt_btn_play_tihai);
		assertEquals("Play", activity.getSupportActionBar().getTitle());
		offline();
		section(4);
		page = activity.findViewById(R.id.abt_webview);
		assertEquals("file:///android_asset/html/index2.html", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void ratePromptComesOnThe24thLaunch() {
		// 22 launches are stored. The next start makes 23 and shows no prompt; the one after makes
		// 24 and shows it. No Thanks then stores the flag that stops it.
		activity.getSharedPreferences("apprater", 0).edit().putLong("launch_count", 22).commit();
		ShadowDialog.reset();
		Launch.start();
		assertEquals(null, ShadowDialog.getLatestDialog());
		Launch.start();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnNoThanks).performClick();
		assertTrue(activity.getSharedPreferences("apprater", 0).getBoolean("dontshowagain", false));
	}

	@Test
	public void everyClickCountsTowardsTheInterstitial() {
		// The counter is static and not reset between tests, so only the rise of 2 for two clicks
		// is checked.
		int before = MainActivity.adCounter;
		click(R.id.play_btn_add_pala);
		click(R.id.play_btn_gorc);
		assertEquals(before + 2, MainActivity.adCounter);
	}

	@Test
	public void callsStopTheAudioAndIdleStartsItAgain() throws Exception {
		// A ringing call stops the Pd service, and a return to idle starts it again.
		PdService service = (PdService) field("pdService");
		TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(service.isRunning());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(service.isRunning());
	}
}
