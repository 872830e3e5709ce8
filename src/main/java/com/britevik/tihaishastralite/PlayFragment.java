/*
 * Shows the tihai that Composer currently holds as a grid and drives Pure Data loop playback of
 * it. onActivityCreated binds the views and then calls initTihaiFromActivity, which derives the
 * beat, matra and avartan counts from Composer's output string. To start playback, saveQueueFiles
 * exports the tihai at the current tempo and gorc setting, and then the islooping, startplay and
 * isStopped messages go to Pd. advanceBeat is called from outside once per beat and moves the
 * highlighted cell, matra counter, matra image and avartan counter. Tempo and gorc changes stop
 * and restart a running loop so the queue files are written again with the new values.
 */
package com.britevik.tihaishastralite;

import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.io.FileOutputStream;
import java.io.IOException;

import org.puredata.core.PdBase;

import com.britevik.tihaishastralite.playback.Composer;
import com.britevik.tihaishastralite.playback.TekaLibrary;
import com.britevik.tihaishastralite.playback.Translator;

public class PlayFragment extends Fragment implements AdapterView.OnItemSelectedListener {
	
    /**
     * Static, so the tempo outlives this fragment. The seek bar shows it offset by 30, so 120 bpm
     * is progress 90.
     */
    private static int bpm = 120;
    
    // Tihai grid
    static GridView tihaiGrid;
    /**
     * These view fields are static and shared by every instance; each onActivityCreated reassigns
     * them.
     */
    static TalaGridAdapter tihaiGridAdapter;
    static TextView matraText, avartanText;
    static ImageView matraImage;
    static ToggleButton tihaiPlayToggle;
    static Spinner taalSpinner;

    /**
     * currentBeat counts ticks since playback started; the other counts are set by
     * initTihaiFromActivity.
     */
    protected static int currentBeat, totalBeats, avartanCount, matrasPerAvartan;
    protected static int taalId, avartanIndex;

	/**
	 * Indexed by the value of getMatraType, so that value must fall in 0 to 7.
	 */
	private static int matraDrawables[] = {R.drawable.c1, R.drawable.c2,
											R.drawable.c3, R.drawable.c4,
											R.drawable.w1, R.drawable.w2,
											R.drawable.w3, R.drawable.w4,
	};
    
	/**
	 * Set in onActivityCreated; every helper that finds views or opens files depends on it.
	 */
	private Activity activity;

	/**
	 * Handle change of bpm
	 */
	private void updateBpm(int bpm_) {
	    // Check if tihai is already playing
	    boolean wasPlaying = tihaiPlayToggle.isChecked();
	    // The loop is stopped and started again because startLoopPlayback re-exports the queue
	    // files. The caller sets bpm before this call, so the restart uses the new tempo.
	    if (wasPlaying) {
	    	tihaiPlayToggle.setChecked(false);
	    	stopLoopPlayback();
	    }
	    TextView newBpm = (TextView) activity.findViewById(R.id.play_textview_bpm);
	    newBpm.setText("\u2669=" + bpm_);
	    if (wasPlaying) {
	    	tihaiPlayToggle.setChecked(true);
	    	startLoopPlayback();
	    }
	}

