/*
 * Hosts five sections as fragments that the navigation drawer swaps, and drives the Pure Data
 * engine that plays them. onCreate extracts and decodes bundled resources into the files
 * directory, loads bol and teka data, binds PdService and builds the UI. Once the service
 * connects, initPureData starts audio and loadLayakariFiles opens the patch. Each "matra" message
 * from the patch, and each button or toggle click from the layouts, is routed to the section that
 * the static currentSection names. The static displayMode is pushed to the fragments when the
 * script menu changes, and clicks count toward showing an interstitial ad.
 */
package com.britevik.tihaishastralite;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.TypedArray;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.britevik.tihaishastralite.playback.Composer;
import com.britevik.tihaishastralite.playback.TekaLibrary;
import com.britevik.tihaishastralite.playback.Translator;
import com.britevik.tihaishastralite.playback.Translator.Script;
import com.britevik.tihaishastralite.slidingmenu.DrawerAdapter;
import com.britevik.tihaishastralite.slidingmenu.DrawerItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.puredata.android.service.PdService;
import org.puredata.android.utils.PdUiDispatcher;
import org.puredata.core.PdBase;
import org.puredata.core.PdListener;
import org.puredata.core.utils.IoUtils;

public class MainActivity extends AppCompatActivity {
	/**
	 * Each fragment is created once with the activity and reused on every section switch.
	 */
	private final PlayFragment playFragment = new PlayFragment();
	private final ComposeFragment composeFragment = new ComposeFragment();
	private final LibraryFragment libraryFragment = new LibraryFragment();
	private final TihaiGeneratorFragment tihaiGeneratorFragment = new TihaiGeneratorFragment();
	private final AboutFragment aboutFragment = new AboutFragment();
	/**
	 * Static, so it survives activity recreation; the Pd listener also reads it to route beats.
	 * Values 0 to 4 follow the drawer item order.
	 */
	private static int currentSection = 0;

	// Section switching
	private void selectSection(int section) {
		//Release play button
		if ((currentSection == 0) && (section != currentSection)) {
			// Only a move away from section 0 resets its toggle; reselecting section 0 leaves
			// playback alone.
			playFragment.resetPlayToggle();
		}
		currentSection = section;
		//Set fragment object
		Fragment newFragment = null;
		// Indices must match the order of nav_drawer_items, since the drawer passes its row
		// position here and the same index selects the title.
		switch (section) {
		case 0:
			newFragment = playFragment; break;
		case 1:
			newFragment = tihaiGeneratorFragment; break;
		case 2:
			newFragment = composeFragment; break;
		case 3:
			newFragment = libraryFragment; break;
		case 4:
			newFragment = aboutFragment; break;
		}
		//Change fragment
		if (newFragment != null) {
			// update the main content by replacing fragments
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.replace(R.id.frame_container, newFragment);
			transaction.commit();
			// update selected item and title, then close the drawer
			drawerList.setItemChecked(section, true);
			drawerList.setSelection(section);
			setTitle(drawerItems[section]);
			drawerLayout.closeDrawer(Gravity.START);
		} else {
			// error in creating fragment
			Log.e("MainActivity", "Error in creating fragment");
		}
	}

	// Pure Data
	private PdService pdService = null;
	private PdUiDispatcher dispatcher;

	static {
		// Loads the native library behind decodeFiles when the class is loaded, before any
		// onCreate runs.
		System.loadLibrary("sscore");
	}
	public native void decodeFiles(String path);

