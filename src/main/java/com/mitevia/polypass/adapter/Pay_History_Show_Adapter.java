package com.mitevia.polypass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitevia.polypass.R;
import com.mitevia.polypass.bean.ArrearageBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 功能说明：缴费历史列表，每行显示收费项目、金额、房间、缴费日期和收款类型
 */
public class Pay_History_Show_Adapter extends BaseAdapter {
	private Context context;
	private List<ArrearageBean> list;

	public Pay_History_Show_Adapter(Context context, List<ArrearageBean> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_pay_history, parent, false);
		}
		ArrearageBean bean = list.get(position);
		((TextView) convertView.findViewById(R.id.tvHisTollItem)).setText(bean.getTollItem());
		((TextView) convertView.findViewById(R.id.tvHisAmount)).setText("￥" + bean.getAmount());
		((TextView) convertView.findViewById(R.id.tvHisHouse)).setText(bean.getHouse());
		((TextView) convertView.findViewById(R.id.tvHisDate)).setText(formatDate(bean.getDate()));
		((TextView) convertView.findViewById(R.id.tvHisType)).setText(bean.getType());
		return convertView;
	}

	/** 把"/Date(毫秒+0800)/"转成"yyyy-MM-dd"，其他形式原样显示 */
	private String formatDate(String date) {
		if (date.startsWith("/Date(")) {
			int end = 6;
			while (end < date.length() && Character.isDigit(date.charAt(end))) {
				end++;
			}
			long time = Long.parseLong(date.substring(6, end));
			return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
		}
		return date;
	}
}
