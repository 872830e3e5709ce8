package com.britevik.tihaishastralite;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.puredata.core.PdBase;

import com.britevik.tihaishastralite.playback.Composer;
import com.britevik.tihaishastralite.playback.Translator;

/**
 * Library screen listing saved palas. It keeps the Composer settings from when it opened and puts
 * them back in onDestroyView unless tihai playback was started here.
 */
public class LibraryFragment extends Fragment {

    /**
     * Static and rebuilt by createAlertDialog on every list click. showConnectPrompt dereferences
     * it, so an item must have been clicked before sharing while offline.
     */
    static Dialog alertDialog;
    private ListView listView;
    private PalaListAdapter adapter;
    private ToggleButton playPalaToggle;
    private Button playTihaiButton, deletePalaButton, sharePalaButton;
    /**
     * Once true, onDestroyView skips restoring the saved Composer settings; loadTaalSettings sets it
     * back to false.
     */
    static boolean tihaiPlayStarted;
    private Cursor selectedCursor;
    private Activity activity;
    /**
     * Filled by loadTaalSettings in the argument order Composer.setup expects: teka index, laya
     * index, pala, sum position.
     */
    static int savedSumPosition, savedLayaIndex, savedTaalId;
    static String savedPala;

    // Determine if Network is available
    private boolean isNetworkAvailable() {
        // getActiveNetworkInfo returns null when no network is active, hence the null check below.
        ConnectivityManager conMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            // Network is available
            return true;
        } else {
            // Network is unavailable
            return false;
        }
    }
    
    private void sharePala() {
    	// Create an email Intent
    	final Intent emailIntent = new Intent(Intent.ACTION_SEND);
    	
    	// Set the email attributes
    	emailIntent.setType("message/rfc822");
    	emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {""});
    	emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Tihai from TihaiShastraLite");
    	emailIntent.putExtra(Intent.EXTRA_TEXT, 
    			"Hi,\n I would like to share with you the attached pala composition composed using TihaiShastra.\n\n" + 
    			"You would need to open the attachment in an Android device which\n" + 
    			"has TihaiShastra installed. Please note that importing tihai files is a restricted feature in TihaiShastraLite.\n\n" +
    			"If you do not have TihaiShastra you can get it from\n" +
    			"http://play.google.com/store/apps/details?id=com.example.tihaishastra\n");

    	// Create the attachment
        String fileName = "tihaipattern.tsf"; 
            String sdCard = Environment.getExternalStorageDirectory().getAbsolutePath();
            File outputFile = new File(sdCard + "/" + fileName);
            FileOutputStream out = null;
			try {
				out = new FileOutputStream(outputFile);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
            // Opening the file failed. The error is only logged and sharing stops with no message.
            if (out == null) return;
            // Payload is four colon-separated fields: teka index, laya index, pala, sum position.
            StringBuilder sb = new StringBuilder(Composer.getTekaIndex() + ":" + Composer.getLayaIndex() + ":" + Composer.getPala() + ":" + Composer.getSumPosition());
            // Reverse the text and shift each byte by its position modulo 3
            byte[] bytes = sb.reverse().toString().getBytes();
            // Offsets run 0,1,2,0,1,2…, so byte 4 gets +1 and byte 5 gets +2. The cast to byte
            // wraps anything past 127. Reading it back means subtracting i % 3, then reversing.
            for (int i=0; i<bytes.length; i++)
                {
                  bytes[i] = (byte) (bytes[i] + i % 3);
                }
            String obfuscated = new String(bytes);
            try {
				out.write(obfuscated.getBytes());
	            out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
            // Check if file is created successfully
            if (outputFile.exists() && outputFile.canRead()) {
            	emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + outputFile.getAbsolutePath() ));
            } else {
            	Toast.makeText(activity, "Problem creating attachment", Toast.LENGTH_SHORT).show();
                return;
            }
        // Create an intent dialog for the user to choose email app
        Intent chooserIntent = Intent.createChooser(emailIntent, "Email Tihai using...");
        // Launch send email activity based on user selection of app
        startActivityForResult(chooserIntent, 1);
    }
    
    /**
     * Plays the pala once. The queue files are written and loaded before "startplay", and
     * islooping 0 stops the patch from repeating.
     */
    private void startPlayback() {
    	exportQueueFiles();
    	PdBase.sendFloat("islooping", 0);
		PdBase.sendBang("startplay");
		// Starting sends isStopped = 1 and stopping sends 0; PlayFragment uses the same values.
		PdBase.sendFloat("isStopped", 1);
    }
    
    private void stopPlayback() {
    	PdBase.sendFloat("isStopped", 0);
    	PdBase.sendFloat("islooping", 0);
    }
    
    /**
     * Only operIndex 0 shows a prompt; any other value does nothing.
     */
    private void showConnectPrompt(int operIndex) {
    	// Prompt user to connect online
        Button okButton = (Button) alertDialog.findViewById(R.id.btnOK);
        switch(operIndex) {
        case 0:
        	alertDialog.setTitle("Connect Online");
        	((TextView) alertDialog.findViewById(R.id.adMsg)).setText("You are not connected online. Would you like to go online now to share the Tihai composition?");
        	// The OK listener is replaced on every call, so it always matches the latest prompt.
        	okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Close dialog and go to settings to connect online
					alertDialog.dismiss();
			    	startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
				}
        	}
        	);
            alertDialog.show();
        	break;
        default:
        }
    }

    
    /**
     * An IOException is swallowed and loadqlist is still sent, so Pd reads whatever qlist.txt and
     * qlistmet.txt currently hold.
     */
    private void exportQueueFiles() {
		try {
			Composer.exportSequence(
		    		activity.openFileOutput("qlist.txt", Context.MODE_PRIVATE),
		    		activity.openFileOutput("qlistmet.txt", Context.MODE_PRIVATE));
		} catch (IOException e) {
		}
		PdBase.sendBang("loadqlist");
    }
    
    /**
     * Cancel only dismisses. The OK action is attached later by showConnectPrompt.
     */
    private void createAlertDialog() {
    	// Build the alert dialog with a cancel button
    	alertDialog = new Dialog(activity);
    	alertDialog.setContentView(R.layout.dialog_alert);
        Button cancelButton = (Button) alertDialog.findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
        	});
    }
    
    /**
     * Runs once from onActivityCreated, before any list click changes Composer through setup.
     */
    private void loadTaalSettings() {
        // Get settings to be restored later
        savedSumPosition = Composer.getSumPosition();
        savedLayaIndex = Composer.getLayaIndex();
        savedTaalId = Composer.getTekaIndex();
        savedPala = Composer.getPala();
        tihaiPlayStarted = false;
    }

    /**
     * Change tihai list display according to choice
     * @param displayMode
     */
    public void setDisplayMode(Translator.Script displayMode) {
        // adapter is set only in onActivityCreated and on length toggles, so calls before
        // onActivityCreated are ignored.
        if (adapter != null) adapter.setScript(displayMode);
    }

	public void resetPlayToggle() {
		if (playPalaToggle.isChecked()) {
			playPalaToggle.setChecked(false);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	    
		// Every other method uses activity, so none of them may run before onActivityCreated.
		activity = getActivity();
		// Init buttons
		Typeface tf = FontCache.getTypeface("fonts/fa.ttf", activity);
		playPalaToggle = (ToggleButton) activity.findViewById(R.id.lib_btn_play_pala);
		playPalaToggle.setTypeface(tf);
		playTihaiButton = (Button) activity.findViewById(R.id.lib_btn_play_tihai);
		playTihaiButton.setTypeface(tf);
	    Button lengthButton = (Button) activity.findViewById(R.id.lib_btn_tihai_length);
	    lengthButton.setTypeface(tf);
	    deletePalaButton = (Button) activity.findViewById(R.id.lib_btn_del_pala);
	    deletePalaButton.setTypeface(tf);
	    sharePalaButton = (Button) activity.findViewById(R.id.lib_btn_share_pala);
		sharePalaButton.setTypeface(tf);
		
	    loadTaalSettings();
	    adapter = new PalaListAdapter(activity, MainActivity.database.getPalas(true), MainActivity.displayMode);
  
        listView = (ListView) activity.findViewById(R.id.lib_list);
        listView.setAdapter(adapter);
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// Stop playback and load the selected pala
            	stopPlayback();
            	// Selecting a pala re-enables the play buttons that the length toggle disables.
            	playPalaToggle.setEnabled(true);
            	playTihaiButton.setEnabled(true);
            	deletePalaButton.setEnabled(true);
            	sharePalaButton.setEnabled(true);
                selectedCursor = (Cursor) adapter.getItem(position);
                // Columns are read by position: 3 is PalaGun, 4 is Pala, 5 is SumPos.
                // The teka index is kept.
                int palaGun = selectedCursor.getInt(selectedCursor.getColumnIndex(selectedCursor.getColumnName(3)));
                String pala = selectedCursor.getString(selectedCursor.getColumnIndex(selectedCursor.getColumnName(4)));
                int sumPos = selectedCursor.getInt(selectedCursor.getColumnIndex(selectedCursor.getColumnName(5)));
                Composer.setup(
                		Composer.getTekaIndex(), palaGun, pala, sumPos);
                createAlertDialog();
            }
        });
	  }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
	    return inflater.inflate(R.layout.frag_library, container, false);
	}
	
	public boolean onButtonClicked(View view) {
		boolean consumed = true;
		
		switch (view.getId()) {
		case R.id.lib_btn_share_pala:
	    	if(!isNetworkAvailable()) {
	    		showConnectPrompt(0);
	    	} else {
	        	sharePala();        	
	    	};
			break;
		case R.id.lib_btn_del_pala:
        	// Deleting is unavailable in the lite build, so only a message is shown.
        	Toast.makeText(activity, MainActivity.getLiteMessage(3), Toast.LENGTH_SHORT).show();
			break;
		case R.id.lib_btn_play_tihai:
	    	// Set before setup so onDestroyView won't overwrite these settings. Returning false lets the
	    	// caller handle the click further.
	    	tihaiPlayStarted = true;
	    	Composer.setup(Composer.getTekaIndex(), Composer.getLayaIndex(), Composer.getPala(), Composer.getSumPosition());
	    	consumed = false;
			break;
		default:
			break;
		}
		
		return consumed;
	}

	public void onToggleClicked(View view) {
		
		switch (view.getId()) {
		case R.id.lib_btn_play_pala:
            if (playPalaToggle.isChecked()) {
        		startPlayback();
            } else {
        		stopPlayback();
            }
			break;
		case R.id.lib_btn_tihai_length:
			
		    // Get toggle button state
		    if (((ToggleButton)view).isChecked()) {
		    	// The toggle state picks which palas getPalas returns, and a fresh adapter
		    	// replaces the old one.
		    	adapter = new PalaListAdapter(activity, MainActivity.database.getPalas(true), MainActivity.displayMode);
		    } else {
		    	adapter = new PalaListAdapter(activity, MainActivity.database.getPalas(false), MainActivity.displayMode);
		    }
		    listView.setAdapter(adapter);
    		// The old selection no longer matches the new list, so play stays disabled until an
    		// item is clicked. Delete and share stay enabled.
    		playPalaToggle.setEnabled(false);
    		playTihaiButton.setEnabled(false);
		    
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroyView() {
	    // Restore user's settings for tihai playback
	    if (!tihaiPlayStarted) Composer.setup(savedTaalId, savedLayaIndex, savedPala, savedSumPosition);
	    
		super.onDestroyView();
	}
}
