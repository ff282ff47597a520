/*
 * Adapts a list of strings to a ListView, one dialogitem row per string, with the string put in
 * itemText.
 */
package com.mitevia.polypass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitevia.polypass.R;

import java.util.ArrayList;

/**
 * 选择对话框中的文字列表，每行一条
 */
public class ListviewAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> list;

	public ListviewAdapter(Context context, ArrayList<String> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list shows as empty.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflation happens only without a recycled row; the text is set on every bind, so a
		// recycled row never keeps an old string.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.dialogitem, parent, false);
		}
		TextView itemText = (TextView) convertView.findViewById(R.id.itemText);
		itemText.setText(list.get(position));
		return convertView;
	}
}
