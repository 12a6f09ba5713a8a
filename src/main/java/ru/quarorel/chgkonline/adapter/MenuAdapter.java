/*
 * Supplies list rows for menu entries by binding each MenuItem's title and icon resource ids into
 * an item_menu row, reusing a recycled row when the list passes one in.
 */
package ru.quarorel.chgkonline.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ru.quarorel.chgkonline.R;
import ru.quarorel.chgkonline.model.MenuItem;

public class MenuAdapter extends ArrayAdapter<MenuItem> {

	final LayoutInflater mInflater;

	public MenuAdapter(Context context) {
		super(context, 0);
		mInflater = LayoutInflater.from(this.getContext());
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A non-null view is a recycled row; its text and icon are overwritten below, so no state
		// from the earlier item is left behind.
		if (view == null){
			view = mInflater.inflate(R.layout.item_menu, parent, false);
		}
		TextView text = (TextView) view.findViewById(R.id.text);
		ImageView icon = (ImageView) view.findViewById(R.id.icon);
		
		MenuItem item = getItem(position);
		
		text.setText(item.titleRes);
		icon.setImageResource(item.iconRes);
		
		return view;
	}

}
