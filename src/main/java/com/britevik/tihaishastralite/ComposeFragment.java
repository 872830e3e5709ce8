/*
 * Lets the user build a pala of up to 64 matra slots by tapping bols on a keyboard grid, shows it
 * in a second grid, and passes each change to Composer so the description text and Pd playback
 * stay in step. Keyboard taps go through handleBolInput, which edits the shared static bols list
 * and cursorPos. savePattern then fills gaps with "-" through normalizeBols and hands a "|"-joined
 * string to Composer.setup. All state is static and is set up in onActivityCreated, which must run
 * before any button or toggle handler. restoreState loads Composer's current pala and snapshots
 * it, so onDestroyView can put Composer back unless play was pressed.
 */
package com.britevik.tihaishastralite;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.util.ArrayList;

import org.puredata.core.PdBase;

import com.britevik.tihaishastralite.playback.Composer;
import com.britevik.tihaishastralite.playback.Translator;

public class ComposeFragment extends Fragment {
	/**
	 * bolNames and separators are joined to form the keyboard: bolNames ends in "-" and separators
	 * starts with "|", so the keys run "...|taka|-|,|←|Del".
	 */
	static String bolNames = "Dha|Dhin|Dhi|Ge|Kat|Ke|Ki|Na|Ne|Re|Ta|Ti|Te|Tin|Tra|Tun|tir|kit|taka|-";
	static String separators = "|,|←|Del";
	static int maxSlots = 64; // number of matra slots in the pala grid

	/**
	 * A sumPos of -1 means no sum matra. lastFilledPos is the index of the last non-empty slot, or
	 * -1 when every slot is empty.
	 */
	static int sumPos, lastFilledPos;
	static int layaIndex, cursorPos, tekaIndex;
	static KeyboardAdapter bolAdapter;
	static BolGridAdapter palaAdapter;
	static ToggleButton playPalaToggle, sumonToggle;
	static Dialog clearDialog;
	static ArrayList<String> bols;
	static TextView descText;
	static GridView bolGrid, palaGrid;
	static Spinner layaSpinner;
	/**
	 * While this counter is above zero, a laya selection does not save the pattern. restoreState
	 * raises it around its own setSelection call.
	 */
	static int suppressLayaEvents;
	static int savedSum, savedTekaIndex, savedLaya;
	static String savedPala;
	/**
	 * Set only by the play tihai button. If it is still false when the view is destroyed, Composer
	 * is reset to the saved snapshot.
	 */
	static boolean playPressed;
	private Activity  activity;

	/**
	 * The sequence files are written and loaded before the start bang, and looping is turned off,
	 * so each press plays the pala once.
	 */
	private void startPlayback() {
		loadQlist();
		PdBase.sendFloat("islooping",0f);
		PdBase.sendBang("startplay");
		PdBase.sendFloat("isStopped",1f);
	}

	private void stopPlayback() {
		PdBase.sendFloat("isStopped",0f);
		PdBase.sendFloat("islooping",0);
	}

