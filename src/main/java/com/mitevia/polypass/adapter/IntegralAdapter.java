/*
 * Adapts IntegralBean records to a ListView, inflating item_integral when no row can be recycled
 * and refilling its four text views on each bind.
 */
package com.mitevia.polypass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitevia.polypass.R;
import com.mitevia.polypass.bean.IntegralBean;

import java.util.List;

/**
 * 功能说明：保利币记录列表，每行显示单据类型、保利币个数、单号和时间
 */
public class IntegralAdapter extends BaseAdapter {
	private Context context;
	private List<IntegralBean> list;

	public IntegralAdapter(Context context, List<IntegralBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// The list must not be null; an empty list shows no rows.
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
			// Only inflated when there is no recycled row; a recycled row has every text replaced.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_integral, parent, false);
		}
		// Labels are added by string concatenation: a count of 5 shows as "5 个" and the number
		// gets the 单号： prefix.
		IntegralBean bean = list.get(position);
		((TextView) convertView.findViewById(R.id.tvIntegralBillType)).setText(bean.getBillType());
		((TextView) convertView.findViewById(R.id.tvIntegralCount)).setText(bean.getIntegralCount() + " 个");
		((TextView) convertView.findViewById(R.id.tvIntegralNo)).setText("单号：" + bean.getIntegralNo());
		((TextView) convertView.findViewById(R.id.tvIntegralCreateTime)).setText(bean.getCreateTime());
		return convertView;
	}
}
