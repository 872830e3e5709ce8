/*
 * Adapts a list of drawer items to a ListView. The count, the item and the id come straight from
 * the list and its positions, and getView fills one row layout with the item's icon and title.
 */
package com.britevik.tihaishastralite.slidingmenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.britevik.tihaishastralite.R;

import java.util.ArrayList;

/**
 * Drawer rows, one a section, each with its icon and title.
 */
public class DrawerAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<DrawerItem> items;

	public DrawerAdapter(Context context, ArrayList<DrawerItem> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids follow the list order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused and only its icon and title are reset. A new row is inflated
		// without attaching it, since the ListView adds it itself.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.drawer_list_item, parent, false);
		}
		DrawerItem item = items.get(position);
		((ImageView) convertView.findViewById(R.id.drawer_icon)).setImageResource(item.getIcon());
		((TextView) convertView.findViewById(R.id.drawer_title)).setText(item.getTitle());
		return convertView;
	}
}
