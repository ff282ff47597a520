/*
 * Adapts HomeBean news items to a ListView, keeping the three text views of each row in a Holder
 * stored as the row's tag so recycled rows skip the findViewById lookups. Each bind sets title,
 * brief and a date that is reformatted by DateUtil when it arrives in the server's /Date( form.
 */
package com.mitevia.polypass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitevia.polypass.R;
import com.mitevia.polypass.bean.HomeBean;
import com.mitevia.polypass.util.DateUtil;

import java.util.List;

/**
 * 
 * 项目名称：polypass
 *
 * 类名称：HomeAdapter
 *
 * 功能说明：资讯列表（通知公告、新闻热点、社区活动），每行显示标题、摘要和发布时间
 *
 */
public class HomeAdapter extends BaseAdapter {
	private Context context;
	private List<HomeBean> list;

	public HomeAdapter(Context context, List<HomeBean> list) {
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
		Holder holder;
		// A new row gets a fresh Holder; a recycled row's tag is taken to be the Holder set here.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.home_list_item, parent, false);
			holder = new Holder();
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvHomeTitle);
			holder.tvBrief = (TextView) convertView.findViewById(R.id.tvHomeBrief);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tvHomeDate);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		HomeBean bean = list.get(position);
		holder.tvTitle.setText(bean.getHtitle());
		holder.tvBrief.setText(bean.getBriefbontent());
		// 服务器的时间为"/Date(毫秒+0800)/"时转换为yyyy-MM-dd HH:mm:ss
		String date = bean.getHdate();
		// Dates already in readable form are shown unchanged; the date must not be null.
		if (date.contains("/Date(")) {
			date = DateUtil.getCommonDate(date);
		}
		holder.tvDate.setText(date);
		return convertView;
	}

	/**
	 * Static, so it holds no reference to the adapter.
	 */
	private static class Holder {
		TextView tvTitle;
		TextView tvBrief;
		TextView tvDate;
	}
}
