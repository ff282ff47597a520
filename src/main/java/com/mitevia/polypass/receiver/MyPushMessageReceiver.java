/*
 * Push callbacks return nothing and instead write into static fields of StaticBean. onBind stores
 * the user and channel ids. onNotificationClicked resets the two routing fields, fills them from
 * the JSON payload when there is one, and then brings Tween to the front.
 */
package com.mitevia.polypass.receiver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.mitevia.polypass.activity.Tween;
import com.mitevia.polypass.bean.StaticBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 百度推送回调：绑定结果给出登录时上传的 PushUserId、ChannelId；点击通知时，自定义内容中的
 * PushUrl（推送页面地址）或 ToApp（"wyf" 物业费、"tck" 停车卡、"yj" 预缴）决定 Tween 打开的界面。
 */
public class MyPushMessageReceiver extends PushMessageReceiver {

	private static final String TAG = "MyPushMessageReceiver";

	@Override
	public void onBind(Context context, int errorCode, String appid, String userId, String channelId,
			String requestId) {
		Log.i(TAG, "onBind errorCode=" + errorCode + ", userId=" + userId + ", channelId=" + channelId);
		StaticBean.PushUserId = userId;
		StaticBean.ChannelId = channelId;
	}

	@Override
	public void onNotificationClicked(Context context, String title, String description,
			String customContentString) {
		Log.i(TAG, "onNotificationClicked " + title + ", " + customContentString);
		// Both fields are cleared first, so a click that has no custom content or has unparseable
		// JSON does not reuse the previous notification's target.
		StaticBean.PushUrl = "";
		StaticBean.ToApp = "";
		if (!TextUtils.isEmpty(customContentString)) {
			try {
				JSONObject content = new JSONObject(customContentString);
				// optString gives "" for a missing key, so an absent PushUrl or ToApp leaves the
				// field empty rather than null.
				StaticBean.PushUrl = content.optString("PushUrl");
				StaticBean.ToApp = content.optString("ToApp");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Intent intent = new Intent(context, Tween.class);
		// NEW_TASK is needed to start an activity from a receiver's non-activity context.
		// CLEAR_TOP removes activities above an existing Tween instead of stacking another copy on
		// top.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}
}
