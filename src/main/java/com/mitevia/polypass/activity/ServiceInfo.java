/*
 * Displays one news item opened from its notification, then has that notification cleared. Title,
 * date, image address and HTML body come from intent extras, and the date is reformatted by
 * DateUtil only when it is in the server's /Date( form.
 */
package com.mitevia.polypass.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitevia.polypass.R;
import com.mitevia.polypass.service.CountService;
import com.mitevia.polypass.util.DateUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 
 * 项目名称：polypass
 *
 * 类名称：ServiceInfo
 *
 * 功能说明：点击资讯通知后显示这条资讯（extra：i通知编号、title、date、img、info），并取消这条通知
 *
 */
public class ServiceInfo extends ParentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTopBarScreen(R.layout.service_info, "资讯详情");

		Intent intent = getIntent();
		String date = intent.getStringExtra("date");
		// 服务器的时间为"/Date(毫秒+0800)/"时转换为yyyy-MM-dd HH:mm:ss
		if (date.contains("/Date(")) {
			date = DateUtil.getCommonDate(date);
		}
		((TextView) findViewById(R.id.tvServiceTitle)).setText(intent.getStringExtra("title"));
		((TextView) findViewById(R.id.tvServiceDate)).setText(date);
		String img = intent.getStringExtra("img");
		// The image view is made visible and loaded only for a non-empty address; null or an empty
		// string leaves its visibility untouched.
		if (!TextUtils.isEmpty(img)) {
			ImageView ivImg = (ImageView) findViewById(R.id.ivServiceImg);
			ivImg.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(img, ivImg);
		}
		((TextView) findViewById(R.id.tvServiceInfo)).setText(
				Html.fromHtml(intent.getStringExtra("info")));

		// 通知编号为i，由CountService取消这条通知
		CountService.num = intent.getIntExtra("i", 100);
		// CountService.num is written before message 1 is sent, so the number passes through that
		// static field; a missing "i" extra gives 100.
		CountService.handler.sendEmptyMessage(1);
	}
}
