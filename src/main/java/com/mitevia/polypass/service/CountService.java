/*
 * Runs in the background, fetching news items for the remembered user from a web service and
 * posting one notification per item. onCreate resolves the user id from preferences, fetches once,
 * then starts a thread that fetches again every five minutes until onDestroy sets threadDisable.
 * Each fetch sends the last received news time from the "enddate" preferences through getValue,
 * which calls the service on its own thread, saves the returned time and passes the response to
 * msgData for parsing and notifyMe.
 */
package com.mitevia.polypass.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.mitevia.polypass.R;
import com.mitevia.polypass.activity.ServiceInfo;
import com.mitevia.polypass.bean.HomeBean;
import com.mitevia.polypass.bean.StaticBean;
import com.mitevia.polypass.util.DateUtil;
import com.mitevia.polypass.util.HomeUtil;
import com.mitevia.polypass.webservice.WebServiceUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CountService extends Service {
	/**
	 * Set only by onDestroy; the loop checks it before each wait, so one more request may still go
	 * out after onDestroy.
	 */
	boolean threadDisable;
	int count;

	public static List<HomeBean> listshow;
	public static String USERID = "";

	public String userid = "";

	public SharedPreferences pre, pres;

	private String enddate = "";// 上次的时间

	private static SimpleDateFormat format = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	private String response = null, result = null;
	private String nameSpace;// 接口的namespace
	private String methodName;// 接口方法名

	/**
	 * Notification ids in notifyMe are list indexes starting at 0, so the handler cancels only
	 * when num is below 100; the default of 100 means nothing is cancelled until other code lowers
	 * it.
	 */
	public static int num = 100;// 待取消的通知编号，小于100时生效

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	// 向外面提供的类
	class ServiceBinder extends Binder {
		public CountService getService() {
			return CountService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		pre = CountService.this.getSharedPreferences("userids",
				Context.MODE_PRIVATE);
		pres = CountService.this.getSharedPreferences("enddate",
				Context.MODE_PRIVATE);

		// A user id placed in the static USERID before the service starts is saved first, so the
		// lookup below picks it up.
		if (!USERID.equals("")) {
			pre.edit().putBoolean("isrmb", true).putString("userid", USERID)
					.commit();
		}

		if (pre.getBoolean("isrmb", false)) {
			userid = pre.getString("userid", null);
		} else {
			userid = "";
		}

		// one is an instance field initialized to 0 before onCreate runs, so the immediate fetch
		// happens once per service instance.
		if (one == 0) {
			getMsg();
			one++;
		}

		// 开启一个线程 用于每隔5分钟向服务端请求一次消息信息
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (!threadDisable) {
					try {
						// Sleeps 300000 ms, or five minutes, before each fetch; an interrupt is
						// ignored and just makes that fetch come early.
						Thread.sleep(300000);
					} catch (InterruptedException e) {

					}
					getMsg();
				}

			}
		}).start();

		// Created in onCreate, so handler is null until the service has started; a message with
		// what 1 cancels the notification whose id is in num.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case 1:
					if (num < 100) {
						getCancel(num);// 取消
					}
					break;
				}
			}
		};

	}

	int one = 0;

	@Override
	public void onDestroy() {
		super.onDestroy();
		threadDisable = true;
	}

	public int getCount() {
		return count;
	}

	private void notifyMe() {
		Notification notification = null;
		int mNotificationId;

		NotificationManager mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification(R.drawable.logoss, "订阅社区资讯",
				System.currentTimeMillis());

		System.out
				.println(listshow.size()
						+ "///////////////////////////////////////////////////////////////");
		for (int i = 0; i < listshow.size(); i++) {
			System.out.println(listshow.get(i).getHtitle() + "/////" + i
					+ "/////////////////////////////////////////////////");
			Intent intents = new Intent();
			intents.setClass(CountService.this, ServiceInfo.class);
			intents.putExtra("i", i);
			intents.putExtra("title", listshow.get(i).getHtitle());
			intents.putExtra("date", listshow.get(i).getHdate());
			intents.putExtra("img", listshow.get(i).getHimg());
			intents.putExtra("info", listshow.get(i).getHinfo());

			// Request code i gives each item its own PendingIntent; with one shared code,
			// FLAG_UPDATE_CURRENT would overwrite the extras and every notification would open the
			// last item.
			PendingIntent pendingIntent = PendingIntent.getActivity(
					CountService.this, i, intents, PendingIntent.FLAG_UPDATE_CURRENT);

			notification.setLatestEventInfo(CountService.this, listshow.get(i)
					.getHtitle(), listshow.get(i).getBriefbontent(), pendingIntent);
			// Ids repeat across fetches, so item 0 of a new batch replaces the notification shown
			// for item 0 of the previous batch.
			mNotificationId = i;
			mNotificationManager.notify(mNotificationId, notification);

		}
	}

	/**
	 * 用于取消通知
	 */
	public static Handler handler;

	/**
	 * 用于移除对应id的消息，传值为想要移除的消息下标
	 * 
	 * @param num
	 */
	public void getCancel(int num) {
		NotificationManager mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		mNotificationManager.cancel(num);
	}

	/***
	 * 获取资讯列表
	 */
	public void getMsg() {

		Date d = new Date();
		System.out.println(format.format(d) + "");

		if (pres.getBoolean("isrmb", false)) {
			enddate = pres.getString("enddate", null);
		} else {
			enddate = format.format(d) + "";
		}

		if (!userid.equals("") && userid != null) {
			if (enddate.equals("")) {
				nameSpace = "http://tempuri.org/";
				methodName = "GetNewsAnnList";
				JSONObject param = new JSONObject();

				try {
					param.put("userid", userid);
					param.put("LastNewsTime", format.format(new Date()) + "");
				} catch (JSONException e) {

					e.printStackTrace();
				}
				System.out.println("现在时间：" + format.format(new Date()));

				getValue(StaticBean.URL, nameSpace, methodName, param.toString(), 3);
			} else {
				// A stored value with "(" or "+" after its first character is converted through
				// DateUtil.getMillis into yyyy-MM-dd HH:mm:ss; any other stored value is dropped
				// and replaced by the current time.
				if (enddate.indexOf("(") > 0 || enddate.indexOf("+") > 0) {// 不排除出现异常的情况！
					long millis = DateUtil.getMillis(enddate);

					Date d1 = new Date();
					d1.setTime(millis);
					SimpleDateFormat DF = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					enddate = DF.format(d1) + "";

					System.out.println("上次接收时间：" + enddate);

				} else {
					enddate = format.format(new Date()) + "";
				}

				nameSpace = "http://tempuri.org/";
				methodName = "GetNewsAnnList";
				JSONObject param = new JSONObject();

				try {
					param.put("userid", userid);
					param.put("LastNewsTime", enddate);
				} catch (JSONException e) {

					e.printStackTrace();
				}
				getValue(StaticBean.URL, nameSpace, methodName, param.toString(), 3);
			}
		}

	}

	/**
	 * The num parameter shadows the static field; getMsg passes 3, which satisfies the num > 2
	 * check below.
	 */
	public void getValue(final String url, final String namespace,
			final String method, final String params, final int num) {

		new Thread(new Runnable() {

			@Override
			public void run() {

				try {

					response = WebServiceUtil.CallWebService(url, namespace,
							method, params);
					if (response != null) {

						try {
							JSONObject item = new JSONObject(response);

							String suc = item.optString("IsSuccess");

							result = item.optString("ErrorMessage");

							if (suc.equals("true") && num > 2) {
								enddate = item.optString("LastNewsTime");
								// Only a non-empty LastNewsTime is saved, so an empty reply keeps
								// the previous time for the next fetch.
								if (!enddate.equals("")) {
									pres.edit().putBoolean("isrmb", true)
											.putString("enddate", enddate)
											.commit();
								}

								if (pres.getBoolean("isrmb", false)) {
									enddate = pres.getString("enddate", null);
								} else {
									enddate = format.format(new Date()) + "";
								}

								msgData(response);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

				} catch (Exception e) {
					e.printStackTrace();

				}

			}
		}).start();

	}

	public void msgData(String str) {
		// listshow is replaced before parsing, so if HomeUtil.getNewsList throws, the old items
		// are gone and the list stays empty.
		listshow = new ArrayList<HomeBean>();
		listshow.clear();
		try {
			// 首先执行获取
			listshow = HomeUtil.getNewsList(str);
			if (listshow.size() > 0) {
				notifyMe();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
