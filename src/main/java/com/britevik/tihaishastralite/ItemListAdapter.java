/*
 * Binds a list of Tihai objects to list rows showing each one's formula text, reusing row views
 * through a ViewHolder tag. An empty list is reported as a single row that reads "No Data".
 */
package com.britevik.tihaishastralite;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class ItemListAdapter extends BaseAdapter {

	private Activity activity;
	private List items;
	Tihai lastBoundTihai = null;
	/**
	 * Static, so each new adapter replaces the inflater that every instance uses.
	 */
	private static LayoutInflater inflater = null;

	public ItemListAdapter(Activity a, List items) {
		activity = a;
		this.items = items;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * The list passed to the constructor is held rather than copied, so this empties the caller's
	 * list too; it does not notify the view.
	 */
	public void clear(){
		items.clear();
	}
	
	public int getCount() {
		// The placeholder row needs a count of 1; getItem must not be called then, because the
		// empty list has no element 0.
		if (items.size() <= 0)
			return 1;
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder holder;

		if (convertView == null) {

			vi = inflater.inflate(R.layout.list_item, null);
			holder = new ViewHolder();

			// set ListView item view elements
			holder.label = (TextView) vi.findViewById(R.id.lblListItem);

			vi.setTag(holder);
		} else
			holder = (ViewHolder) vi.getTag();

		if (items.size() <= 0) {
			// configure view element
			holder.label.setText("No Data");
		} else {
			// configure view element
			// Ends up holding the Tihai of the row bound most recently, not a user selection.
			Tihai tihai = lastBoundTihai = (Tihai) items.get(position);
			
			holder.label.setText(tihai.toFormulaSpannable());
		}

		return vi;
	}
	
	public static class ViewHolder {
		public TextView label;
	}
}
