/*
 * Adapts a letter-sorted list of IdNameBean to a ListView, showing a letter header above the first
 * row of each letter group. It relies on the list being sorted so that equal letters are adjacent.
 */
package com.mitevia.polypass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitevia.polypass.R;
import com.mitevia.polypass.bean.IdNameBean;

import java.util.List;

/**
 * 功能说明：按首字母排好序的城市或小区列表，每个字母的第一行上方显示该字母
 */
public class SortByLetterAdapter extends BaseAdapter {
	private Context context;
	private List<IdNameBean> list;

	public SortByLetterAdapter(Context context, List<IdNameBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_sort_by_letter, parent, false);
		}
		TextView tvSortLetter = (TextView) convertView.findViewById(R.id.tvSortLetter);
		TextView tvSortName = (TextView) convertView.findViewById(R.id.tvSortName);
		IdNameBean bean = list.get(position);
		// 与上一行字母不同时，该行是这个字母的第一行
		if (position == 0 || !bean.getSortLetter().equals(list.get(position - 1).getSortLetter())) {
			tvSortLetter.setVisibility(View.VISIBLE);
			tvSortLetter.setText(bean.getSortLetter());
		} else {
			// GONE must be set explicitly because a recycled row may still show a header from its
			// previous position.
			tvSortLetter.setVisibility(View.GONE);
		}
		tvSortName.setText(bean.getName());
		return convertView;
	}
}