	/**
	 * Load the current tihai from Composer
	 */
	private void initTihaiFromActivity() {

		Log.d("FragmentPlay", "initTihaiFromActivity: taalId=" + Composer.getTekaIndex());
		String tihai = Composer.getOutput();
		matrasPerAvartan = Composer.getSectionSize();
		taalId = Composer.getTekaIndex();
	    // Sections longer than 8 matras are split over two rows: 16 matras gives 8 columns, while
	    // 7 gives 7.
	    tihaiGrid.setNumColumns(matrasPerAvartan>8?matrasPerAvartan/2:matrasPerAvartan);
	    // Beats are separated by '|'. The avartan count uses integer division: 48 beats at 16
	    // matras gives 3, and any remainder is dropped.
	    String[] tihaiBeats = tihai.split("\\|");
	    totalBeats = tihaiBeats.length;
	    avartanCount = totalBeats/matrasPerAvartan;
	    
	    tihaiGridAdapter = new TalaGridAdapter(activity.getApplicationContext(), 
	    		tihai, MainActivity.displayMode, taalId);
	    tihaiGrid.setAdapter(tihaiGridAdapter);
	    
        // Reset matra count and show first matra stroke
        currentBeat = 0;
	    // Counters are shown 1-based, while currentBeat and avartanIndex stay 0-based.
	    matraText.setText(1 + "/" + matrasPerAvartan);
	    avartanIndex = 0;
	    avartanText.setText(1 + "/" + avartanCount);
	    // Teka index 1 starts on the w1 image; every other index starts on c1.
	    if (taalId == 1) {
	    	matraImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.w1));
	    } else {
			matraImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.c1));
	    }
	    
	    // Update informational texts
	    TextView tihailen = (TextView) activity.findViewById(R.id.play_textview_tihailenght);
	    tihailen.setText(Composer.buildDisplay(1));

	    TextView tekastart = (TextView) activity.findViewById(R.id.play_textview_tekastart);
	    tekastart.setText(Composer.buildDisplay(2));
	}
 
	private void startLoopPlayback() {
		// The queue files are written and loaded before startplay so that Pd plays the current
		// tihai at the current tempo.
		saveQueueFiles();
		PdBase.sendFloat("islooping", 1); // Passing islooping(1)
		PdBase.sendBang("startplay");
		PdBase.sendFloat("isStopped", 1);

		// Reset screen
        currentBeat = 0;
	    // The reset texts show beat 0. Because advanceBeat increments first, its first tick
	    // selects index 1, which is matra 2.
	    avartanIndex = 0;
		
	}
	
	   private void stopLoopPlayback() {
		   	PdBase.sendFloat("isStopped", 0);
		   	PdBase.sendFloat("islooping", 0);
	        // Puts the counters, texts and image back to the first matra of the first avartan, as
	        // initTihaiFromActivity does.
	        currentBeat = 0;
    	    matraText.setText(1 + "/" + matrasPerAvartan);
    	    avartanIndex = 0;
    	    avartanText.setText(1 + "/" + avartanCount);
    	    if (taalId == 1) {
        	    matraImage.setImageDrawable(getResources().getDrawable(R.drawable.w1));	
    	    } else {
        	    matraImage.setImageDrawable(getResources().getDrawable(R.drawable.c1));	    	
    	    }
    	    // Focus is taken before setSelection so that cell 0 shows as selected even after a
    	    // touch.
    	    tihaiGrid.requestFocusFromTouch();
            tihaiGrid.setSelection(0);
	   }
	
	/**
	 * Passed to exportWithTempo; onActivityCreated resets it to false each time.
	 */
	private static boolean gorcEnabled = false;
	
	/**
	 * If opening or exporting throws, the exception is swallowed and loadqlist is still sent, so
	 * Pd reloads whatever the files hold.
	 */
	private void saveQueueFiles() {
		try {
	    	FileOutputStream qlistFile = activity.openFileOutput("qlist.txt", Context.MODE_PRIVATE);
	    	FileOutputStream qlistmetFile = activity.openFileOutput("qlistmet.txt", Context.MODE_PRIVATE);
	    	Composer.exportWithTempo(bpm, gorcEnabled, qlistFile, qlistmetFile);
		} catch (IOException e) {
		}
		PdBase.sendBang("loadqlist");
	}
	
	private SeekBar bpmSeekBar;
	
	SeekBar.OnSeekBarChangeListener bpmChangeListener
	       = new SeekBar.OnSeekBarChangeListener() {
	 
	    @Override
	    public void onStopTrackingTouch(SeekBar seekBar) { }
	 
	    @Override
	    public void onStartTrackingTouch(SeekBar seekBar) { }
	 
	    @Override
	    public void onProgressChanged(SeekBar seekBar, int progress,
	        boolean fromUser) {
	 
	        // Only user drags change the tempo; the setProgress call in onActivityCreated reports
	        // fromUser as false and so does not restart playback. Progress 0 maps to 30 bpm.
	        if (fromUser) {
	        	bpm = progress + 30;
	        	updateBpm(progress + 30);
	        }
	    }
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	    activity = getActivity();
	    Typeface tf = FontCache.getTypeface("fonts/fa.ttf", activity);
	    Typeface tft = FontCache.getTypeface("fonts/FreeSans.ttf", activity);
	    TextView tihailen = (TextView) activity.findViewById(R.id.play_textview_tihailenght);
	    tihailen.setTypeface(tft);
	    TextView tekastart = (TextView) activity.findViewById(R.id.play_textview_tekastart);
	    tekastart.setTypeface(tft);
	    Button btnAddPala = (Button) activity.findViewById(R.id.play_btn_add_pala);
	    btnAddPala.setTypeface(tf);
	    
	    // Initialize values
	    gorcEnabled = false;
	    
	    // Bpm seek bar
	    bpmSeekBar = (SeekBar) activity.findViewById(R.id.play_bar_bpm);
	    bpmSeekBar.setOnSeekBarChangeListener(bpmChangeListener);
	    // Restores the stored tempo, for example 120 becomes progress 90.
	    bpmSeekBar.setProgress(bpm - 30);
	    
	    // Text views
	    TextView bpmDisplay = (TextView) activity.findViewById(R.id.play_textview_bpm);
	    bpmDisplay.setText("\u2669=" + bpm);

	    // Matra counter image
	    matraImage = (ImageView) activity.findViewById(R.id.play_imageview_matracnt);
	    matraImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.c1));

	    // Button controls
	    tihaiPlayToggle = (ToggleButton) activity.findViewById(R.id.play_btn_play_tihai);
	    tihaiPlayToggle.setTypeface(tf);
	    ToggleButton gorc = (ToggleButton) activity.findViewById(R.id.play_btn_gorc);
	    gorc.setTypeface(tf);
	    matraText = (TextView) activity.findViewById(R.id.play_textview_matracnt);
	    avartanText = (TextView) activity.findViewById(R.id.play_textview_avartancnt);
	    
	    // Tihai grid
	    tihaiGrid = (GridView) activity.findViewById(R.id.play_gridview_tihai);

		// Must come after every view field above is assigned, because it writes to the grid, texts
		// and image.
		initTihaiFromActivity();
		
	    // Spinner for change of tala
	    taalSpinner = (Spinner) activity.findViewById(R.id.play_spinner_taals);
	    String[] taals = getResources().getStringArray(R.array.tal_names);
	    ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.spinner_row_light, R.id.rowtext, taals);
	    adapter.setDropDownViewResource(R.layout.spinner_row_dropdown);
	    taalSpinner.setAdapter(adapter);

		// Set default selected item
	    taalSpinner.post(new Runnable() {

	        @Override
	        public void run() {
	        	// Runs after the spinner is laid out. The listener is attached only after the
	        	// initial selection is set, so the setSelection call here does not run
	        	// onItemSelected.
	        	taalSpinner.setSelection(Composer.getTekaIndex());
	        	taalSpinner.setOnItemSelectedListener(PlayFragment.this);
	        }
	    });
	        
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
	    return inflater.inflate(R.layout.frag_play, container, false);
	}
	
	public void onButtonClicked(View view) {
	switch (view.getId()) {
		case R.id.play_btn_add_pala:
        	Toast.makeText(activity, MainActivity.getLiteMessage(2), Toast.LENGTH_SHORT).show();
			break;
			
		default:
			break;
	}

	}

	/*
	 * @see android.widget.AdapterView.OnItemSelectedListener#onItemSelected(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Only the first taal can be chosen. Any other choice shows a message and resets to
		// position 0, which calls back here with 0 and returns.
		if (position == 0) return;
        // Else popup restriction alert
    	Toast.makeText(activity, MainActivity.getLiteMessage(0), Toast.LENGTH_SHORT).show();
        taalSpinner.setSelection(0);
		
	}

	/*
	 * @see android.widget.AdapterView.OnItemSelectedListener#onNothingSelected(android.widget.AdapterView)
	 */
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}

	public void onToggleClicked(View view) {
		boolean wasPlaying;
		
		switch(view.getId()) {
			case R.id.play_btn_play_tihai:
	            if (tihaiPlayToggle.isChecked()) {
	            	startLoopPlayback();
	        		
	            } else {
	            	stopLoopPlayback();
	            }
	        break;
	        
			case R.id.play_btn_gorc:
			    // Check if tihai is already playing
			    wasPlaying = tihaiPlayToggle.isChecked();
			    // Like a tempo change, a gorc change restarts a running loop so the export picks
			    // up the new flag.
			    if (wasPlaying) {
			    	tihaiPlayToggle.setChecked(false);
			    	stopLoopPlayback();
			    }
			    gorcEnabled = ((ToggleButton)view).isChecked();
			    if (wasPlaying) {
			    	tihaiPlayToggle.setChecked(true);
			    	startLoopPlayback();
			    }
	        break;
	            
	        default:
	        	break;
		}
	}
	
	/**
	 * Shows the tihai grid in the given script
	 * @param script
	 */
	public void setDisplayMode(Translator.Script script){
		// Initialize
		Translator.translatePhrase(Composer.getOutput(), script);
	    // The grid adapter must already exist, so this needs onActivityCreated to have run first.
	    tihaiGridAdapter.setDisplayMode(script);
	}

	/**
	 * Stops Pd only when the loop is running; otherwise it does nothing.
	 */
	public void resetPlayToggle() {
		if (tihaiPlayToggle.isChecked()) {
			tihaiPlayToggle.setChecked(false);
			stopLoopPlayback();
		}
	}

	public void advanceBeat() {
		// Ticks that arrive while the toggle is off are ignored, so the counters stay frozen.
		if (tihaiPlayToggle.isChecked()) {
	    	currentBeat++;
	    	// Both values wrap. With 48 beats and 16 matras, currentBeat 48 gives index 0, and
	    	// currentBeat 16 gives matra 1.
	    	int index = currentBeat % totalBeats;
	        int matraCount = currentBeat % matrasPerAvartan + 1;
	        tihaiGridAdapter.setSelected(index);
			// The selection is set now and again in a posted runnable, so it still holds after the
			// grid applies the adapter update.
			tihaiGrid.setSelection(tihaiGridAdapter.getSelected());
			
			// Ensure selection is done after update of grid
			tihaiGrid.post(new Runnable(){
			    @Override
			    public void run() {
			    	tihaiGrid.setSelection(tihaiGridAdapter.getSelected());
			    }
			});
            matraText.setText((matraCount) + "/" + matrasPerAvartan);
            
            // Show matra symbol on screen
            int classification = TekaLibrary.getTeka(taalId).getMatraType(matraCount - 1);
            matraImage.setImageResource(matraDrawables[classification]);
            
            // Show avartan count after at first matra of avartan
            if (matraCount == 1) {
            	// Advances at each new first matra and wraps. With 3 avartans, index 2 becomes 0
            	// and the text shows 1/3.
            	avartanIndex = (++avartanIndex % avartanCount);
            	avartanText.setText((avartanIndex + 1) + "/" + avartanCount);
            }
	    } 
	}

}