	/**
	 * Only event 0 is handled. The OK listener is attached again each time, while the cancel
	 * listener was set once in createClearDialog.
	 */
	private void confirmClear(int event) {
		Button btnOK = (Button) clearDialog.findViewById(R.id.btnOK);
		if (event == 0) {
			clearDialog.setTitle("Clear Bols");
			((TextView) clearDialog.findViewById(R.id.adMsg)).setText("Do you want to clear all the Bols?");
			btnOK.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Clear pala
					for (int i = 0; i < maxSlots; ++i)
						bols.set(i, "");
					cursorPos = 0;
					clearDialog.dismiss();
					palaAdapter.setItems(bols);
					// With every slot empty, normalizeBols sets lastFilledPos to -1. Any sumPos of
					// 0 or more then becomes lastIndexOf("Dha"), which is -1.
					normalizeBols();
					descText.setText("");
					palaGrid.requestFocusFromTouch();
					palaGrid.setSelection(0);
				}
			});
			clearDialog.show();
		}
	}

	/**
	 * Composer writes the note list and the metronome list into app-private files. An IOException
	 * is swallowed, so the loadqlist bang is sent either way.
	 */
	private void loadQlist() {
		try {
			Composer.exportSequence(activity.openFileOutput("qlist.txt",
					Context.MODE_PRIVATE),activity.openFileOutput("qlistmet.txt", Context.MODE_PRIVATE));
		} catch (IOException e) {
		}
		PdBase.sendBang("loadqlist");
	}

	/**
	 * Counts the bols of a matra as the words between its spaces: "Dha Ge" has 2. Eight bols
	 * means the matra is full and a ninth is refused. An empty slot always passes.
	 */
	private boolean isBolWithinLimit(String str) {
		if (str.equals(""))
			return true;
		int len = 0;
		for (int i = 0; i < str.length(); ++i) {
			if (str.charAt(i) != ' ' && (i == 0 || str.charAt(i - 1) == ' '))
				++len;
		}
		if (len > 7) {
			Toast.makeText(
					this.activity,
					"Maximum of 8 bols per matra is supported by TihaiShastra composer",
					Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * Scans back from slot 63 to find the last non-empty slot, then marks earlier gaps with "- ".
	 * For example "Dha","","Ge" becomes "Dha","- ","Ge" with lastFilledPos 2. When only slot 0 is
	 * filled, lastFilledPos is raised to 1, so savePattern also emits the empty slot 1.
	 */
	private void normalizeBols() {
		int i = maxSlots - 1;
		while (i >= 0 && bols.get(i).equals(""))
			--i;
		lastFilledPos = i;
		// Place '-' wherever empty
		for (i = 0; i <= lastFilledPos; ++i) {
			if (bols.get(i).equals(""))
				bols.set(i, "- ");
		}
		//Ensure the tihaiStr is not empty
		if (lastFilledPos == 0)
			lastFilledPos = 1;
		palaAdapter.setItems(bols);
		palaGrid.requestFocusFromTouch();
		palaGrid.setSelection(cursorPos);
		// A sum slot past the filled range moves to the last "Dha", or to -1 if there is none.
		if (sumPos > lastFilledPos) {
			sumPos = bols.lastIndexOf("Dha");
			palaAdapter.setSelectedPosition(sumPos);
		}
	}

	public class LayaSelectionListener implements
			AdapterView.OnItemSelectedListener {
		public LayaSelectionListener(Activity context) {
		}

		public void onItemSelected(AdapterView<?> parent, View v, int position,
				long id) {
			// Only laya positions 0 and 1 are accepted. The return runs for both of them, whether
			// or not the pattern was saved. Any other choice shows a message and the spinner goes
			// back to Composer's current laya index.
			if (position == 1 || position == 0) {// only the first two laya options are enabled
				if (suppressLayaEvents == 0)
					savePattern();
				return;
			} else
				Toast.makeText(
						activity,
						MainActivity.getLiteMessage(1),
						Toast.LENGTH_SHORT).show();
			layaSpinner.setSelection(Composer.getLayaIndex());
		}

		public void onNothingSelected(AdapterView<?> parent) {
			// Do nothing.
		}
	}

	/**
	 * The dialog is built once and reused. Cancel only dismisses it.
	 */
	private void createClearDialog() {
		// create dialog in memory and use whenever required
		clearDialog = new Dialog(activity);
		clearDialog.setContentView(R.layout.dialog_alert);
		Button btnCancel = (Button) clearDialog.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clearDialog.dismiss();
			}
		});
	}

	private void restoreState() {
		sumPos = Composer.getSumPosition();
		layaIndex = Composer.getLayaIndex();
		tekaIndex = Composer.getTekaIndex();
		// These snapshots let onDestroyView put Composer back to this state when the screen is left
		// without pressing play.
		savedSum = sumPos;
		savedLaya = layaIndex;
		savedTekaIndex = tekaIndex;
		savedPala = Composer.getPala();
		playPressed = false;

		// post defers setChecked to a later pass of the UI thread's message queue.
		sumonToggle.post(new Runnable() {
			public void run() {
				sumonToggle.setChecked(sumPos != -1);
			}
		});
		++suppressLayaEvents;
		layaSpinner.setSelection(layaIndex);
		--suppressLayaEvents;
		// Each "|"-separated matra is trimmed into its slot, so "Dha Ge |Na |" fills "Dha Ge" and
		// "Na". Java's split drops the trailing empty string.
		String[] palaMatras = Composer.pala.split("\\|");
		for (int i = 0; i < ComposeFragment.maxSlots; ++i)
			bols.set(i, "");
		for (int i = 0; i < palaMatras.length; ++i)
			bols.set(i, palaMatras[i].trim());
		descText.setText(Composer.buildDisplay(0));
	}

	/**
	 * The key is one of four kinds: "←" backspace, "Del" clear, "," end of matra, or a bol that is
	 * appended to the slot at cursorPos.
	 */
	private void handleBolInput(String key) {
		String bol = bols.get(cursorPos);
		int i = 0;
		if (key.equals("←")) {
			// Backspace on an empty slot only moves the cursor back, and does nothing at slot 0.
			// It returns before savePattern.
			if (bol.equals("")) {
				if (cursorPos == 0)
					return;
				--cursorPos;
				palaGrid.requestFocusFromTouch();
				palaGrid.setSelection(cursorPos);
				return;
			}
			// Removes the last bol of the matra. For "Dha Ge" the space is at index 3, leaving
			// "Dha". "Dha" has no space, leaving "".
			i = bol.lastIndexOf(" ");
			if (i > 0)
				bol = bol.substring(0, i);
			else
				bol = "";
			bols.set(cursorPos, bol);
			palaAdapter.setItems(bols);
			palaGrid.requestFocusFromTouch();
			palaGrid.setSelection(cursorPos);
			// While the sum toggle is on, the sum follows the last slot that is exactly "Dha".
			if (sumonToggle.isChecked()) {
				sumPos = bols.lastIndexOf("Dha");
				palaAdapter.setSelectedPosition(sumPos);
			}
		} else if (key.equals("Del")) {
			confirmClear(0);
			return;
		} else if (key.equals(",")) {
			// A comma closes the current matra, marking an empty one as "-", and moves on. It does
			// nothing at the last slot.
			if (cursorPos == ComposeFragment.maxSlots - 1)
				return;
			if (bol.equals(""))
				bols.set(cursorPos, "-");
			++cursorPos;
			palaAdapter.setItems(bols);
			palaGrid.requestFocusFromTouch();
			palaGrid.setSelection(cursorPos);
			if (sumonToggle.isChecked()) {
				sumPos = bols.lastIndexOf("Dha");
				palaAdapter.setSelectedPosition(sumPos);
			}
		} else {
			// These five bols are refused with a lite-version message.
			if (key.equals("Tra") || key.equals("Tun") || key.equals("tir")
					|| key.equals("kit") || key.equals("taka")) {
				Toast.makeText(activity, MainActivity.getLiteMessage(7),
						Toast.LENGTH_SHORT).show();
				return;
			}
			if(!isBolWithinLimit(bols.get(cursorPos))){
				return; //bol limit exceeeded, do not add bol
			}
			// trim drops the leading space when the slot was empty: "" + " " + "Dha" gives "Dha",
			// while "Dha" + " " + "Ge" gives "Dha Ge".
			bols.set(cursorPos, (bol + " " + key).trim());
			palaAdapter.setItems(bols);

			// Sounds the bol at once through the Pd receiver named "play" plus the bol's Pd
			// command name.
			PdBase.sendFloat("isStopped", 1);
			PdBase.sendBang("play"
					+ Translator.translateBol(key,
					Translator.Script.PDCMD));
			// At slot 63 the bol is stored and sounded, but the method returns here, before the
			// cursor moves and before savePattern.
			if (cursorPos == ComposeFragment.maxSlots - 1)
				return;
			++cursorPos;
			palaGrid.requestFocusFromTouch();
			palaGrid.setSelection(cursorPos);
			
			if (sumonToggle.isChecked()) {
				sumPos = bols.lastIndexOf("Dha");
				palaAdapter.setSelectedPosition(sumPos);
			}
		}

		savePattern();
	}

	/**
	 * Slots 0 to lastFilledPos are each followed by " |", so "Dha","- " becomes "Dha |- |". The
	 * laya is read from the spinner, not from layaIndex.
	 */
	private void savePattern() {
		normalizeBols();
		//Quit if tihai string is empty
		if (lastFilledPos < 0)
			return;
		String tihaiStr = "";
		for(int i=0;i<=lastFilledPos;++i)
			tihaiStr += bols.get(i) + " |";
		Composer.setup(tekaIndex, layaSpinner.getSelectedItemPosition(), tihaiStr,sumPos);
		descText.setText(Composer.buildDisplay(0));
	}

	public void resetPlayToggle() {
		if(!playPalaToggle.isChecked())
			return;
		playPalaToggle.setChecked(false);
	}
	
	/**
	 * The order of steps matters. The toggles, descText and layaSpinner must be found and bols
	 * filled before restoreState uses them, and lastFilledPos is found from the restored bols
	 * before the pala grid's listeners read it.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		activity = getActivity();
		// Get the typefaces
		Typeface awesomeFont = FontCache.getTypeface("fonts/fa.ttf",activity);
		Typeface tabla_bolsFont = FontCache.getTypeface("fonts/FreeSans.ttf",activity);

		Button btnTihai = (Button)activity.findViewById(R.id.com_btn_play_tihai);
		btnTihai.setTypeface(awesomeFont);
		sumonToggle = (ToggleButton) activity.findViewById(R.id.comp_btn_sumon);
		sumonToggle.setTypeface(awesomeFont);
		Button btnAdd = (Button)activity.findViewById(R.id.comp_btn_add_pala);
		btnAdd.setTypeface(awesomeFont);
		playPalaToggle = (ToggleButton) activity.findViewById(R.id.comp_btn_play_pala);
		playPalaToggle.setTypeface(awesomeFont);

		bols = new ArrayList<String>(ComposeFragment.maxSlots);
		for (int i = 0; i < ComposeFragment.maxSlots; ++i)
			bols.add("");

		createClearDialog();


		descText = (TextView) activity.findViewById(R.id.comp_textview_tihai_desc);
		descText.setTypeface(tabla_bolsFont);
		layaSpinner = (Spinner) activity.findViewById(R.id.comp_spinner_laya);
		String[] layaNames = this.getResources().getStringArray(R.array.laya_names);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				activity, R.layout.spinner_row, R.id.rowtext,
				layaNames);
		adapter.setDropDownViewResource(R.layout.spinner_row_dropdown);
		layaSpinner.setAdapter(adapter);
		AdapterView.OnItemSelectedListener listener = new LayaSelectionListener(activity);
		// The listener is attached in a posted runnable, and the spinner is then set to Composer's
		// laya. That selection passes through LayaSelectionListener.
		layaSpinner.post(new Runnable() {
			public void run() {
				layaSpinner.setOnItemSelectedListener(listener);
				layaSpinner.setSelection(Composer.getLayaIndex());
			}
		});
		// Bols grid
		bolGrid = (GridView) activity.findViewById(R.id.comp_gridview_tabla_bols);
		bolGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				String bol = bolAdapter.getItem(position);
				handleBolInput(bol);
				descText.setText(Composer.buildDisplay(0));
			}
		});
		bolAdapter = new KeyboardAdapter(activity, ComposeFragment.bolNames
				+ ComposeFragment.separators, MainActivity.displayMode);
		bolGrid.setAdapter(bolAdapter);

		restoreState();

		// Pala grid
		palaGrid = (GridView) activity.findViewById(R.id.comp_gridview_pala_str);
		palaAdapter = new BolGridAdapter(activity, Composer.pala,
				MainActivity.displayMode);
		for(int i =bols.size()-1;i>=0; --i){
			if(!bols.get(i).equals("")){
				lastFilledPos = i;
				break;
			}
		}
		palaGrid.setAdapter(palaAdapter);
		palaAdapter.setSelectedPosition(sumPos);
		palaGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The cursor can never go past the last filled slot, nor before the first slot.
				if (position < lastFilledPos) {
					cursorPos = position;
				} else {
					// Math.max keeps the cursor at slot 0 when lastFilledPos is -1.
					cursorPos = Math.max(lastFilledPos, 0);
				}
				palaGrid.requestFocusFromTouch();
				palaGrid.setSelection(cursorPos);
			}
		});
		palaGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				// A long press on an empty slot is not consumed and changes nothing. Otherwise
				// that slot becomes the sum, the sum toggle is turned on and the pattern is saved.
				if (bols.get(position).equals(""))
					return false;
				if (position < lastFilledPos){
					cursorPos = position;
				}else{
					cursorPos = lastFilledPos;
				}
				parent.requestFocusFromTouch();
				parent.setSelection(cursorPos);
				sumPos = position;
				palaAdapter.setSelectedPosition(sumPos);
				sumonToggle.setChecked(true);
				savePattern();
				return true;
			}
		});
		palaGrid.requestFocusFromTouch();
		palaGrid.setSelection(0);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.frag_compose, container, false);
	}

	/**
	 * Returns false only when play tihai is accepted, after saving and setting playPressed. Every
	 * other path returns true.
	 */
	public boolean onButtonClicked(View v) {
		String msg = "";
		switch (v.getId()) {
			case R.id.com_btn_play_tihai:
				// With the sum toggle on but no sum slot chosen, playback is refused.
				if (sumonToggle.isChecked() && sumPos == -1) {
					msg = "sum matra has not been specified. long press matra to specify.";
					Toast.makeText(activity,msg, Toast.LENGTH_SHORT).show();
					return true;
				}
				savePattern();
				playPressed = true;
				return false;
			case R.id.comp_btn_add_pala:
				msg = MainActivity.getLiteMessage(2);
				Toast.makeText(activity,msg, Toast.LENGTH_SHORT).show();
				return true;
		}
		return true;
	}

	public void onToggleClicked(View v) {
		switch (v.getId()) {
			case R.id.comp_btn_play_pala:
				// The pattern is saved before playback, because startPlayback exports whatever
				// Composer holds.
				if(playPalaToggle.isChecked()) {
					savePattern();
					startPlayback();
				}else {
					stopPlayback();
				}
				break;
			case R.id.comp_btn_sumon:
				// Turning the sum toggle on picks the last "Dha", or -1 if there is none. Turning
				// it off clears the sum.
				sumPos = sumonToggle.isChecked() ? bols.lastIndexOf("Dha") : -1;
				Log.d("FragComp","onToggleClicked:mSumPos= " + sumPos);
				palaAdapter.setSelectedPosition(sumPos);
				savePattern();
				break;

		}
	}

	@Override
	public void onDestroyView() {
		// Leaving without pressing play undoes every edit made here by restoring the snapshot
		// taken in restoreState.
		if (!playPressed)
			Composer.setup(savedTekaIndex, savedLaya,savedPala, savedSum);
		super.onDestroyView();
	}

	// Applies the given script to both bol grids
	public void setDisplayMode(Translator.Script script) {
		// Either adapter may still be null before onActivityCreated has built it.
		if (palaAdapter != null) {
			palaAdapter.setScript(script);
		}
		if (bolAdapter != null) {
			bolAdapter.setDisplayMode(script);
		}
	}


}
