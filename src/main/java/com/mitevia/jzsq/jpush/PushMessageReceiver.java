/*
 * Receives JPush callbacks: custom pass-through messages that start a door video call, and taps on
 * notifications that open the screen named by their extras. onMessage hands the message to
 * processCustomMessage. That method reads door and signaling fields from the JSON extra, stores
 * non-empty signaling values in static StaticBean fields and, after waking and unlocking the
 * device, starts VideoActivity or falls back to the Tween screen. onNotifyMessageOpened parses the
 * extras with Gson into a JPushBean and routes on its mType. The remaining callbacks only log or
 * defer to the base class.
 */
package com.mitevia.jzsq.jpush;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.google.gson.Gson;
import com.mitevia.polypass.activity.Apply_Complaint;
import com.mitevia.polypass.activity.Home_Info_Show;
import com.mitevia.jzsq.activity.LoadUrl;
import com.mitevia.jzsq.activity.VideoActivity;
import com.mitevia.jzsq.activity.questionnaire.QuestionnaireActivityFromPush;
import com.mitevia.jzsq.bean.JPushBean;
import com.mitevia.polypass.bean.StaticBean;
import com.mitevia.polypass.activity.Tween;
import com.mitevia.polypass.util.CommonUtils;
import com.mitevia.polypass.util.SharedUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageReceiver extends JPushMessageReceiver {
    private static final String TAG = "JPush";
    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        Log.e(TAG, "[onMessage] " + customMessage);
        processCustomMessage(context, customMessage);
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
        Log.e(TAG, "[onNotifyMessageOpened] " + message);
        // Any exception in this method, including a NumberFormatException from a non-numeric
        // mValue, is caught below and only logged, so the tap then opens nothing.
        try {
            String notificationExtras = message.notificationExtras;
            // Empty or "{}" extras open Tween; both results of getIsCommonVersion lead to the same
            // class.
            if (TextUtils.isEmpty(notificationExtras) || "{}".equals(notificationExtras)) {
                Intent intent = new Intent();
                if (SharedUtil.getIsCommonVersion(context, true)) {
                    intent = new Intent(context, Tween.class);
                } else {
                    intent = new Intent(context, Tween.class);
                }
                // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver's
                // non-Activity context; CLEAR_TOP finishes any activities above an existing
                // instance of the target in its task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                return;
            }
            Gson gson = new Gson();
            JPushBean jPushBean = gson.fromJson(notificationExtras, JPushBean.class);
            // A null bean, or an mType outside "1" to "5", starts no activity.
            if (jPushBean != null) {
                if ("1".equals(jPushBean.getMType())) {//值为公告ID
                    if (!TextUtils.isEmpty(jPushBean.getMValue())) {
                        Intent intent = new Intent(context, Home_Info_Show.class);
                        // mValue carries the announcement id, e.g. "42" is passed on as the int
                        // extra contentId 42.
                        intent.putExtra("contentId", Integer.parseInt(jPushBean.getMValue()));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    } else {
                        // An announcement without an id falls back to Tween.
                        Intent intent1 = new Intent();
                        if (SharedUtil.getIsCommonVersion(context, true)) {
                            intent1 = new Intent(context, Tween.class);
                        } else {
                            intent1 = new Intent(context, Tween.class);
                        }
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent1);
                    }
                } else if ("2".equals(jPushBean.getMType())) {//问卷调查ID
                    // A questionnaire push with an empty mValue starts no activity at all, unlike
                    // type 1, which falls back to Tween.
                    if (!TextUtils.isEmpty(jPushBean.getMValue())) {
                        Intent intent = new Intent(context, QuestionnaireActivityFromPush.class);
                        intent.putExtra("QnaireID", Integer.parseInt(jPushBean.getMValue()));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }
                } else if ("3".equals(jPushBean.getMType())) {//快递提醒ID
                    // The static ToApp marker is set before Tween is started, so the value is
                    // already in place when that screen runs.
                    StaticBean.ToApp = "kdcx";
                    Intent intent = new Intent(context, Tween.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                } else if ("4".equals(jPushBean.getMType())) {//管家沟通
                    // The chat screen gets only a title extra; mValue is not passed on.
                    Intent intent = new Intent(context, LoadUrl.class);
                    intent.putExtra("Tital", "管家沟通");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                } else if ("5".equals(jPushBean.getMType())) {//服务申请单

                    // The service request form opens only for a logged-in user; otherwise the tap
                    // lands on Tween.
                    if(CommonUtils.isLogin()){
                        Intent intent = new Intent(context, Apply_Complaint.class);
                        intent.putExtra("type", "服务申请单");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }else{
                        Intent intent1 = new Intent();
                        if (SharedUtil.getIsCommonVersion(context, true)) {
                            intent1 = new Intent(context, Tween.class);
                        } else {
                            intent1 = new Intent(context, Tween.class);
                        }
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent1);
                    }

                }
            }
        } catch (Throwable throwable) {
            Log.e(TAG, "[onNotifyMessageOpened] " + message + "      " + throwable.toString());
        }
    }

    @Override
    public void onMultiActionClicked(Context context, Intent intent) {
        Log.e(TAG, "[onMultiActionClicked] 用户点击了通知栏按钮");
        // Reads the action extra attached to notification buttons and only logs which of the three
        // known values arrived; no screen is opened for any of them.
        Bundle bundle = intent.getExtras();
        String nActionExtra = bundle.getString("cn.jpush.android.NOTIFIACATION_ACTION_EXTRA");

        //开发者根据不同 Action 携带的 extra 字段来分配不同的动作。
        if (nActionExtra == null) {
            Log.d(TAG, "ACTION_NOTIFICATION_CLICK_ACTION nActionExtra is null");
            return;
        }
        if (nActionExtra.equals("my_extra1")) {
            Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮一");
        } else if (nActionExtra.equals("my_extra2")) {
            Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮二");
        } else if (nActionExtra.equals("my_extra3")) {
            Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮三");
        } else {
            Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮未定义");
        }
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
        Log.e(TAG, "[onNotifyMessageArrived] " + message);
    }

    /**
     * Same wake-and-unlock steps as in the notification helper, but the KeyguardLock is kept in
     * the static VideoActivity.keyguardLock so the disabled keyguard can be re-enabled from the
     * call screen. The wake lock is acquired only to turn the screen on and is released at once.
     */
    private void wakeUpAndUnlock(Context context) {
        //屏锁管理器
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock kl = km.newKeyguardLock("unLock");
        //解锁
        kl.disableKeyguard();
        VideoActivity.keyguardLock = kl;//通话界面关闭时重新锁屏
        //获取电源管理器对象
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP |
                PowerManager.SCREEN_DIM_WAKE_LOCK, "bright");
        //点亮屏幕
        wl.acquire();
        //释放
        wl.release();
    }

    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
        Log.e(TAG, "[onNotifyMessageDismiss] " + message);
    }


    @Override
    public void onRegister(Context context, String registrationId) {
        Log.e(TAG, "[onRegister] " + registrationId);
    }


    @Override
    public void onConnected(Context context, boolean isConnected) {
        Log.e(TAG, "[onConnected] " + isConnected);
    }

    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {
        Log.e(TAG, "[onCommandResult] " + cmdMessage);
    }

    /**
     * The tag, alias and mobile-number result callbacks only forward to JPushMessageReceiver;
     * their results are neither logged nor stored here.
     */
    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onCheckTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onAliasOperatorResult(context, jPushMessage);
    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onMobileNumberOperatorResult(context, jPushMessage);
    }

    /**
     * Only extras other than "" and "{}" are parsed; the nested catches mean a malformed message
     * is logged and dropped without starting any screen.
     */
    private void processCustomMessage(Context context, CustomMessage customMessage) {
        try {
            String extra = customMessage.extra;
            if (!extra.equals("") && !extra.equals("{}")) {
                String destId = "";
                String description = "";
                String signalingServer = "";
                String signalingIce = "";
                String signalingUserName = "";
                String signalingPassword = "";
                boolean isback = false;
                try {
                    JSONObject json = new JSONObject(extra);
                    String jsonText = json.toString();
                    Log.e("VideoActivity", "deviceToken: 收到极光消息推送");
                    if (jsonText.equals("")) {
                        return;
                    }
                    // Fields are read in this order and getString or getBoolean throws on a
                    // missing key, so every value after the first missing one keeps its default.
                    // Example: a message with description and doorId but no isback leaves isback
                    // false and all four signaling strings empty, and StaticBean is not touched,
                    // since those assignments come after every read.
                    try {
                        description = json.getString("description");
                        destId = json.getString("doorId");
                        isback=json.getBoolean("isback");
                        signalingServer=json.getString("SignalingServer");
                        signalingIce=json.getString("SignalingIce");
                        signalingUserName=json.getString("SignalingUserName");
                        signalingPassword=json.getString("SignalingPassword");
                        // Only non-empty values overwrite StaticBean, so stored signaling settings
                        // carry over from earlier messages when a later one sends empty strings.
                        if(!TextUtils.isEmpty(signalingServer)){
                            StaticBean.SignalingServer=signalingServer;
                        }
                        if(!TextUtils.isEmpty(signalingIce)){
                            StaticBean.SignalingIce=signalingIce;
                        }
                        if(!TextUtils.isEmpty(signalingUserName)){
                            StaticBean.SignalingUserName=signalingUserName;
                        }
                        if(!TextUtils.isEmpty(signalingPassword)){
                            StaticBean.SignalingPassword=signalingPassword;
                        }
                        Log.e("doorId", "doorId:" + destId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A call needs both a door id and a description; without either, nothing is
                    // started.
                    if (destId.equals("")) {
                        return;
                    }
                    if (description.equals("")){
                        return;
                    }
                    // With isback true, VideoActivity is reopened only when it is already the top
                    // activity of the most recent task, compared by its full class name; in any
                    // other state the message is ignored.
                    if(isback){
                        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                        List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
                        if(null != runningTasks && runningTasks.size() > 0) {
                            ComponentName cn = runningTasks.get(0).topActivity;
                            String className = cn.getClassName();
                            if("com.mitevia.jzsq.activity.VideoActivity".equals(className)){
                                wakeUpAndUnlock(context);
                                Intent intent = new Intent(context, VideoActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("destId", destId);
                                intent.putExtra("isback",isback);
                                intent.putExtra("description",description);
                                // isJustAudio follows this message's SignalingServer rather than
                                // the stored StaticBean value: a non-empty server gives true, an
                                // empty one false.
                                if(!TextUtils.isEmpty(signalingServer)){
                                    intent.putExtra("isJustAudio",true);
                                }else{
                                    intent.putExtra("isJustAudio",false);
                                }
                                context.startActivity(intent);
                            }
                        }
                    }else {
                        // The screen wakes even when the call falls back to the splash below; the lock
                        // screen then comes back at once.
                        wakeUpAndUnlock(context);
                        // All four stored signaling values must be non-empty; if any one was never
                        // received, the user is sent to Tween instead of the call.
                        if(TextUtils.isEmpty(StaticBean.SignalingIce)||TextUtils.isEmpty(StaticBean.SignalingUserName)||TextUtils.isEmpty(StaticBean.SignalingPassword)||TextUtils.isEmpty(StaticBean.SignalingServer)){
                            Intent intent1=new Intent();
                            if (SharedUtil.getIsCommonVersion(context, true)) {
                                intent1 = new Intent(context, Tween.class);
                            } else {
                                intent1 = new Intent(context, Tween.class);
                            }
                            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(intent1);
                            // Runs after the Tween start has been requested and undoes the
                            // disableKeyguard done in wakeUpAndUnlock.
                            VideoActivity.reenableKeyguard();//没有通话界面，恢复锁屏
                            return;
                        }
                        // Starts the call screen with the same extras as the isback path;
                        // FLAG_ACTIVITY_NEW_TASK is again needed because the context is a
                        // receiver's.
                        Intent intent = new Intent(context, VideoActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("destId", destId);
                        intent.putExtra("isback",isback);
                        intent.putExtra("description",description);
                        if(!TextUtils.isEmpty(signalingServer)){
                            intent.putExtra("isJustAudio",true);
                        }else{
                            intent.putExtra("isJustAudio",false);
                        }
                        context.startActivity(intent);
                    }

                } catch (Exception e) {
                    Log.e("Exception", "" + e);
                }
            }
        } catch (Throwable throwable) {
            // The outer catch covers failures outside the JSON block, such as a null extra, and
            // logs the whole message.
            Log.e(TAG, "[onMessage] " + customMessage + "      " + throwable.toString());
        }
    }

    @Override
    public void onNotificationSettingsCheck(Context context, boolean isOn, int source) {
        // Runs the base class handling first, then logs whether notifications are on and the
        // source value reported with it.
        super.onNotificationSettingsCheck(context, isOn, source);
        Log.e(TAG, "[onNotificationSettingsCheck] isOn:" + isOn + ",source:" + source);
    }
}