	private void initPureData() throws IOException {
		// 22050 Hz sample rate, no input channels, two output channels and a 10 ms buffer.
		pdService.initAudio(22050, 0, 2, 10);
		pdService.startAudio();

		dispatcher = new PdUiDispatcher() {
			@Override
			public void print(String s) {
				Log.i("TihaiShastra", s);
			}
		};
		// The patch sends a float on "matra" for each beat. Section 0 advances its beat display,
		// sections 2 and 3 reset their play toggles, and sections 1 and 4 ignore it.
		dispatcher.addListener("matra",
				new PdListener.Adapter() {
					@Override
					public void receiveFloat(String source, float x) {
						if (currentSection == 0) { playFragment.advanceBeat(); }
						else if (currentSection == 2) { composeFragment.resetPlayToggle(); }
						else if (currentSection == 3) { libraryFragment.resetPlayToggle(); }
					}
				});
		// Registering the dispatcher sends the patch's print output to the log and its "matra"
		// messages to the listener above.
		PdBase.setReceiver(dispatcher);
		showServiceNotification();
	}

	private final ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Runs after the asynchronous bindService call in onCreate, so Pd is usable only from
			// here. Audio is started before the patch is opened and sent its load bangs.
			pdService = ((PdService.PdBinder) service).getService();
			try {
				initPureData();
				loadLayakariFiles();
			} catch (IOException e) {
				Log.e("TihaiShastra", e.toString());
				// Any IOException, including a patch that cannot be opened, closes the activity.
				finish();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// ignore
		}
	};

	private PhoneStateListener callStateListener;

	private void listenForCallState() {
		TelephonyManager tmgr = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		tmgr.listen(callStateListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				// Call changes can arrive before the service connects, while pdService is still
				// null.
				if (null == pdService) {
					return;
				}
				// Returning to idle restarts audio through showServiceNotification, which only
				// starts it when the service is not running; a ringing or active call stops audio.
				if (state == TelephonyManager.CALL_STATE_IDLE) {
					showServiceNotification();
				} else {
					pdService.stopAudio();
				}
			}
		}, PhoneStateListener.LISTEN_CALL_STATE);
	}

    /*
     * Translator
     */
    public static Script displayMode = Script.TRANSL;


	/*
	 * Get lite version message
	 */
	public static String getLiteMessage(int num) {
		// Codes 0 to 8 pick a specific sentence; any other code leaves it empty, so the result is
		// just the shared suffix with its leading space. For example, getLiteMessage(5) returns
		// the avartan limit sentence followed by the suffix.
		String message = "";
		switch (num) {
			case 0: message = "Only Tintal is supported in the lite version."; break;
			case 1: message = "Only EkGun/DuGun laya for pala is supported in the lite version."; break;
			case 2: message = "Adding of composition to library is not supported in the lite version."; break;
			case 3: message = "Deleting compositions from library is not supported in the lite version."; break;
			case 4: message = "Guide to compose Chakradhār and Farmāyshi Chakradhār are restricted in the lite version."; break;
			case 5: message = "Maximum avartan with the tihai is limited to 1 in the lite version."; break;
			case 6: message = "Guide for bedum tihai is restricted in the lite version."; break;
			case 7: message = "Bol not available in lite version."; break;
			case 8: message = "Starting matra of tihai is restricted to less than 5 matras in the lite version."; break;
		}
		message += " Please get the full version to use this feature.";
		return message;
	}

	/*
	 * Drawer menu
	 */
	private ActionBarDrawerToggle drawerToggle;
	private DrawerLayout drawerLayout;
	private ListView drawerList;
	private CharSequence currentTitle;
	private CharSequence originalTitle;
	private String[] drawerItems;

	/**
	 * Extract compressed resources for sscore
	 * @return true if successfully extracted, false if failed
	 */
	private boolean extractSscoreArchive() {
		// initialize the zip input stream along with output directory
		String outDir = getFilesDir().getPath() + "/";
		try {
			ZipInputStream zipIn = new ZipInputStream(getResources().openRawResource(R.raw.sscore));
			ZipEntry entry = null;
			byte[] buffer = new byte[1024];
			// iterate over entries in the zip file
			while ((entry = zipIn.getNextEntry()) != null) {
				String filePath = outDir + entry.getName();
				if (!entry.isDirectory()) {
					// if the entry is a file, extract it
					FileOutputStream fos = new FileOutputStream(filePath);
					int read = 0;
					// read returns -1 at the end of the current entry, not of the whole archive,
					// so each file is copied in 1 KB chunks until its own end.
					while ((read = zipIn.read(buffer)) != -1) {
						fos.write(buffer, 0, read);
					}
					fos.close();
					zipIn.closeEntry();
				}
				else {
					// if the entry is a directory, make the directory
					File dir = new File(filePath);
					dir.mkdirs();
				}
			}
			zipIn.close();
			return true;
		}
		catch (IOException ioe) {
			// A read or write failure stops extraction part-way and returns false; files already
			// written stay in place.
			ioe.printStackTrace();
			return false;
		}
	}

	private void loadLayakariFiles() throws IOException {
		// copy audio files to storage
		File dir = getFilesDir();
 		String storagePath = this.getFilesDir().getPath();

		try {
			// The archive is read from the files directory, which onCreate fills by extraction and
			// decoding before it binds the service.
			InputStream audioZipStream = new FileInputStream(storagePath+"/ss_layakari.zip");
			// The final true lets entries overwrite files left by an earlier launch.
			IoUtils.extractZipResource(audioZipStream, dir, true);
			audioZipStream.close();
		}
		catch (FileNotFoundException fnfe) {
			// A missing or unreadable archive is only logged; the patch is still opened from
			// whatever the directory already holds.
			fnfe.printStackTrace();
		}
		catch (IOException ioe) {
			ioe.printStackTrace();
		}

		// load pd patch
		File patch = new File(dir, "taal_qlist.pd");
		PdBase.openPatch(patch.getAbsolutePath());
		// Bangs go to "loadfiles" first and then to "loadqlist", and only after the patch is open.
		PdBase.sendBang("loadfiles");
		PdBase.sendBang("loadqlist");
	}

	// Show notification
	private void showServiceNotification() {
		// Starting audio with an intent makes PdService show a notification that returns to this
		// activity; nothing happens while audio already runs.
		if (!pdService.isRunning()) {
			Intent intent = new Intent(MainActivity.this, MainActivity.class);
			pdService.startAudio(intent, R.mipmap.ic_launcher, "TihaiShastra",
					"Return to TihaiShastra.");
		}
	}

	// Back button handling
	private static int backPressCount = 0;
	@Override
	public void onBackPressed() {
		// The first Back press shows a toast and raises the counter; the second finishes the
		// activity and clears it. The counter is static and is also reset in onCreate.
		if (backPressCount == 1) {
			backPressCount = 0;
			finish();
		}
		else {
			Toast.makeText(getApplicationContext(), "Press Back again to quit TihaiShastraLite.", Toast.LENGTH_SHORT).show();
			backPressCount += 1;
		}
	}

	public void onButtonClicked(View view) {
		// Layout click handlers land here and are forwarded to the visible section. When a
		// fragment in sections 1 to 3 returns false, the play section is shown; the About section
		// always switches back to it.
		if (currentSection == 0) {
			playFragment.onButtonClicked(view);
		}
		else if (currentSection == 1) {
			if (!tihaiGeneratorFragment.onButtonClicked(view)) {
				selectSection(0);
			}
		}
		else if (currentSection == 2) {
			if (!composeFragment.onButtonClicked(view)) {
				selectSection(0);
			}
		}
		else if (currentSection == 3) {
			if (!libraryFragment.onButtonClicked(view)) {
				selectSection(0);
			}
		}
		else if (currentSection == 4) {
			selectSection(0);
		}

		// Every routed click counts toward the interstitial schedule.
		maybeShowInterstitial();
	}

	// Advertisements handling
	public static PalaDatabaseHelper database;
	private InterstitialAd interstitialAd;
	public void maybeShowInterstitial() {
		// The counter rises on every call, including calls from onAdLoaded. A loaded ad shows when
		// the count reaches 6, 21, 36 and so on; if no ad is loaded at that count, the next chance
		// comes 15 calls later.
		adCounter++;
		if (interstitialAd.isLoaded() && adCounter % 15 == 6) {
			interstitialAd.show();
		}
	}
	/**
	 * Static and not reset in onCreate, so the count carries across activity recreation.
	 */
	public static int adCounter = 0;

	public void onToggleClicked(View view) {
		// Same routing as onButtonClicked, except that the About section gets no call and no
		// section switch happens.
		if (currentSection == 0) {
			playFragment.onToggleClicked(view);
		}
		else if (currentSection == 1) {
			tihaiGeneratorFragment.onToggleClicked(view);
		}
		else if (currentSection == 2) {
			composeFragment.onToggleClicked(view);
		}
		else if (currentSection == 3) {
			libraryFragment.onToggleClicked(view);
		}
		
		maybeShowInterstitial();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// setup sscore
		this.extractSscoreArchive();
		String filesPath = getFilesDir().getPath();
		decodeFiles(filesPath);

		backPressCount = 0;

		// setup translator data
		try {
			// A missing or unreadable bol file is reported to stderr and startup continues; the
			// teka file below is handled the same way.
			InputStream f = new FileInputStream(filesPath+"/ss_bols.txt");
			Translator.loadBols(f);
			f.close();
		}
		catch (Exception e) {
			System.err.println("Error: " + e.getMessage());
		}

		// setup tekas
		try {
			InputStream f = new FileInputStream(filesPath+"/ss_teka.txt");
			TekaLibrary.loadTekas(f);
			f.close();
		}
		catch (Exception e) {
			System.err.println("Error: " + e.getMessage());
		}

		// setup composer
		Composer.setup(0, 1, "Dha | Dha | Dhin | Na | Dha | Ti | Dha | - |", 6);

		// setup activity
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Binding is asynchronous; audio setup waits for onServiceConnected.
		bindService(new Intent(this, PdService.class),
				serviceConnection, BIND_AUTO_CREATE);
		// Properly handle call pause Pure Data
		listenForCallState();

		// Set view
		setContentView(R.layout.activity_main);

		// create database
		database = new PalaDatabaseHelper(MainActivity.this);
		// Database failures are fatal: an IOException becomes an Error and an SQLException is
		// rethrown.
		try { database.prepareDatabase(); } catch (IOException e) { throw new Error("Unable to create database"); }
		try { database.openDatabase(); } catch(SQLException sqle){ throw sqle; }

		// setup navigation pane items
		currentTitle = originalTitle = getTitle();
		// Titles and icons are paired by index; a missing icon at an index yields -1 as its
		// resource id.
		drawerItems = getResources().getStringArray(R.array.nav_drawer_items);
		TypedArray drawerIcons = getResources().obtainTypedArray(R.array.nav_drawer_icons);

		// setup navigation pane
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ListView) findViewById(R.id.left_drawer);
		drawerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		ArrayList<DrawerItem> drawerItemList = new ArrayList<DrawerItem>();
		for (int i = 0; i < drawerItems.length; ++i) {
			drawerItemList.add(new DrawerItem(drawerItems[i], drawerIcons.getResourceId(i, -1)));
		}
		// Recycled only after every icon id has been read in the loop above.
		drawerIcons.recycle();
		drawerList.setOnItemClickListener(new DrawerItemClickListener());

		DrawerAdapter drawerAdapter = new DrawerAdapter(getApplicationContext(), drawerItemList);
		drawerList.setAdapter(drawerAdapter);
		setSupportActionBar(toolbar);

		// enable ActionBar app icon to behave as drawer action
		drawerToggle = new ActionBarDrawerToggle(
				this,  /* host Activity */
				drawerLayout,         /* DrawerLayout object */
				toolbar,  /* nav drawer image to replace 'Up' caret */
				R.string.app_name,  /* "open drawer" description for accessibility */
				R.string.app_name  /* "close drawer" description for accessibility */
		) {
			@Override
			public void onDrawerOpened(View drawerView) {
                // While the drawer is open the bar shows the original activity title; closing it
                // restores the section title kept by setTitle.
                if (getSupportActionBar() != null) { getSupportActionBar().setTitle(
						originalTitle
				); }
				invalidateOptionsMenu();  // creates call to onPrepareOptionsMenu()
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				if (getSupportActionBar() != null) { getSupportActionBar().setTitle(
						currentTitle
				); }
				invalidateOptionsMenu();  // creates call to onPrepareOptionsMenu()
			}
		};
		drawerLayout.addDrawerListener(drawerToggle);

		// A fresh start selects section 0. On recreation, currentSection keeps its static value and
		// is shown again by this activity's own fragment, in place of the one the system restored.
		if (savedInstanceState == null) {
			selectSection(0);
		} else {
			selectSection(currentSection);
		}

		// Set link for getfull text
		TextView getFullText = (TextView) findViewById(R.id.tvgetfull);
		getFullText.setText(Html.fromHtml(getString(R.string.getfull)));
		getFullText.setMovementMethod(LinkMovementMethod.getInstance());

		AppRater.showRateDialogIfDue(this);

		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});

		// apply ad request
		AdView adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		// create the interstitial ad
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.inter_ad_unit_id));
		interstitialAd.loadAd(new AdRequest.Builder().build());
		// A new ad is requested after each close. Each completed load calls maybeShowInterstitial,
		// which also counts toward the schedule.
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				// load the next ad
				interstitialAd.loadAd(new AdRequest.Builder().build());
			}
			@Override
			public void onAdLoaded() {
				maybeShowInterstitial();
			}
		});
	}

	private class DrawerItemClickListener implements
			AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The row position is used directly as the section index.
			selectSection(position);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mainmenu, menu);
        // Checks the script item matching the static displayMode, so the radio state holds each
        // time the menu is rebuilt.
        if (displayMode == Script.DEVAN) {
            menu.findItem(R.id.display_dev).setChecked(true);
        }
        else if (displayMode == Script.EXACT) {
            menu.findItem(R.id.display_eng).setChecked(true);
        }
        else if (displayMode == Script.TRANSL) {
            menu.findItem(R.id.display_trans).setChecked(true);
        }
		// The script menu is hidden while section 4 is shown.
		menu.findItem(R.id.menu_display).setVisible(currentSection != 4);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unbinds from PdService and stops the call-state callbacks registered in
		// listenForCallState.
		unbindService(serviceConnection);
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(callStateListener,
				PhoneStateListener.LISTEN_NONE);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// pass the event to drawerToggle
		// if it returns true, then it has handled the app icon touch event
		if (drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		// handle the action bar events here
		boolean refresh = true;
		Intent intent;
		switch (item.getItemId()) {
		case android.R.id.home:
			return false;
		case R.id.action_rate:
			// The rate and full-version items only open links and skip the fragment refresh below.
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.rate_link)));
			startActivity(intent);
			refresh = false;
			break;
		case R.id.action_getfull:
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.getfull_link)));
			startActivity(intent);
			refresh = false;
			break;
		case R.id.display_eng:
			displayMode = Script.EXACT;
			item.setChecked(true);
			break;
		case R.id.display_dev:
			displayMode = Script.DEVAN;
			item.setChecked(true);
			break;
		case R.id.display_trans:
			displayMode = Script.TRANSL;
			item.setChecked(true);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}

		// refresh corresponding fragment
		if (refresh) {
			// All four fragments with scripts receive the mode, whichever one is visible.
			playFragment.setDisplayMode(displayMode);
			composeFragment.setDisplayMode(displayMode);
			libraryFragment.setDisplayMode(displayMode);
			tihaiGeneratorFragment.setDisplayMode(displayMode);
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		drawerToggle.syncState();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void setTitle(CharSequence title) {
		// Stores the title so that closing the drawer can restore it; selectSection sets it from
		// the drawer items.
		currentTitle = title;
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(currentTitle);
		}
	}
}
