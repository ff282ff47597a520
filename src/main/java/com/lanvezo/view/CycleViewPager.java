/*
 * Runs an image carousel inside a fragment: onCreateView finds the pager and dot row, setData
 * fills both, and a page-change listener keeps the dots and the shared currentPosition in step. In
 * cycle mode the view list carries one copy at each end, and when scrolling settles on a copy the
 * pager jumps without animation to the real page it mirrors, so the strip seems endless. A
 * Handler-posted runnable advances one page every time milliseconds while auto-play is on and the
 * user is not dragging; onDestroy removes it.
 */
package com.lanvezo.view;

import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mitevia.polypass.R;
import com.mitevia.polypass.bean.ADInfo;
import com.mitevia.polypass.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能说明：广告轮播（放在布局的fragment中）。setData给出图片控件和对应的广告；循环时图片控件比广告多两个：
 * 第一个是最后一个广告的副本，最后一个是第一个广告的副本，翻到副本时无动画地跳到对应的真实页，实现首尾相接。
 * 开启轮播后每隔time毫秒自动翻到下一页；底部的圆点指示当前是第几个广告
 */
public class CycleViewPager extends Fragment {
	private ViewPager viewPager;
	private LinearLayout indicatorLayout;
	private ImageView[] indicators;

	private List<ImageView> imageViews = new ArrayList<ImageView>();
	private List<ADInfo> infos;
	private ImageCycleViewListener mImageCycleViewListener;

	private boolean isCycle = false;// 是否首尾相接
	private boolean isWheel = false;// 是否自动轮播
	private int time = 5000;// 自动轮播的间隔（毫秒）
	private int currentPosition = 0;// ViewPager当前的页
	private boolean isScrolling = false;// 用户正在拖动

	private Handler handler = new Handler();

	/** 自动翻到下一页，再隔time毫秒执行下一次 */
	private final Runnable wheelRunnable = new Runnable() {
		@Override
		public void run() {
			// The runnable reposts itself only while auto-play is on and there is more than one
			// page; once either fails it stops until setWheel posts it again. While the user
			// drags, the tick is skipped but the loop keeps running.
			if (isWheel && imageViews.size() > 1) {
				if (!isScrolling) {
					// The modulo wraps the last page back to the first, e.g. with 4 pages position
					// 3 moves to 0.
					viewPager.setCurrentItem((currentPosition + 1) % imageViews.size(), true);
				}
				handler.postDelayed(wheelRunnable, time);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.cycle_viewpager, container, false);
		viewPager = (ViewPager) view.findViewById(R.id.cycleViewPager);
		indicatorLayout = (LinearLayout) view.findViewById(R.id.layCycleIndicator);
		viewPager.setOnPageChangeListener(new PageChangeListener());
		return view;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(wheelRunnable);
		super.onDestroy();
	}

	/** 是否首尾相接，须在setData之前设置 */
	public void setCycle(boolean isCycle) {
		this.isCycle = isCycle;
	}

	/**
	 * 设置要显示的图片
	 * 
	 * @param views 图片控件，循环时为广告数加2（首尾各一个副本）
	 * @param list 广告
	 * @param listener 图片点击监听
	 */
	public void setData(List<ImageView> views, List<ADInfo> list, ImageCycleViewListener listener) {
		// Requires onCreateView to have run, since the dot row is filled here, and setCycle to be
		// set first, since it decides how many views are copies; in cycle mode views must hold at
		// least one ad plus the two copies.
		mImageCycleViewListener = listener;
		infos = list;
		imageViews.clear();
		imageViews.addAll(views);

		// 圆点的个数为广告数
		int count = isCycle ? views.size() - 2 : views.size();
		indicators = new ImageView[count];
		indicatorLayout.removeAllViews();
		int size = CommonUtils.dip2px(getActivity(), 8);
		int margin = CommonUtils.dip2px(getActivity(), 4);
		for (int i = 0; i < count; i++) {
			indicators[i] = new ImageView(getActivity());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.setMargins(margin, 0, margin, 0);
			indicators[i].setLayoutParams(params);
			indicatorLayout.addView(indicators[i]);
		}

		for (int i = 0; i < imageViews.size(); i++) {
			final ImageView imageView = imageViews.get(i);
			// Maps each page to its ad: with 3 ads and 5 views, view 0 gives (0-1+3)%3 = 2 (the
			// last ad), views 1 to 3 give 0 to 2, and view 4 gives 3%3 = 0 (the first ad).
			final int adIndex = isCycle ? (i - 1 + count) % count : i;
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mImageCycleViewListener.onImageClick(infos.get(adIndex), adIndex, imageView);
				}
			});
		}

		viewPager.setAdapter(new ViewPagerAdapter());
		// 循环时第0页是副本，从第1页开始
		currentPosition = isCycle ? 1 : 0;
		viewPager.setCurrentItem(currentPosition, false);
		// The first real page always shows ad 0, so its dot is lit here rather than waiting for a
		// page-selected callback.
		setIndicator(0);
	}

	/** 是否自动轮播 */
	public void setWheel(boolean isWheel) {
		this.isWheel = isWheel;
		// Any pending tick is removed first so repeated calls never leave two loops running.
		handler.removeCallbacks(wheelRunnable);
		if (isWheel) {
			handler.postDelayed(wheelRunnable, time);
		}
	}

	/** 自动轮播的间隔（毫秒） */
	public void setTime(int time) {
		this.time = time;
		// Going through setWheel restarts the timer so the new interval counts from now.
		setWheel(isWheel);
	}

	/** 圆点居中显示（默认在右下角） */
	public void setIndicatorCenter() {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) indicatorLayout.getLayoutParams();
		params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		indicatorLayout.setLayoutParams(params);
	}

	/** 选中第position个广告的圆点 */
	private void setIndicator(int position) {
		for (int i = 0; i < indicators.length; i++) {
			// Each call rebuilds every dot: the selected one opaque white, the rest white at alpha
			// 128.
			ShapeDrawable dot = new ShapeDrawable(new OvalShape());
			dot.getPaint().setColor(i == position ? Color.WHITE : Color.argb(128, 255, 255, 255));
			indicators[i].setImageDrawable(dot);
		}
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			// With 3 ads, max is 4: landing on 0 records 3 and landing on 4 records 1, so the dot
			// index currentPosition - 1 stays within 0 to 2.
			int max = imageViews.size() - 1;
			currentPosition = position;
			if (isCycle) {
				// 翻到首尾的副本时，记下它对应的真实页
				if (position == 0) {
					currentPosition = max - 1;
				} else if (position == max) {
					currentPosition = 1;
				}
				setIndicator(currentPosition - 1);
			} else {
				setIndicator(currentPosition);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_DRAGGING) {
				isScrolling = true;
			} else if (state == ViewPager.SCROLL_STATE_IDLE) {
				// Clearing the flag lets auto-advance resume; the non-animated setCurrentItem
				// below is what moves off a copy page, and on a real page it re-selects the
				// current one.
				isScrolling = false;
				// 停在副本上时无动画地换到真实页
				viewPager.setCurrentItem(currentPosition, false);
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// 滑动过程中不需要处理
		}
	}

	private class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page's own ImageView is returned as its key, matching the identity check in
			// isViewFromObject.
			ImageView imageView = imageViews.get(position);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/** 广告图片的点击监听 */
	public static interface ImageCycleViewListener {
		/**
		 * @param info 点击的广告
		 * @param position 广告的序号（从0开始）
		 * @param imageView 点击的图片控件
		 */
		public void onImageClick(ADInfo info, int position, View imageView);
	}
}
