package com.garvinor.taxicrab;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Shows each tag's label with its subtitle under it, in a row that shows when it is checked
 */
public class TagAdapter extends ArrayAdapter<Tag> {

	public TagAdapter(Context context, int resource, List<Tag> tags) {
		super(context, resource, tags);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_activated_2, parent, false);
		}
		Tag tag = getItem(position);
		((TextView) row.findViewById(android.R.id.text1)).setText(tag.getLabel());
		((TextView) row.findViewById(android.R.id.text2)).setText(tag.getSubtitle());
		return row;
	}
}
