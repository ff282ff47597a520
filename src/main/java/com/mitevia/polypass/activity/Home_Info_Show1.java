/*
 * Shows the page at StaticBean.PushUrl in a WebView, loaded about 500 ms after creation by a
 * worker sleep followed by a handler message. Followed links stay inside the WebView, except URLs
 * containing "backHome". Those, like the back button and system back, bring PolyMainActivity
 * forward with CLEAR_TOP. A loading dialog is shown from each page start until that page finishes.
 */
package com.mitevia.polypass.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mitevia.polypass.R;
import com.mitevia.polypass.bean.StaticBean;
import com.mitevia.polypass.util.CustomProgressDialog;

public class Home_Info_Show1 extends ParentActivity {
	private ImageButton btnback;
	private WebView infoWebView;
	private TextView txttitle;
	private CustomProgressDialog progressDialog;
	private String url;
	/**
	 * Created on the main thread when the activity is constructed, so getdata runs there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				getdata();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.home_info_show1);
		findview();
		filldata();
	}

	private void filldata() {
		startProgressDialog();
		// The sleep happens off the main thread, and message 1 then calls getdata on the main
		// thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
						Thread.sleep(500);
						handler.sendEmptyMessage(1);
					
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	private void findview() {
		btnback = (ImageButton) findViewById(R.id.top_img_back);
		btnback.setImageResource(R.drawable.d_topback);
		btnback.setVisibility(View.VISIBLE);
		btnback.setBackgroundResource(R.drawable.btn_back_bg);
		btnback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Home_Info_Show1.this, PolyMainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		txttitle = (TextView) findViewById(R.id.txtname);
		txttitle.setText("公告详情");
		infoWebView = (WebView) findViewById(R.id.info);
	}

	private void getdata() {
		infoWebView.getSettings().setJavaScriptEnabled(true);
		infoWebView.getSettings().setSupportZoom(true);

		infoWebView.loadUrl(StaticBean.PushUrl);
		infoWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Any URL containing "backHome" is treated as a request to return to the main
				// screen rather than a page to load.
				if (url.contains("backHome")) {
					Intent intent = new Intent(Home_Info_Show1.this, PolyMainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else {
					view.loadUrl(url);
				}
				// Returning true stops the WebView's default handling, so every URL except
				// "backHome" ones is loaded explicitly through view.loadUrl.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// startProgressDialog reuses a showing dialog, so several page starts before a
				// finish still show one dialog.
				startProgressDialog();
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				stopProgressDialog();
				super.onPageFinished(view, url);
			}
		});
		
	}
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, PolyMainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		// Starts the main screen first, then lets the default handling finish this activity.
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// A destroyed WebView loads nothing more, so no late load or page callback reaches this screen.
		stopProgressDialog();
		infoWebView.destroy();
		super.onDestroy();
	}

	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this,0);
			progressDialog.setMessage("加载中...");
		}

		progressDialog.show();
	}

	/**
	 * Clears the field, so the next page start creates a new dialog.
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
