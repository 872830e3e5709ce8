/*
 * Splits a '|'-separated key string into grid cells and draws each with the shared Hindi typeface,
 * translating bol keys into the current script. setDisplayMode swaps the script and calls
 * notifyDataSetChanged, so every redraw in getView reads the latest mode.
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
import com.britevik.tihaishastralite.playback.Translator.Script;

/**
 * Adapts bol keys into a grid
 */
public class KeyboardAdapter extends BaseAdapter {
	private Context context;

	private String[] keys;        // original keys
    private Script displayMode;
	private Typeface typeface;

	public KeyboardAdapter(Context c, String keys, Script mode) {
		context = c;
		typeface = FontCache.getTypeface("fonts/DroidHindi.ttf", context);
		// The separator is a regex, so the pipe is escaped; "Dha|Na|Del" yields three keys, a
		// trailing '|' adds no empty key, and an empty string yields one empty key.
		this.keys = keys.split("\\|");
		this.displayMode = mode;
	}

	@Override
	public int getCount() {
		return keys.length;
	}

	@Override
	public String getItem(int position) {
		return keys[position];
	}
	
	public void setDisplayMode(Script mode) {
		displayMode = mode;
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// create a new view for each item referenced by the Adapter
	@SuppressWarnings("ConstantConditions")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.bol_grid_item, null);
		}

		TextView textView = (TextView) convertView.findViewById(R.id.grid_item_label);
		LinearLayout backView = (LinearLayout) convertView.findViewById(R.id.grid_item);

		textView.setTypeface(typeface);
		backView.setBackgroundResource(R.drawable.button_keyboard);

		// The comma, Del and back-arrow keys are shown as written; only the other keys go through
		// Translator.
		String newText = (!keys[position].equals(",") &&
				          !keys[position].equals("Del") &&
				          !keys[position].equals("←")) ? Translator.translatePhrase(keys[position], displayMode) : keys[position];
		textView.setText(newText);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

		TextView idView = (TextView) convertView.findViewById(R.id.grid_item_id);

		// The grid item layout is shared with the tala grid, whose beat-marker label is not used
		// for keyboard cells, so it is removed from the layout here.
		idView.setVisibility(View.GONE);

		return convertView;
	}

}
