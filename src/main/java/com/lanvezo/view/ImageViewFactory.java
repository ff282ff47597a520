/*
 * Builds one banner ImageView per address: a null address shows the bundled logo centered inside,
 * while any other is loaded asynchronously through ImageLoader and cropped to fill, with the logo
 * shown while loading, for an empty address and on failure, and results cached in memory and on
 * disk.
 */
package com.lanvezo.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.mitevia.polypass.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 功能说明：生成广告轮播用的图片控件，按地址异步加载网络图片；地址为null（没有广告）时显示默认图片
 */
public class ImageViewFactory {

	/** 加载中、地址为空和加载失败时都显示默认图片 */
	private static final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.logos)
			.showImageForEmptyUri(R.drawable.logos)
			.showImageOnFail(R.drawable.logos)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.build();

	public static ImageView getImageView(Context context, String url) {
		ImageView imageView = new ImageView(context);
		if (url == null) {
			imageView.setScaleType(ScaleType.CENTER_INSIDE);
			imageView.setImageResource(R.drawable.logos);
		} else {
			imageView.setScaleType(ScaleType.CENTER_CROP);
			ImageLoader.getInstance().displayImage(url, imageView, options);
		}
		return imageView;
	}
}
