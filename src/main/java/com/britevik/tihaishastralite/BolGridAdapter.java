/*
 * Feeds a grid whose cells are phrases split from a pipe-separated string. Each cell shows its
 * phrase translated into the current script in a Hindi font, a 1-based number, and a marker on the
 * selected cell. setScript, setItems and setSelectedPosition each change state and call
 * notifyDataSetChanged so that getView redraws the cells. setItems also picks a text size from the
 * longest entry.
 */
package com.britevik.tihaishastralite;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.britevik.tihaishastralite.playback.Translator;

import java.util.ArrayList;

public class BolGridAdapter extends BaseAdapter {

    private Context context;
    private Typeface typeface;
    /**
     * Static, so every instance shares one script; constructing any adapter or calling setScript
     * on any instance changes it for all of them.
     */
    private static Translator.Script script;
    private int textSize = 18;
    /**
     * -1 means no cell is selected, because positions start at 0.
     */
    private int selectedPosition = -1;

    private ArrayList<String> items;

    public BolGridAdapter(Context context, String str, Translator.Script scriptPar) {
        this.context = context;

        // load Hindi Fonts
        typeface = FontCache.getTypeface("fonts/DroidHindi.ttf", context);
        items = new ArrayList<>();
        // split takes a regex, so the pipe is escaped. Trailing empty strings are dropped ("a|b||"
        // gives two items), while an empty input gives one empty item.
        String[] arr = str.split("\\|");
        for(int i = 0; i<arr.length; i++){
            items.add(arr[i]);
        }
        script = scriptPar;
    }

    public void setScript(Translator.Script scriptPar) {
        script = scriptPar;
        notifyDataSetChanged();
    }

    /**
     * The constructor does not run this sizing, so the text stays at 18 sp until setItems is
     * called.
     */
    public void setItems(ArrayList<String> items) {
        this.items = items;

        textSize = 18; // default to 18
        int maxLen = 0;
        for (int i = 0; i < this.items.size(); i++)
            if (this.items.get(i).length() > maxLen)
                maxLen = this.items.get(i).length();
        // Each two characters above 4 shrink the text by 1 sp, down to 11. For example, a longest
        // entry of 13 characters gives 13 sp, and one of 4 or fewer keeps 18.
        if (maxLen > 16)
            textSize = 11;
        else if (maxLen > 14)
            textSize = 12;
        else if (maxLen > 12)
            textSize = 13;
        else if (maxLen > 10)
            textSize = 14;
        else if (maxLen > 8)
            textSize = 15;
        else if (maxLen > 6)
            textSize = 16;
        else if (maxLen > 4)
            textSize = 17;

        notifyDataSetChanged();
    }

    public void setSelectedPosition(int index) {
        selectedPosition = index;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // Always returns null, so callers must work from the position instead.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (view == null) {
            // inflate the GridView item layout
            view = mInflater.inflate(R.layout.bol_grid_item, null);
        }

        TextView label = (TextView) view.findViewById(R.id.grid_item_label);

        // set the text type to Hindi
        label.setTypeface(typeface);

        // configure view element
        String translatedStr = Translator.translatePhrase(items.get(position), script);
        label.setText(translatedStr);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        TextView id = (TextView) view.findViewById(R.id.grid_item_id);
        // Blank translated entries get no number, and the selected cell shows "x" in place of its
        // number.
        if(!translatedStr.trim().equals("")) {
            id.setVisibility(View.VISIBLE);
            id.setText(position == selectedPosition ? "x" : ""+(position + 1));
        }
        else
            id.setVisibility(View.GONE);

        // INVISIBLE keeps the marker's space in the layout, so cells do not shift when the
        // selection changes.
        if(position==selectedPosition)
            view.findViewById(R.id.grid_item_sum).setVisibility(View.VISIBLE);
        else
            view.findViewById(R.id.grid_item_sum).setVisibility(View.INVISIBLE);

        return view;
    }

}
