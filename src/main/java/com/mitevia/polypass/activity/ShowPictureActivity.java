package com.mitevia.polypass.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mitevia.polypass.R;
import com.mitevia.polypass.bean.ADInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 类名称：ShowPictureActivity
 *
 * 功能说明：查看图片：左右滑动浏览extra“pictureList”中的图片（地址为文件路径或http地址），从第“position”张开始；
 * 地址不是图片的项（如“拍照”按钮）不显示
 *
 */
public class ShowPictureActivity extends ParentActivity {

	/**
	 * Filled once in onCreate before the adapter is attached; PictureAdapter's page count and
	 * pages both read it.
	 */
	private List<String> urls = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTopBarScreen(R.layout.jz_show_picture, "查看图片");


		@SuppressWarnings("unchecked")
		List<ADInfo> list = (List<ADInfo>) getIntent().getSerializableExtra("pictureList");
		int position = getIntent().getIntExtra("position", 0);
		// 点击的位置换算为只含图片的列表中的位置
		int current = 0;
		for (int i = 0; i < list.size(); i++) {
			String url = list.get(i).getUrl();
			if (url.startsWith("http")) {
				urls.add(url);
			} else if (url.startsWith("/")) {
				urls.add("file://" + url);
			} else {
				continue;
			}
			if (i < position) {
				current++;
			}
		}

		ViewPager vpPicture = (ViewPager) findViewById(R.id.vpPicture);
		vpPicture.setAdapter(new PictureAdapter());
		vpPicture.setCurrentItem(current);
	}

	private class PictureAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(ShowPictureActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			ImageLoader.getInstance().displayImage(urls.get(position), imageView);
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// A removed page is rebuilt and reloaded by instantiateItem when the user swipes back
			// to it.
			container.removeView((View) object);
		}
	}
}
