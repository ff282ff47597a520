/*
 * Sets up a screen with no title bar from the history layout and fills in its top bar. findViews
 * looks up the name label, the second top label and the back button, then calls getView. getView
 * puts the history string in the label, shows the styled back button and makes the second top
 * label visible. findViews depends on setContentView having run first, because each lookup
 * searches the inflated layout.
 */
package com.mitevia.polypass.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mitevia.polypass.R;

/**
 * 历史记录
 * 
 * 
 */
public class History extends Activity {
	private TextView txtname, txttop1;
	private Intent intent;
	private ImageButton btnback;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.history);

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				}
			}
		};
	}

	public void findViews() {
		intent = new Intent();
		txtname = (TextView) findViewById(R.id.txtname);
		txttop1 = (TextView) findViewById(R.id.top_1);
		btnback = (ImageButton) findViewById(R.id.top_img_back);
		getView();
	}

	public void getView() {
		txtname.setText(R.string.history);
		btnback.setVisibility(View.VISIBLE);
		btnback.setImageResource(R.drawable.landingback_);
		btnback.setBackgroundResource(R.drawable.btn_back_bg);

		txttop1.setVisibility(View.VISIBLE);
	}

	private Handler handler;

}
