/*
 * Shows a tala's '|'-separated bols as grid cells, each with the translated bol, a beat marker
 * below it and a highlight on the selected cell. The constructor sets a text size from the longest
 * bol and loads one of fifteen marker patterns, which getView repeats along the bols. setSelected
 * and setDisplayMode store their value and redraw every cell.
 */
package com.britevik.tihaishastralite;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britevik.tihaishastralite.playback.Translator;

import java.util.ArrayList;

// adapter for setting up grid of talas.
// kind suboptimal, if multiple adapters are used
// this will set the same
// display mode for both since display mode
// is defined as static
public class TalaGridAdapter extends BaseAdapter {
    private Context context;

    private ArrayList<String> bols;              // original bols
    private int selected = 0;
    private int textSize = 18;
    private static Translator.Script displayMode;
    private ArrayList<Integer> beatPattern = null; // indices into symbols, one per beat
    private Typeface typeface;
    /**
     * Index 9 is the empty marker, used for beats that carry no sign.
     */
    private static String[] symbols = {"x", "o", "2", "3", "4", "5", "6", "7", "8", ""};

    // num selects the beat marker pattern
    public TalaGridAdapter(Context c, String tala, Translator.Script mode, int num) {
        // store data
        context = c;

        bols = new ArrayList<String>();
        loadPattern(num);

        typeface = FontCache.getTypeface("fonts/DroidHindi.ttf", context);

        int maxSize = 0;
        String[] talaBols = tala.split("\\|");
        for (int i = 0; i < talaBols.length; ++i) {
            bols.add(talaBols[i]);
            if (bols.get(i).length() > maxSize) { maxSize = bols.get(i).length(); }
        }
        // A longest bol of up to 6 characters gives 16 sp. From 7 to 20 characters the size drops
        // by one per 2.5 extra characters, truncated, so 11 gives 14 and 20 gives 10; anything
        // longer stays at 10.
        textSize = (maxSize <= 6) ? 16 : (maxSize <= 20) ? (int) (16.0-(maxSize-6.0)/2.5) : 10;

        displayMode = mode;
    }

    private void loadPattern(int num) {
        // Fifteen patterns, chosen by num from 0 to 14; any other num throws. Each number indexes
        // symbols, so pattern 0 marks positions 0, 4, 8 and 12 with x, 2, o and 3.
        String[] ids = {
                "0 9 9 9 2 9 9 9 1 9 9 9 3 9 9 9",
                "1 9 9 2 9 3 9",
                "0 9 9 1 9 9",
                "0 9 2 9 9 1 9 3 9 9",
                "0 9 9 9 1 9 9 9",
                "0 9 1 9 2 9 1 9 3 9 4 9",
                "0 9 1 9 2 9 9 9 3 9 4 9",
                "0 9 9 2 9 9 9 1 9 9 3 9 9 9",
                "0 9 9 2 9 9 9 1 9 9 3 9 9 9",
                "0 9 9 1 9 9",
                "0 9 9 9 2 9 1 9 3 9",
                "0 9 9 2 9 3 9",
                "0 9 9 2 9 9 1 9 9 3 9 9",
                "0 9 9 2 9 3 9",
                "0 9 9 9 2 9 9 9 1 9 9 9 3 9 9 9"};

        beatPattern = new ArrayList<Integer>();
        for (String id : ids[num].split(" ")) {
            beatPattern.add(Integer.parseInt(id));
        }
    }

    public int getSelected() {
        return selected;
    }

    public void setDisplayMode(Translator.Script mode) {
        displayMode = mode;
        notifyDataSetChanged();
    }

    public void setSelected(int pos) {
        // reset overall selected
        selected = pos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return bols.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // create a new view for each item referenced by the Adapter
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.bol_grid_item, null);
        }

        TextView textView = (TextView) convertView.findViewById(R.id.grid_item_label);
        LinearLayout backView = (LinearLayout) convertView.findViewById(R.id.grid_item);

        // The selected position gets the transition background and all other cells get the plain
        // selector.
        backView.setBackgroundResource(selected == position ? R.drawable.apptheme_list_selector_background_transition_holo_light : R.drawable.apptheme_list_selector_holo_light);

        textView.setTypeface(typeface);
        textView.setText(Translator.translatePhrase(bols.get(position), displayMode));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        TextView idView = (TextView) convertView.findViewById(R.id.grid_item_id);

        idView.setVisibility(View.VISIBLE);
        // The pattern wraps when there are more bols than entries. With pattern 0 and 32 bols,
        // position 20 uses entry 4 and shows "2".
        int id = beatPattern.get(position % beatPattern.size());
        idView.setText(symbols[id]);

        return convertView;
    }
}
