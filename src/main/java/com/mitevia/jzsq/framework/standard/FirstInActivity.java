/*
 * Builds the same tap-to-continue intro pager as the common variant, but chooses its images by
 * package name. Either of two listed packages gets three pages; any other package gets a single
 * page. Only the last page reacts to a tap, which opens PolyMainActivity and finishes this screen.
 */
package com.mitevia.jzsq.framework.standard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.adapter.MyPagerAdapter;
import com.mitevia.polypass.activity.PolyMainActivity;
import com.mitevia.polypass.util.CommonUtils;
import com.lanvezo.activity.R;

import java.util.ArrayList;
import java.util.List;

public class FirstInActivity extends BaseActivity {
	private ViewPager mViewPager;
	private MyPagerAdapter mPagerAdapter;
	private List<View> viewList;
	/**
	 * Stays null until setUpViewAndData assigns it, so nothing may read it before that call.
	 */
	private int[] pictureArray ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setUpViewAndData() {
		setContentView(R.layout.activity_view_pager_main);
		// For example, a matching package gets three pages, and the user must swipe to the third
		// before a tap does anything. Any other package gets one page that can be tapped at once.
		if(CommonUtils.isPackageName(FirstInActivity.this, "com.mitevia.polypass") || CommonUtils.isPackageName(FirstInActivity.this, "com.mitevia.shangkun")) {
			pictureArray = new int[] { R.drawable.jz_1, R.drawable.jz_2, R.drawable.jz_3 };
		} else {
			pictureArray = new int[] { R.drawable.jz_2 };
		}
		mViewPager = (ViewPager) findViewById(R.id.page);
		viewList = new ArrayList<View>();
		for (int i = 0; i < pictureArray.length; i++) {
			ImageView mImageView = new ImageView(getApplicationContext());
			// Height is WRAP_CONTENT here, unlike the fill-both layout of the common variant, so
			// each image keeps its own height within the page.
			mImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			mImageView.setImageResource(pictureArray[i]);
			if (i == pictureArray.length - 1) {// 如果为最后一页，那么添加点击事件，进入主页
				mImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(FirstInActivity.this, PolyMainActivity.class);
						startActivity(intent);
						finish();
					}
				});
			}
			viewList.add(mImageView);
		}
		mPagerAdapter = new MyPagerAdapter(viewList);
		mViewPager.setAdapter(mPagerAdapter);
	}
}
