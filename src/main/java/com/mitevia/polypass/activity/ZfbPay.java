/*
 * Runs an online payment in a WebView and hands the outcome back to the caller as the pay_result
 * extra. PayWebViewClient checks each page that starts loading and, once a URL carries pay_result,
 * stops loading and calls payFinished; the back key and the top-left button call payFinished with
 * "cancel". Subclasses change the outcome handling by overriding payFinished.
 */
package com.mitevia.polypass.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mitevia.polypass.R;

/**
 * 功能说明：在线支付：打开extra "url"给出的支付页面。支付页面结束时转到带参数pay_result的返回地址
 * （如"http://主机/pay/return.aspx?pay_result=success"，取值success、fail、cancel），
 * 本界面以RESULT_OK和extra "pay_result"返回结果并关闭；按返回键或左上角返回时结果为"cancel"
 */
public class ZfbPay extends Activity {
	private WebView wvPay;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android rejects the window feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zfb_pay);
		ImageButton btnback = (ImageButton) findViewById(R.id.top_img_back);
		btnback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				payFinished("cancel");
			}
		});
		TextView txttitle = (TextView) findViewById(R.id.txtname);
		txttitle.setText("在线支付");
		wvPay = (WebView) findViewById(R.id.wvPay);
		wvPay.getSettings().setJavaScriptEnabled(true);
		wvPay.setWebViewClient(new PayWebViewClient());
		wvPay.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onBackPressed() {
		payFinished("cancel");
	}

	/** 返回支付结果并关闭界面 */
	protected void payFinished(String payResult) {
		Intent data = new Intent();
		data.putExtra("pay_result", payResult);
		setResult(RESULT_OK, data);
		finish();
	}

	/** 页面转到带pay_result的地址时，支付结束 */
	private class PayWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			String payResult = Uri.parse(url).getQueryParameter("pay_result");
			if (payResult != null) {
				// Loading stops so the return page is not shown before the screen closes.
				view.stopLoading();
				payFinished(payResult);
				return;
			}
			super.onPageStarted(view, url, favicon);
		}
	}
}
