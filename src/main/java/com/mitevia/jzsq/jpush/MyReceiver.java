/*
 * Receives JPush broadcasts and routes them by action; registration, custom-message, rich-push and
 * connection events are only logged. A received notification whose extra JSON holds an intercom
 * call in its content field does three things in order. It copies any non-empty signaling settings
 * into the static StaticBean fields, wakes the screen and lifts the keyguard, then opens
 * VideoActivity or falls back to Tween. An opened notification is parsed with Gson into JPushBean,
 * and its MType code 1 to 5 picks the screen to launch; an empty payload opens Tween instead. The
 * disabled keyguard lock is handed to VideoActivity through a static field.
 */
package com.mitevia.jzsq.jpush;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.mitevia.polypass.activity.Apply_Complaint;
import com.mitevia.polypass.activity.Home_Info_Show;
import com.mitevia.jzsq.activity.LoadUrl;
import com.mitevia.jzsq.activity.VideoActivity;
import com.mitevia.jzsq.activity.questionnaire.QuestionnaireActivityFromPush;
import com.mitevia.jzsq.bean.JPushBean;
import com.mitevia.polypass.bean.StaticBean;
import com.mitevia.polypass.activity.Tween;
import com.mitevia.polypass.util.SharedUtil;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		try {
			// Any exception while building the log text is caught here, so logging cannot stop the
			// action dispatch below.
			Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
			String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
			Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
		} else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
		} else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
			int notificationId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notificationId);
			Log.e(TAG, "ALERT======" + bundle.getString("cn.jpush.android.ALERT").toString());
			Log.e(TAG, "EXTRA======" + bundle.getString("cn.jpush.android.EXTRA").toString());
			// Empty or "{}" extras carry no call data, so both are ignored. Anything else must
			// parse as JSON; otherwise the outer catch only logs it.
			if(bundle.getString("cn.jpush.android.EXTRA").toString().equals("")){

			}else if (bundle.getString("cn.jpush.android.EXTRA").toString().equals("{}")){

			}else{
				JSONObject extraJson = null;
				try {
					extraJson = new JSONObject(bundle.getString("cn.jpush.android.EXTRA").toString());
					String deviceToken = extraJson.toString();//设备推送的消息转为字符串
					Log.e("VideoActivity", "deviceToken: 收到极光消息推送"+deviceToken);
					if(deviceToken.equals("")){

					}else{
						// The call details are stored as a JSON string inside the content field,
						// so they are parsed a second time. A missing content field throws into
						// the outer catch, and nothing is launched.
						String content = extraJson.getString("content");
						JSONObject json = new JSONObject(content);

						String doorId = "";
						String description = "";
						boolean isback = false;
						String SignalingServer = "";
						// Fields are read in order, and a missing one throws, leaving the later
						// ones at their defaults. For example, without isback, description and
						// doorId are set, but SignalingServer stays empty and no StaticBean value
						// changes.
						try {
							description = json.getString("description");//通话的描述
							doorId = json.getString("doorId");//门禁ID
							isback = json.getBoolean("isback");
							SignalingServer = json.getString("SignalingServer");
							String SignalingIce = json.getString("SignalingIce");
							String SignalingUserName = json.getString("SignalingUserName");
							String SignalingPassword = json.getString("SignalingPassword");
							// Only non-empty values overwrite the StaticBean settings, so values
							// from an earlier push survive a push that leaves some of them out.
							if (!TextUtils.isEmpty(SignalingServer)) {
								StaticBean.SignalingServer = SignalingServer;
							}
							if (!TextUtils.isEmpty(SignalingIce)) {
								StaticBean.SignalingIce = SignalingIce;
							}
							if (!TextUtils.isEmpty(SignalingUserName)) {
								StaticBean.SignalingUserName = SignalingUserName;
							}
							if (!TextUtils.isEmpty(SignalingPassword)) {
								StaticBean.SignalingPassword = SignalingPassword;
							}

							Log.e("doorId", "doorId:" + doorId);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Both doorId and description are required; if either is missing, the push
						// is dropped without any launch.
						if (!doorId.equals("") && !description.equals("")) {
							// An isback call is acted on only when VideoActivity is the top
							// activity of the most recent running task; otherwise nothing happens.
							if(isback){//只在通话界面已在前台时打开
								ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
								List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
								if (runningTaskInfos != null && runningTaskInfos.size() > 0 && VideoActivity.class.getName().equals(runningTaskInfos.get(0).topActivity.getClassName())) {
									wakeUpAndUnlock(context);
									Intent	i = new Intent(context, VideoActivity.class);
									i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									i.putExtra("destId", doorId);
									i.putExtra("isback", isback);
									i.putExtra("description", description);
									// isJustAudio reflects whether this push carried its own
									// SignalingServer, not whether StaticBean already held one.
									if (!TextUtils.isEmpty(SignalingServer)) {
										i.putExtra("isJustAudio", true);
									} else {
										i.putExtra("isJustAudio", false);
									}
									context.startActivity(i);
								}
							}else{
								wakeUpAndUnlock(context);
								// A non-isback call needs all four StaticBean signaling values,
								// which may come from this push or an earlier one. The screen is
								// woken before this check either way.
								if (!TextUtils.isEmpty(StaticBean.SignalingIce)
										&& !TextUtils.isEmpty(StaticBean.SignalingUserName)
										&& !TextUtils.isEmpty(StaticBean.SignalingPassword)
										&& !TextUtils.isEmpty(StaticBean.SignalingServer)) {
									Intent i = new Intent(context, VideoActivity.class);
									i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									i.putExtra("destId", doorId);
									i.putExtra("isback", isback);
									i.putExtra("description", description);
									if (!TextUtils.isEmpty(SignalingServer)) {
										i.putExtra("isJustAudio", true);
									} else {
										i.putExtra("isJustAudio", false);
									}
									context.startActivity(i);
								} else {//通话参数不全时启动应用
									Intent i = new Intent();
									if(SharedUtil.getIsCommonVersion(context, true)) {
										i = new Intent(context, Tween.class); //常规版本
									} else {
										i = new Intent(context, Tween.class);//标准版本
									}
									// NEW_TASK is required because a receiver's context is not an
									// activity; CLEAR_TOP brings back an existing Tween instead of
									// stacking another one.
									i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NEW_TASK);
									context.startActivity(i);
									VideoActivity.reenableKeyguard();//没有通话界面，恢复锁屏
								}
							}
						}
					}
				} catch (Exception e) {
					// Any failure in the notification branch, JSON errors included, ends here with
					// only a log entry.
					Log.e("Exception", "" + e);
				}
			}
		} else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
			String messageToken = bundle.getString("cn.jpush.android.EXTRA").toString();//通知内容
			// Non-empty extras other than "{}" are routed by MType; anything else falls to the
			// else branch and opens Tween.
			if(!TextUtils.isEmpty(messageToken) && !"{}".equals(messageToken)){
				Intent i;
				Gson gson = new Gson();
				// Gson maps the extra's fields onto JPushBean. An MType outside "1" to "5"
				// launches nothing.
				JPushBean jPushBean = gson.fromJson(messageToken, JPushBean.class);
				if(jPushBean != null){
					if("1".equals(jPushBean.getMType())){ //本地资讯消息体
						if(!TextUtils.isEmpty(jPushBean.getMValue())){
							i = new Intent(context, Home_Info_Show.class);
							// MValue must parse as a decimal int: for example, "125" becomes
							// contentId 125, while a non-numeric value throws
							// NumberFormatException out of onReceive.
							i.putExtra("contentId", Integer.parseInt(jPushBean.getMValue()));// 资讯ID
							i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(i);
						}else{//跳转到首页
							Intent apIntent = new Intent();
							if(SharedUtil.getIsCommonVersion(context, true)) {
								apIntent = new Intent(context, Tween.class); //常规版本
							} else {
								apIntent = new Intent(context, Tween.class);//标准版本
							}
							apIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(apIntent);
						}
					}else if("2".equals(jPushBean.getMType())){//满意度调查消息体
						if(!TextUtils.isEmpty(jPushBean.getMValue())){
							i = new Intent(context, QuestionnaireActivityFromPush.class);
							// QnaireID is parsed the same way. An empty MValue opens nothing for
							// this type, unlike type 1, which falls back to Tween.
							i.putExtra("QnaireID", Integer.parseInt(jPushBean.getMValue()));// 问卷ID
							i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(i);
						}
					}else if("3".equals(jPushBean.getMType())){//跳转到"我的模块的快递查询页面"
						// Type 3 passes its target through the static StaticBean.ToApp rather than
						// through an intent extra, so the field must be set before Tween starts.
						StaticBean.ToApp = "kdcx";//跳转到我的模块
						i = new Intent(context, Tween.class);
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(i);
					}else if("4".equals(jPushBean.getMType())){//跳转到管家沟通页面
						i = new Intent(context, LoadUrl.class);
						// Types 4 and 5 send only a fixed title or type string; MValue is not read
						// for them.
						i.putExtra("Tital","管家沟通");
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(i);
					}else if("5".equals(jPushBean.getMType())){//跳转到服务申请单页面
						i = new Intent(context, Apply_Complaint.class);
						i.putExtra("type","服务申请单");
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(i);
					}
				}
			}else{
				Intent apIntent = new Intent();
				if(SharedUtil.getIsCommonVersion(context, true)) {
					apIntent = new Intent(context, Tween.class); //常规版本
				} else {
					apIntent = new Intent(context, Tween.class);//标准版本
				}
				apIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(apIntent);
			}
		} else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));
		} else if("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
			boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
			Log.w(TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
		} else {
			Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}
	
	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		// Keys known to hold an int or a boolean are read with the matching getter. The EXTRA key
		// is expanded into one line per JSON field, and an empty EXTRA is skipped entirely.
		for (String key : bundle.keySet()) {
			if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if(key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else if (key.equals("cn.jpush.android.EXTRA")){
				if (bundle.getString("cn.jpush.android.EXTRA").isEmpty()) {
					Log.i(TAG, "This message has no Extra data");
					continue;
				}
				try {
					JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
					Iterator<String> it =  json.keys();
					while (it.hasNext()) {
						String myKey = it.next();
						// For example, an EXTRA of {"a":1} adds the line
						// "key:cn.jpush.android.EXTRA, value: [a - 1]".
						sb.append("\nkey:" + key + ", value: [" + myKey + " - " + json.optString(myKey) + "]");
					}
				} catch (JSONException e) {
					// An EXTRA that cannot be parsed adds nothing to the text; only an error is
					// logged.
					Log.e(TAG, "Get message extra JSON error!");
				}
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	private void wakeUpAndUnlock(Context context) {
		//解锁
		KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		// A new KeyguardLock is created on every call, and the assignment below replaces whatever
		// lock VideoActivity held before.
		KeyguardManager.KeyguardLock kl = km.newKeyguardLock("unLock");
		kl.disableKeyguard();
		VideoActivity.keyguardLock = kl;//通话界面关闭时重新锁屏
		//获取电源管理器对象
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired, so the screen is
		// already lit when the lock is released straight after.
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, "bright");
		//点亮屏幕
		wl.acquire();
		//释放
		wl.release();
	}

	private void processCustomMessage(Context context, Bundle bundle) {
	}
}
