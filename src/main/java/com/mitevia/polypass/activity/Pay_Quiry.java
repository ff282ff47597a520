/*
 * Shows the arrearage query screen with a back button and a title taken from a string resource; it
 * loads no data of its own.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitevia.polypass.R;

public class Pay_Quiry extends Activity {

	private Intent intent;
	private Handler handler;
	private ImageButton btnback;
	private ImageButton btnmenu;
	private TextView txtleft;
	private TextView txtsucmail;
	private TextView txttitle;
	LinearLayout lay;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.arrearage_quiry);
		findViews();
		// The switch has no cases, so any message posted to this handler is ignored.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				}
			}
		};
	}
	public void findViews()
	{
		intent = getIntent();
		// The "type" extra is read here, but its value is not kept.
		intent.getStringExtra("type");
		
		btnback = (ImageButton) findViewById(R.id.top_img_back);
		btnback.setImageResource(R.drawable.d_topback);
		btnback.setVisibility(View.VISIBLE);
		btnback.setBackgroundResource(R.drawable.btn_back_bg);
		btnback.setOnClickListener(new ClickBack());
		txttitle = (TextView) findViewById(R.id.txtname);
		// The title text comes from the R.string.park resource rather than a literal.
		txttitle.setText(R.string.park);
	}
	
	class ClickBack implements View.OnClickListener {
		public void onClick(View v) {
			finish();
		}
	}

}
