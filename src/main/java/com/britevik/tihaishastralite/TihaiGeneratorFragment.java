/*
 * Lists tihai patterns that fit exactly between a chosen start position and the end of a rhythmic
 * cycle, for a chosen taal, laya and tihai type. onActivityCreated binds the widgets and calls
 * resetToDefaults, which seeds the shared static state from Composer and attaches the spinner
 * listeners. The spinner, toggle and step-button handlers change that state and then call
 * refreshPatterns to rebuild the list. Tapping a list row renders it and enables play, which
 * passes the chosen pattern to Composer.setup. Choices beyond the allowed first options are
 * refused with a message and set back.
 */
package com.britevik.tihaishastralite;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import com.britevik.tihaishastralite.playback.Composer;
import com.britevik.tihaishastralite.playback.Translator;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the item-selected listener for all three spinners; onItemSelected tells them apart by
 * view id.
 */
public class TihaiGeneratorFragment extends Fragment implements AdapterView.OnItemSelectedListener {
    /**
     * Static, so this state is shared by every instance of the fragment; selectedIndex is -1
     * whenever no row is chosen, which refreshPatterns sets.
     */
    private static int selectedIndex;
    /**
     * subBeatIndex runs from 0 to layaDivisions-1 within a matra, and cycleCount counts whole
     * matras from 0 to matrasPerAvartan-1; together they form the start position.
     */
    private static int subBeatIndex;
    private static int cycleCount;
    private static int avartanCount;
    /**
     * Sub-beats per matra, one more than the laya index; the laya handler accepts only 1 or 2.
     */
    private static int layaDivisions;
    private static int matrasPerAvartan;
    static Dialog alertDialog;

    private GaugeView gaugeView;
    private Spinner taalSpinner;
    private Spinner layaSpinner;
    private Spinner avartanSpinner;
    private ToggleButton chakradharToggle;
    private ToggleButton farmayshiToggle;
    private ToggleButton bedumToggle;
    private ToggleButton sumToggle;
    private List<Tihai> patterns;
    private Activity activity;
    private Translator.Script notation;
    private TextView starttext;
    private TextView patterntext;
    private TextView descriptiontext;
    private ItemListAdapter patternAdapter;
    private Button playTihaibtn;

