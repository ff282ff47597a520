/*
 * Builds a system notification whose tap relaunches the app at a screen picked from a JSON extras
 * string, and holds a helper that turns the screen on and dismisses the keyguard. getNotification
 * passes the extraStr field to makeIntentStack, marks the result as a launcher MAIN intent, wraps
 * it in a PendingIntent and posts it. On Android 8.0 and later it first creates a high-importance
 * channel and posts through it. makeIntentStack parses the extras with Gson into a JPushBean and
 * maps its mType to an activity; types 1 and 2 also append the bean to static lists in StaticBean.
 */
package com.mitevia.jzsq.jpush;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.mitevia.jzsq.activity.Apply_Complaint;
import com.mitevia.jzsq.activity.DeliverListActivity;
import com.mitevia.jzsq.activity.Home_Info_Show;
import com.mitevia.jzsq.activity.LoadGT;
import com.mitevia.jzsq.activity.PolyApplication;
import com.mitevia.jzsq.activity.questionnaire.QuestionnaireActivityFromPush;
import com.mitevia.jzsq.bean.JPushBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.framework.common.TabMainActivity;
import com.mitevia.jzsq.util.SharedUtil;
import com.lanvezo.activity.R;

public class MyUmPushService {
    private int count = 0;
    private int type = 0;
    private int billID;
    /**
     * JSON extras handed to makeIntentStack by getNotification; an empty value, as initialised
     * here, routes the tap to the home tab screen.
     */
    private String extraStr = "";
    private final static String TAG = MyUmPushService.class.getName();
    private SharedPreferences sp;

    private void getNotification(Context context, String title, String text) {
        int nId;
        Notification notification = null;
        NotificationChannel notificationChannel = null;
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notifyIntent = makeIntentStack(context, extraStr);// 拼装指向通知的intent栈
        notifyIntent.setAction(Intent.ACTION_MAIN);
        notifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Request code 0 with FLAG_UPDATE_CURRENT means notifications whose intents match (same
        // action, category and target activity) share one PendingIntent, and its extras are
        // replaced by the latest ones.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);// 设置拼装好的intent栈
        // The id is the current time in whole seconds, e.g. 5,500 ms gives 5, so two notifications
        // posted within the same second share an id and the second replaces the first.
        nId = (int) (System.currentTimeMillis() / 1000);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0适配
            // Creating a channel with an id that already exists does not add a second channel, so
            // repeating this for every notification leaves one "channel_id" channel.
            notificationChannel = new NotificationChannel("channel_id", "channel_name", NotificationManager.IMPORTANCE_HIGH);
            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(notificationChannel);
            }
            Notification.Builder builder;
            builder = new Notification.Builder(context, "channel_id");
            builder.setSmallIcon(R.drawable.logos)
                    .setWhen(System.currentTimeMillis())
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logos))
                    .setContentTitle(title)
                    .setContentText(text)
                    .setAutoCancel(true)
                    .setContentIntent(pIntent);
            notification = builder.build();
            mNotificationManager.notify(nId, notification);
        } else {
            Notification.Builder builder = new Notification.Builder(context);
            builder.setSmallIcon(R.drawable.logos)
                    .setWhen(System.currentTimeMillis())
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logos))
                    .setContentTitle(title)
                    .setContentText(text)
                    .setAutoCancel(true)
                    .setContentIntent(pIntent);
            notification = builder.build();
            mNotificationManager.notify(nId, notification);
        }
    }

    /**
     * Empty or "{}" extras give a blank JPushBean whose mType matches none of "1" to "5", so
     * control falls to the home branch. Each target is built with Intent.makeRestartActivityTask,
     * which starts the activity as the root of a fresh task and clears any task the app already
     * had.
     */
    Intent makeIntentStack(Context context, String notificationExtras) {
        JPushBean jPushBean = new JPushBean();
        if (TextUtils.isEmpty(notificationExtras) || "{}".equals(notificationExtras)) {
            jPushBean = new JPushBean();
        } else {
            Gson gson = new Gson();
            jPushBean = gson.fromJson(notificationExtras, JPushBean.class);
        }
        Intent intent = new Intent();
        if ("1".equals(jPushBean.getMType())) {//值为公告ID
            // The bean is appended to a list shared across the app before the intent is returned;
            // this branch alone takes the package from PolyApplication.mContext instead of the
            // passed context.
            StaticBean.HomePushbeanList.add(jPushBean);
            intent = Intent.makeRestartActivityTask(new ComponentName(PolyApplication.mContext, Home_Info_Show.class));
        } else if ("2".equals(jPushBean.getMType())) {//问卷调查ID
            StaticBean.QuestionPushbeanList.add(jPushBean);
            intent = Intent.makeRestartActivityTask(new ComponentName(context, QuestionnaireActivityFromPush.class));
        } else if ("3".equals(jPushBean.getMType())) {//快递提醒ID
            intent = Intent.makeRestartActivityTask(new ComponentName(context, DeliverListActivity.class));
        } else if ("4".equals(jPushBean.getMType())) {//管家沟通
            intent = Intent.makeRestartActivityTask(new ComponentName(context, LoadGT.class));
        } else if ("5".equals(jPushBean.getMType())) {//服务申请单
            intent = Intent.makeRestartActivityTask(new ComponentName(context, Apply_Complaint.class));
        } else {//打开APP首页
            // getIsCommonVersion, called with true as its second argument, picks between the
            // common and the standard TabMainActivity, two classes that share one simple name.
            if (SharedUtil.getIsCommonVersion(context, true)) {
                intent = Intent.makeRestartActivityTask(new ComponentName(context, TabMainActivity.class));
            } else {
                intent = Intent.makeRestartActivityTask(new ComponentName(context, com.mitevia.jzsq.framework.standard.TabMainActivity.class));
            }
        }

        return intent;
    }

    /**
     * Disables the keyguard through a KeyguardLock and lights the screen: acquiring a wake lock
     * with ACQUIRE_CAUSES_WAKEUP turns the display on at that moment, and the lock is released
     * right away rather than held. The KeyguardLock stays local, so nothing here re-enables the
     * keyguard later.
     */
    private void wakeUpAndUnlock(Context context) {
        //屏锁管理器
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock kl = km.newKeyguardLock("unLock");
        //解锁
        kl.disableKeyguard();
        //获取电源管理器对象
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP |
                PowerManager.SCREEN_DIM_WAKE_LOCK, "bright");
        //点亮屏幕
        wl.acquire();
        //释放
        wl.release();
    }
}
