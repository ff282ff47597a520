/*
 * Builds the home grid cells from a list of drawable ids: each cell shows the icon, a name looked
 * up by the icon's resource name, and carries the drawable id as its tag. Sizes derive from the
 * width passed in.
 */
package com.mitevia.polypass.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitevia.polypass.R;

import java.util.List;

/**
 * 
 * 项目名称：polypass
 *
 * 类名称：PolyItemAdapter
 *
 * 功能说明：首页九宫格，每格是一个图标和它的名称。名称取与图标同名的字符串资源；
 * 每格的tag是图标的资源id，首页按tag决定点击后打开的界面
 *
 */
public class PolyItemAdapter extends BaseAdapter {
	/**
	 * Layout params take pixels, so this must be a pixel width.
	 */
	private int width;// 屏幕宽度，每行三格
	private Context context;
	private List<Integer> imgs;

	public PolyItemAdapter(int width, Context context, List<Integer> imgs) {
		this.width = width;
		this.context = context;
		this.imgs = imgs;
	}

	@Override
	public int getCount() {
		return imgs.size();
	}

	@Override
	public Object getItem(int position) {
		return imgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.poly_grid_item, parent, false);
			// Cell height is width/4 and the icon a width/8 square; with width 720 a cell is 180
			// px tall and the icon 90 by 90. Set only on inflation, which holds because width
			// never changes.
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, width / 4));
			convertView.findViewById(R.id.ivItemIcon).setLayoutParams(
					new LinearLayout.LayoutParams(width / 8, width / 8));
		}
		int drawableId = imgs.get(position);
		ImageView ivIcon = (ImageView) convertView.findViewById(R.id.ivItemIcon);
		ivIcon.setImageResource(drawableId);

		// 图标名为tongzhigonggao时名称取字符串tongzhigonggao
		Resources res = context.getResources();
		// Every drawable in imgs needs a string resource with the same entry name, or
		// getIdentifier returns 0 and setText has no string to show.
		int nameId = res.getIdentifier(res.getResourceEntryName(drawableId), "string",
				context.getPackageName());
		TextView tvName = (TextView) convertView.findViewById(R.id.tvItemName);
		tvName.setText(nameId);

		convertView.setTag(drawableId);
		return convertView;
	}
}