    /**
     * Re-renders only the selected row in the new script; while no row is selected, or before
     * onActivityCreated has built the adapter, it just records the script for later renders.
     */
    public void setDisplayMode(Translator.Script script) {
        notation = script;
        if (selectedIndex == -1)
            return;
        if (patternAdapter == null)
            return;

        // selectedIndex indexes the current adapter, since refreshPatterns resets it to -1
        // whenever the adapter changes.
        Tihai tihai = (Tihai) patternAdapter.getItem(selectedIndex);
        PatternText text = tihai.toSpannable(notation);
        patterntext.setText(text);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        patterns = new ArrayList<>();
        notation = MainActivity.displayMode;
        activity = getActivity();
        Typeface typeFaTf = FontCache.getTypeface("fonts/fa.ttf", activity);

        gaugeView = (GaugeView) activity.findViewById(R.id.gauge_view);
        gaugeView.setTargetValue(0.0f);

        chakradharToggle = (ToggleButton)activity.findViewById(R.id.gen_btnchakradhar);
        chakradharToggle.setTypeface(typeFaTf);
        chakradharToggle.setChecked(false);

        farmayshiToggle = (ToggleButton)activity.findViewById(R.id.gen_btnfarmayshi);
        farmayshiToggle.setTypeface(typeFaTf);
        farmayshiToggle.setChecked(false);
        farmayshiToggle.setVisibility(View.GONE);

        // Setup operation buttons on the Guide Tab
        final Button incstart = (Button) activity.findViewById(R.id.guide_btn_incstart);
        incstart.setTypeface(typeFaTf);

        final Button decstart = (Button) activity.findViewById(R.id.guide_btn_decstart);
        decstart.setTypeface(typeFaTf);

        bedumToggle = (ToggleButton)activity.findViewById(R.id.gen_btnbedum);
        bedumToggle.setTypeface(typeFaTf);

        sumToggle = (ToggleButton)activity.findViewById(R.id.gen_btnsum);
        sumToggle.setTypeface(typeFaTf);

        // Setup the text and list view(s) for displaying generated Tihai
        starttext = (TextView) activity.findViewById(R.id.gen_tvtihaistart);

        patterntext = (TextView) activity.findViewById(R.id.gen_pala_pattern);
        // Lets a long pattern scroll inside the text view instead of being cut off.
        patterntext.setMovementMethod(new ScrollingMovementMethod());
        descriptiontext = (TextView) activity.findViewById(R.id.gen_tihai_desc);

        // Must follow the assignment of activity above, since the dialog is built on it.
        setupDialog();

        // Taal Choice Spinner
        taalSpinner = (Spinner) activity.findViewById(R.id.gen_spinner_taals);
        String[] taals = getResources().getStringArray(R.array.tal_names);
        ArrayAdapter<String> taalAdapter = new ArrayAdapter<>(activity,
                R.layout.spinner_row, R.id.rowtext, taals);
        taalAdapter.setDropDownViewResource(R.layout.spinner_row_dropdown);
        taalSpinner.setAdapter(taalAdapter);

        // Laya Choice Spinner
        layaSpinner = (Spinner) activity.findViewById(R.id.gen_spinner_laya);
        String[] laya = getResources().getStringArray(R.array.laya_names);
        ArrayAdapter<String> layaAdapter = new ArrayAdapter<>(activity,
                R.layout.spinner_row, R.id.rowtext, laya);
        layaAdapter.setDropDownViewResource(R.layout.spinner_row_dropdown);
        layaSpinner.setAdapter(layaAdapter);

        // Tihai Aavartan Count Choice Spinner
        avartanSpinner = (Spinner) activity.findViewById(R.id.gen_spinner_avcnt);
        String[] avcnt = getResources().getStringArray(R.array.avcnt_choices);
        ArrayAdapter<String> avcntAdapter = new ArrayAdapter<>(activity,
                R.layout.spinner_row, R.id.rowtext, avcnt);
        avcntAdapter.setDropDownViewResource(R.layout.spinner_row_dropdown);
        avartanSpinner.setAdapter(avcntAdapter);

        // List View for Tihai patterns
        ListView tihaiPatterns = (ListView) activity.findViewById(R.id.gen_tihaipatterns);
        tihaiPatterns.setVisibility(View.VISIBLE);
        // This click handler is the only place that enables play; refreshPatterns clears the text,
        // the selection and the button again.
        tihaiPatterns.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PatternText pattern = ((Tihai) patternAdapter.getItem(position)).toSpannable(notation);
                patterntext.setText(pattern);
                descriptiontext.setText(((Tihai) patternAdapter.getItem(position)).describe());
                selectedIndex = position;
                playTihaibtn.setEnabled(true);
            }
        });
        // The adapter wraps the same list refreshPatterns fills; that method installs a new
        // adapter whenever it finds candidates.
        patternAdapter = new ItemListAdapter(activity, patterns);
        tihaiPatterns.setAdapter(patternAdapter);

        playTihaibtn = (Button) activity.findViewById(R.id.guide_btn_playtihai);
        playTihaibtn.setTypeface(typeFaTf);

        // Setup the default Palas font in text display
        Typeface hindiTf = FontCache.getTypeface("fonts/DroidHindi.ttf", activity);
        patterntext.setTypeface(hindiTf);

        // Needs every view above to be bound, since it touches the toggles, spinners and text
        // views.
        resetToDefaults();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onActivityCreated later finds the widgets through the activity, which works because the
        // fragment's view is attached by then.
        return inflater.inflate(R.layout.frag_guide, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onItemSelected(final AdapterView<?> parent, View view, final int pos, long id) {
        switch (parent.getId()) {
            case R.id.gen_spinner_taals:
                if (0 != pos) {
                    Toast.makeText(activity, MainActivity.getLiteMessage(0),
                            Toast.LENGTH_SHORT).show();
                    // Only the first taal is accepted.
                    taalSpinner.setSelection(0);
                    return;
                }
                break;
            case R.id.gen_spinner_laya:
                if (pos > 1) {
                    Toast.makeText(activity, MainActivity.getLiteMessage(1),
                            Toast.LENGTH_SHORT).show();
                    // A refused laya reverts to Composer's current laya rather than to the first
                    // entry.
                    layaSpinner.setSelection(Composer.getLayaIndex());
                    return;
                }
                layaDivisions = pos + 1;
                // A new laya drops the sub-beat so the start snaps to the whole matra; the gauge
                // then reads cycleCount, e.g. 3 gives 3.0.
                subBeatIndex = 0;
                gaugeView.setTargetValue((cycleCount * 2 + subBeatIndex) * 0.5f);
                String startlabel = activity.getResources().getString(R.string.gen_tihai_start);
                starttext.setText(startlabel + formatFraction(currentPosition()));
                // With the sub-beat at 0, the start can move back only if it is past the first
                // matra.
                activity.findViewById(R.id.guide_btn_decstart)
                        .setEnabled(cycleCount != 0);
                break;
            case R.id.gen_spinner_avcnt:
                if (0 != pos) {
                    Toast.makeText(activity, MainActivity.getLiteMessage(5),
                            Toast.LENGTH_SHORT).show();
                    avartanSpinner.setSelection(0);
                    return;
                }
                // Only position 0 gets here, so avartanCount is always 1.
                avartanCount = pos + 1;
                break;
        }
        // Refresh the Tihai pattern list
        refreshPatterns();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Bedum, chakradhar and farmayshi cannot be switched on: the click is reverted with a message.
     * Chakradhar and farmayshi return without a refresh either way, while sum and an unchecked
     * bedum fall through to refreshPatterns.
     */
    public void onToggleClicked(View view) {
        switch (view.getId()) {
            case R.id.gen_btnbedum:
                if (((ToggleButton) view).isChecked()) {
                    Toast.makeText(activity, MainActivity.getLiteMessage(6),
                            Toast.LENGTH_SHORT).show();
                    bedumToggle.setChecked(false);
                    return;
                }
                break;
            case R.id.gen_btnsum:
                // An unchecked sum toggle means a sum tihai, because refreshPatterns reads it
                // inverted; the chakradhar and farmayshi choices are then cleared and hidden and
                // avartanCount is re-read from the spinner.
                if (! ((ToggleButton) view).isChecked()) {
                    chakradharToggle.setChecked(false);
                    farmayshiToggle.setChecked(false);
                    chakradharToggle.setVisibility(View.GONE);
                    farmayshiToggle.setVisibility(View.GONE);
                    avartanSpinner.setVisibility(View.VISIBLE);
                    avartanCount = avartanSpinner.getSelectedItemPosition() + 1;
                } else {
                    chakradharToggle.setVisibility(View.VISIBLE);
                    chakradharToggle.setChecked(false);
                }
                activity.findViewById(R.id.gen_tihaipatterns).setVisibility(View.VISIBLE);
                break;
            case R.id.gen_btnchakradhar:
                if (((ToggleButton) view).isChecked()) {
                    Toast.makeText(activity, MainActivity.getLiteMessage(4),
                            Toast.LENGTH_SHORT).show();
                    chakradharToggle.setChecked(false);
                    return;
                }
                return;
            case R.id.gen_btnfarmayshi:
                if (((ToggleButton) view).isChecked()) {
                    Toast.makeText(activity, MainActivity.getLiteMessage(4),
                            Toast.LENGTH_SHORT).show();
                    farmayshiToggle.setChecked(false);
                    return;
                }
                return;
            default: // Unknown Button? Ignore & exit
                return;
        }
        // Refresh the Tihai pattern list - as Toggle has changed
        refreshPatterns();
    }

    /**
     * Returns false only for the play button and true otherwise; the step buttons rebuild the
     * list, while unknown ids return before any refresh.
     */
    public boolean onButtonClicked(View view) {
        // Navigation buttons
        switch (view.getId()) {
            case R.id.guide_btn_incstart:
                // Steps the start one sub-beat forward and carries into the matra count: with 2
                // divisions, (0,0) goes to (0,1), then to (1,0).
                if (subBeatIndex + 1 == layaDivisions) {
                    subBeatIndex = 0;
                    cycleCount++;
                } else {
                    subBeatIndex++;
                }
                // The gauge shows half a matra per sub-beat, e.g. cycleCount 3 and subBeatIndex 1
                // give 3.5.
                gaugeView.setTargetValue((cycleCount * 2 + subBeatIndex) * 0.5f);
                // Stops at the last sub-beat of the cycle, e.g. 16 matras at 2 divisions disables
                // the button at cycleCount 15, subBeatIndex 1.
                if ((cycleCount == (matrasPerAvartan - 1)) && (subBeatIndex == (layaDivisions - 1)))
                    view.setEnabled(false);
                activity.findViewById(R.id.guide_btn_decstart)
                        .setEnabled(true);
                String startlabel = activity.getResources().getString(R.string.gen_tihai_start);
                starttext.setText(startlabel + formatFraction(currentPosition()));
                break;
            case R.id.guide_btn_decstart:
                // Mirrors the forward step by borrowing a matra when the sub-beat is 0; reaching
                // (0,0) disables this button, so stepping back stops before cycleCount goes
                // negative.
                if (subBeatIndex == 0) {
                    subBeatIndex = layaDivisions - 1;
                    cycleCount--;
                } else {
                    subBeatIndex--;
                }
                gaugeView.setTargetValue((cycleCount * 2 + subBeatIndex) * 0.5f);
                if ((cycleCount == 0) && (subBeatIndex == 0))
                    view.setEnabled(false);
                activity.findViewById(R.id.guide_btn_incstart)
                        .setEnabled(true);
                startlabel = activity.getResources().getString(R.string.gen_tihai_start);
                starttext.setText(startlabel + formatFraction(currentPosition()));
                break;
            case R.id.guide_btn_playtihai:
                // Relies on selectedIndex naming a valid row, which holds while the play button is
                // enabled.
                saveSelectedTihai();
                return false;
            default:
                return true;
        }
        refreshPatterns();
        return true;
    }

    /**
     * Puts the start at the first matra with one avartan, and takes the cycle size and laya from
     * Composer.
     */
    private void resetToDefaults() {
        avartanCount = 1;
        matrasPerAvartan = Composer.getSectionSize();
        layaDivisions = Composer.getLayaIndex() + 1;

        chakradharToggle.setChecked(false);
        // The start is at the first matra, so there is nothing to step back to.
        activity.findViewById(R.id.guide_btn_decstart).setEnabled(false);

        cycleCount = 0;
        subBeatIndex = 0;
        // Each spinner's selection and listener are set in a posted runnable, which runs on a
        // later pass of the UI thread; the listener is attached only after the initial selection
        // has been applied.
        avartanSpinner.post(new Runnable() {
            @Override
            public void run() {
                avartanSpinner.setSelection(avartanCount - 1);
                avartanSpinner.setOnItemSelectedListener(TihaiGeneratorFragment.this);
            }
        });
        taalSpinner.post(new Runnable() {
            @Override
            public void run() {
                taalSpinner.setSelection(Composer.getTekaIndex());
                taalSpinner.setOnItemSelectedListener(TihaiGeneratorFragment.this);
            }
        });
        layaSpinner.post(new Runnable() {
            @Override
            public void run() {
                layaSpinner.setSelection(layaDivisions - 1);
                layaSpinner.setOnItemSelectedListener(TihaiGeneratorFragment.this);
            }
        });

        String startlabel = activity.getResources().getString(R.string.gen_tihai_start);
        starttext.setText(startlabel + formatFraction(currentPosition()));
        refreshPatterns();
    }

    // One-based start position, nudged up against round-off
    private double currentPosition() {
        // Example: cycleCount 2, subBeatIndex 1 and 2 divisions give 3.50001, shown as 3½; the
        // added 0.00001 is lost in formatFraction's four-decimal truncation, so 1.00001 shows as
        // 1.
        return (cycleCount + (double) subBeatIndex / layaDivisions + 1.00001);
    }

    /**
     * Checks whether position is a whole number of sub-beats, e.g. aama 4.5 with 2 divisions gives
     * 9.0 and passes. Because the cast truncates, a value passes only if it is at most 0.001 above
     * a whole count.
     */
    private boolean isIntegralPosition(double position) {
        // Position is integral if it defines the start of an integral beat for the rhythm
        // However, can't have 0 divisions since there needs to be a place to start
        if (position <= 0.001)
            return false;
        // For attempting to divide beats cleanly, limit the precision to 0.001
        int wholeparts = (int) (position * layaDivisions);
        return(Math.abs(layaDivisions * position - wholeparts) < 0.001);
    }

    /**
     * Clears any selection first, so play stays disabled until a new row is chosen from the
     * rebuilt list.
     */
    private void refreshPatterns() {
        selectedIndex = -1;
        patterntext.setText("");
        descriptiontext.setText("");
        playTihaibtn.setEnabled(false);
        ListView tihaiPatterns = (ListView) activity.findViewById(R.id.gen_tihaipatterns);

        // "GENERATE" a choice of tihai, and add them to a list for the ListAdapter
        // Two cases - either Sum tihai or Descending Tihai

        // Sum tihai or Descending tihai?
        final boolean sumType = ! sumToggle.isChecked();
        final boolean bedumType = bedumToggle.isChecked();
        // With this value of 4, the descending search tries second-pala lengths from one sub-beat
        // up to 4 matras.
        final int familyArama = 4;

        patterns.clear();

        // Now perform the generation - for each Avartan in the range specified
        for (int avartan = avartanCount; avartan <= avartanCount; avartan++) {
            if (sumType) {
                // A sum tihai splits the available palas into three equal aamas

                double aavartan = (double) matrasPerAvartan * avartan;

                // Compute the Tihai Palas available
                double aamaOffset = cycleCount - 1.0 + (double) subBeatIndex / layaDivisions;
                // tihaipalas works out to aavartan - cycleCount - subBeatIndex/layaDivisions, the
                // matras from the start position to the end of the cycle. For example, 16 matras,
                // cycleCount 1 and subBeatIndex 0 give 15, so aama is 5 and the pattern reads "15
                // = (5) + (5) + 5", in the same form as a descending tihai's.
                double arama = 1.0;
                double tihaipalas = aavartan - aamaOffset - arama;
                double aama = tihaipalas / 3.0;

                // Check if the proposed values are all integral (in sub-beats)
                if (isIntegralPosition(aama)) {
                    // Tihai pattern is a candidate

                    // Generate symbolic representation for the tihai
                    String s = formatFraction(aama);
                    String symbolic = s + ") + (" + s + ") + " + s;
                    symbolic = formatFraction(tihaipalas) + " = (" + symbolic;

                    // Aama is passed in sub-beats and the pala as 0, because a sum tihai has none;
                    // aama 5 at 2 divisions is passed as 10.
                    patterns.add(new Tihai(sumType, symbolic,
                            formatFraction(tihaipalas), (int) (aama * layaDivisions),
                            0, avartan));
                }
            } else {
                // Each pass tries a longer second pala, pala0, while the first pala stays at one
                // sub-beat.
                int loop_limit = layaDivisions * familyArama;
                int start_loop = 0;
                if (bedumType) {
                    // A single pattern without the second pala
                    start_loop = -1;
                    loop_limit = 0;
                }
                for (int pattern = start_loop; pattern < loop_limit; pattern++) {
                    // A descending tihai: (aama + pala + pala) + (aama + pala + pala) + aama

                    double aavartan = (double) matrasPerAvartan * avartan;

                    // Compute the Tihai Palas available
                    double aamaOffset = cycleCount - 1.0 + (double) subBeatIndex / layaDivisions;
                    double arama = 1.0;
                    double tihaipalas = aavartan - aamaOffset - arama;
                    double pala1 = 1.0 / layaDivisions;
                    double pala0 = (double) (pattern + 1) / layaDivisions;
                    // The span must hold three aamas plus two of each pala. Example: 16 matras
                    // starting at the first matra with 1 division gives 16; pala0 1 yields aama 4
                    // and pala0 4 yields aama 2, while pala0 2 and 3 leave thirds and are dropped.
                    double aama = (tihaipalas - pala0 * 2.0 - pala1 * 2.0) / 3.0;

                    // Check if the proposed values are all integral (in sub-beats)
                    if (isIntegralPosition(aama)) {
                        // Tihai pattern is a candidate
                        String aamastr = formatFraction(aama);
                        String pala0str = formatFraction(pala0);
                        String pala1str = formatFraction(pala1);

                        // Generate symbolic representation for the tihai
                        String symbolic = aamastr + "+" + pala1str
                                + (bedumType? "" : "+" + pala0str) + ") + (";
                        symbolic = symbolic + aamastr + "+" + pala1str
                                + (bedumType? "" : "+" + pala0str) + ") + " + aamastr;
                        symbolic = formatFraction(tihaipalas) + " = (" + symbolic;

                        if (! chakradharToggle.isChecked()) {
                            // Only add a descending tihai if it is not a Chakradhar
                            patterns.add(new Tihai(sumType, symbolic,
                                    formatFraction(tihaipalas), (int) (aama * layaDivisions),
                                    (int) (pala0 * layaDivisions), avartan));
                        }
                    }
                }
            }
        }

        // Start positions from the fifth beat on are beyond the limit of this version
        if (! chakradharToggle.isChecked()) {
            // If candidates exist but the start is at cycleCount 4 or later, the list is emptied
            // and the limit title and message are shown. Otherwise a new adapter over patterns is
            // installed, or the list is emptied under the off title when nothing fits. With
            // chakradhar checked, none of this runs and the list keeps its old adapter.
            if ((patterns.size() > 0) && (cycleCount >= 4)) {
                ((TextView) activity.findViewById(R.id.gen_tihailist_title))
                        .setText(getResources().getString(R.string.tlist_limit));
                patternAdapter.clear();
                Toast.makeText(activity, MainActivity.getLiteMessage(8),
                        Toast.LENGTH_SHORT).show();
            } else if (patterns.size() > 0) {
                patternAdapter = new ItemListAdapter(activity, patterns);
                tihaiPatterns.setAdapter(patternAdapter);
                ((TextView) activity.findViewById(R.id.gen_tihailist_title))
                        .setText(getResources().getString(R.string.tlist_on));
            } else {
                ((TextView) activity.findViewById(R.id.gen_tihailist_title))
                        .setText(getResources().getString(R.string.tlist_off));
                patternAdapter.clear();
            }
        }
    }

    /**
     * Renders a value as its truncated whole part plus one fraction glyph; a whole part of 0 is
     * dropped, so 0.5 prints as ½, and an exact whole prints as digits alone.
     */
    private String formatFraction(double value) {
        int wholepart = (int) value;
        // Truncates the value to four decimals before splitting off the fraction, e.g. 2.25003
        // gives fract 0.25.
        double fract = ((int) (value * 10000.0) / 10000.0) - wholepart;
        String wholepartstr = String.valueOf(wholepart);
        if (fract == 0) return wholepartstr;
        wholepartstr = (wholepart == 0) ? "" : wholepartstr;

        /* Checking equivalence of values involves roundoff.
           The fraction is scaled by 720 and mapped to the nearest
           fraction glyph with a margin below each exact value.
        */

        int checker = (int) (fract*2*3*4*5*6);
        if (checker >= 590)
            return wholepartstr + "\u215A"; // 5/6
        if (checker >= 556)
            return wholepartstr + "\u2158"; // 4/5
        if (checker >= 520)
            return wholepartstr + "\u00BE"; // 3/4
        if (checker >= 460)
            return wholepartstr + "\u2154"; // 2/3
        if (checker >= 412)
            return wholepartstr + "\u2157"; // 3/5
        if (checker >= 340)
            return wholepartstr + "\u00BD"; // 1/2
        if (checker >= 268)
            return wholepartstr + "\u2156"; // 2/5
        if (checker >= 220)
            return wholepartstr + "\u2153"; // 1/3
        if (checker >= 160)
            return wholepartstr + "\u00BC"; // 1/4
        if (checker >= 124)
            return wholepartstr + "\u2155"; // 1/5
        if (checker >= 100)
            return wholepartstr + "\u2159"; // 1/6
        return "?"; // Fraction cannot be represented
    }

    /**
     * Because the dialog is static, each call replaces the one held for the class; its cancel
     * button only dismisses it.
     */
    private void setupDialog () {
        alertDialog = new Dialog(activity);
        alertDialog.setContentView(R.layout.dialog_alert);
        Button dialogButton = (Button) alertDialog.findViewById(R.id.btnCancel);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Does nothing while chakradhar is checked. Otherwise it passes Composer the taal position,
     * the laya index (divisions minus one, the inverse of resetToDefaults), and the selected
     * pattern's bar pattern and pala matras.
     */
    private void saveSelectedTihai() {
        if (! chakradharToggle.isChecked()) { // Ignore Chakradhar's
            Tihai tihai = (Tihai) patternAdapter.getItem(selectedIndex);
            Composer.setup(taalSpinner.getSelectedItemPosition(),
                    layaDivisions - 1, tihai.toBarPattern(),
                    tihai.getPalaMatras());
        }
    }
}
