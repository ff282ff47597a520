/*
 * Pages a fixed list of views, each view serving as its own page key.
 */
package com.mitevia.jzsq.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 
 * 类名称：MyPagerAdapter
 *
 * 功能说明：ViewPager的适配器，每一页是列表中的一个View
 *
 */
public class MyPagerAdapter extends PagerAdapter {
	private List<View> viewList;

	public MyPagerAdapter(List<View> viewList) {
		this.viewList = viewList;
	}

	@Override
	public int getCount() {
		return viewList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = viewList.get(position);
		// A view can have only one parent, so each view must appear once in the list; destroyItem
		// detaches it when the page leaves.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
