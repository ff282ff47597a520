/*
 * Adapts a list of ApplyBean records to a ListView, inflating apply_history_show_item only when no
 * row can be recycled and filling its four text views on every bind.
 */
package com.mitevia.polypass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitevia.polypass.R;
import com.mitevia.polypass.bean.ApplyBean;

import java.util.List;

/**
 * 
 * 项目名称：polypass
 *
 * 类名称：Apply_History_Show_Adapter
 *
 * 功能说明：服务申请/投诉历史列表，每行显示类型、处理状态、申请时间和内容
 *
 */
public class Apply_History_Show_Adapter extends BaseAdapter {
	private Context context;
	private List<ApplyBean> list;

	public Apply_History_Show_Adapter(Context context, List<ApplyBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list rather than failing.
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
		// A recycled row has all four texts overwritten below, so no value from its previous
		// record remains.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.apply_history_show_item, parent, false);
		}
		// The list is the caller's object held by reference, so its changes appear after
		// notifyDataSetChanged.
		ApplyBean bean = list.get(position);
		((TextView) convertView.findViewById(R.id.txt_apply_type)).setText(bean.getServiceType());
		((TextView) convertView.findViewById(R.id.txt_apply_state)).setText(bean.getState());
		((TextView) convertView.findViewById(R.id.txt_apply_time)).setText("申请时间：" + bean.getCreateTime());
		((TextView) convertView.findViewById(R.id.txt_apply_content)).setText(bean.getDescription());
		return convertView;
	}
}
