/*
 * Adapts ArrearageBean payment records to a ListView, inflating item_pay_history only when no row
 * is recycled and filling five text views per bind.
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
import com.mitevia.polypass.util.DateUtil;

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
		// The list must not be null.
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
		// A recycled row gets every field rewritten, date included.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_pay_history, parent, false);
		}
		// The room comes from house, the payment-record field, not houseNumber, which the arrears
		// list reads.
		ArrearageBean bean = list.get(position);
		((TextView) convertView.findViewById(R.id.tvHisTollItem)).setText(bean.getTollItem());
		((TextView) convertView.findViewById(R.id.tvHisAmount)).setText("￥" + bean.getAmount());
		((TextView) convertView.findViewById(R.id.tvHisHouse)).setText(bean.getHouse());
		// 服务器的时间为"/Date(毫秒+0800)/"时只显示年月日
		String date = bean.getDate();
		if (date.contains("/Date(")) {
			// split(" ")[0] keeps the part before the first space, so "yyyy-MM-dd HH:mm:ss"
			// becomes "yyyy-MM-dd"; a date already readable is shown whole, time included.
			date = DateUtil.getCommonDate(date).split(" ")[0];
		}
		((TextView) convertView.findViewById(R.id.tvHisDate)).setText(date);
		((TextView) convertView.findViewById(R.id.tvHisType)).setText(bean.getType());
		return convertView;
	}
}
