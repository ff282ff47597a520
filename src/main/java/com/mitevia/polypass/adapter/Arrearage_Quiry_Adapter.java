/*
 * Adapts a list of ArrearageBean bills to a ListView, inflating item_arrearage_quiry only when no
 * row is recycled and refilling its four text views on each bind.
 */
package com.mitevia.polypass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitevia.polypass.R;
import com.mitevia.polypass.bean.ArrearageBean;

import java.util.List;

/**
 * 功能说明：欠费账单列表，每行显示收费项目、金额、房间和应收日期
 */
public class Arrearage_Quiry_Adapter extends BaseAdapter {
	private Context context;
	private List<ArrearageBean> list;

	public Arrearage_Quiry_Adapter(Context context, List<ArrearageBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// The list must not be null; an empty list gives no rows.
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_arrearage_quiry, parent, false);
		}
		// The room comes from houseNumber, the bill field, not house, which
		// Pay_History_Show_Adapter reads; the amount is shown after a ￥ prefix exactly as given,
		// with no formatting.
		ArrearageBean bean = list.get(position);
		((TextView) convertView.findViewById(R.id.tvArrTollItem)).setText(bean.getTollItem());
		((TextView) convertView.findViewById(R.id.tvArrAmount)).setText("￥" + bean.getAmount());
		((TextView) convertView.findViewById(R.id.tvArrHouse)).setText(bean.getHouseNumber());
		((TextView) convertView.findViewById(R.id.tvArrShouldDate)).setText("应收日期：" + bean.getShouldDate());
		return convertView;
	}
}
