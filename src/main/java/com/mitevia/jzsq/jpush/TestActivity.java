/*
 * Shows a full-window TextView with the title, alert text and newsid taken from the JPush extras
 * of the launching intent, and opens the Tween screen once this activity is finished.
 */
package com.mitevia.jzsq.jpush;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitevia.polypass.activity.Tween;

import org.json.JSONException;
import org.json.JSONObject;

public class TestActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView tv = new TextView(this);
		tv.setText("用户自定义打开的Activity");
		String newsid = "";
		Intent intent = getIntent();
		if (null != intent) {
			Bundle bundle = getIntent().getExtras();
			// These are JPush's bundle keys for the notification title and alert body; a missing
			// key leaves the value null, which the text below prints as "null".
			String title = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
			String content = bundle.getString("cn.jpush.android.ALERT");
			bundle.getString("cn.jpush.android.EXTRA");
			try {
				// Without the extra, or if it is not valid JSON, newsid stays "".
				JSONObject jsonObject = new JSONObject(bundle.getString("cn.jpush.android.EXTRA", "{}"));
				// optString also returns "" when the JSON is valid but has no newsid key.
				newsid = jsonObject.optString("newsid");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			tv.setText("Title : " + title + "  " + "Content : " + content + "  " + "newsid : " + newsid);
		}
		// addContentView is used without setContentView, so the TextView alone fills the window.
		addContentView(tv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
	}
	@Override
	protected void onPause() {
		// Only when this screen is left (finished) does the splash open.
		if (isFinishing()) {
			Intent intent = new Intent(TestActivity.this,Tween.class);
			startActivity(intent);
		}
		super.onPause();
	}
}
