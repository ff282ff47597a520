/*
 * Base for the home tab screens: onCreate hides the title bar, sets the shared banner layout and
 * calls the subclass's initData. getUrlData fetches banner pictures on a worker thread and fills
 * the pager back on the UI thread. startToLocate runs a one-shot location fix and sends the
 * coordinates to the GetCommunitiesByPosition service; the main-thread handler then offers to
 * switch to the found community, which saves it and calls initData again, or to open the manual
 * chooser.
 */
package com.mitevia.jzsq.framework.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.lanvezo.activity.R;
import com.lanvezo.view.ImageViewFactory;
import com.mitevia.jzsq.adapter.MyPagerAdapter;
import com.mitevia.jzsq.util.InformUtil;
import com.mitevia.polypass.activity.CommunityChangeActivity;
import com.mitevia.polypass.bean.IdNameBean;
import com.mitevia.polypass.bean.StaticBean;
import com.mitevia.polypass.util.CommonUtils;
import com.mitevia.polypass.util.CustomProgressDialog;
import com.mitevia.polypass.util.IConstant;
import com.mitevia.polypass.util.ToastUtil;
import com.mitevia.polypass.webservice.WebServiceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 类名称：BaseTabActivity
 *
 * 功能说明：首页各标签界面的父类：不显示标题栏，布局为轮播图和通知公告，创建时调用子类的initData()；
 * getUrlData按类型取轮播图（GetNewsPicsByTypeID），startToLocate定位并提示切换到定位到的小区
 *
 */
public abstract class BaseTabActivity extends Activity {
	private static final String nameSpace = "http://tempuri.org/";
	/** 通知公告 */
	protected InformUtil informUtil;
	private ViewPager vpBanner;
	private LocationClient mLocationClient;
	private CustomProgressDialog progressDialog;
	private String communityInfo;

	/** 界面名称 */
	protected abstract String getActivityName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must precede setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jz_tab_activity);
		vpBanner = (ViewPager) findViewById(R.id.vpBanner);
		initData();
	}

	/** 加载界面数据（创建时和切换小区后） */
	protected abstract void initData();

	/** 在子线程中取typeId类型的轮播图，取到后显示（没有图片时显示一张默认图片） */
	protected void getUrlData(final Activity activity, int typeId) {
		// A missing user id is sent as 0.
		int userId = 0;
		if (!TextUtils.isEmpty(StaticBean.USERID)) {
			userId = Integer.valueOf(StaticBean.USERID);
		}
		final JSONObject param = new JSONObject();
		try {
			param.put("userid", userId);
			param.put("communityID", CommonUtils.getDefaultCommunity(activity).getId());
			param.put("TypeID", typeId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject reply = new JSONObject(WebServiceUtil.CallWebService(StaticBean.URL, nameSpace,
							"GetNewsPicsByTypeID", param.toString()));
					// Only an IsSuccess of the string true fills the banner; any other reply, and
					// any exception, leaves the pager as it was, with the exception only logged.
					if ("true".equals(reply.optString("IsSuccess"))) {
						final JSONArray list = reply.getJSONArray("List");
						// Views are built and set on the UI thread, since the pager belongs to it.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								List<View> views = new ArrayList<View>();
								for (int i = 0; i < list.length(); i++) {
									// Each entry becomes one page from its PicUrl; an empty reply
									// list still yields one page showing the default logo.
									views.add(ImageViewFactory.getImageView(activity, list.optJSONObject(i).optString("PicUrl")));
								}
								if (views.isEmpty()) {
									views.add(ImageViewFactory.getImageView(activity, null));
								}
								vpBanner.setAdapter(new MyPagerAdapter(views));
							}
						});
					}
				} catch (Exception e) {
					Log.e(getActivityName(), "getUrlData: " + e);
				}
			}
		}).start();
	}

	/**
	 * 开始定位，定位到位置后查询所在小区（GetCommunitiesByPosition），提示切换到该小区；
	 * 没有开启定位服务时提示开启
	 * 
	 * @param isShowProgress 定位时是否显示“正在定位...”
	 */
	protected void startToLocate(boolean isShowProgress) {
		// The client and its listener are created once and reused, so repeated calls do not
		// register the listener twice.
		if (mLocationClient == null) {
			mLocationClient = new LocationClient(getApplicationContext());
			mLocationClient.registerLocationListener(new BDLocationListener() {
				@Override
				public void onReceiveLocation(BDLocation location) {
					// Stopping on the first report makes each start yield a single fix.
					mLocationClient.stop();
					stopProgressDialog();
					// TypeCriteriaException is treated as location access being off, and only a
					// prompt to enable it is shown.
					if (location.getLocType() == BDLocation.TypeCriteriaException) {
						CommonUtils.showConfirmInfoNoticeDialog(BaseTabActivity.this, "您未开启定位服务，开启后可以快速为您定位小区，可在设置中开启定位权限");
						CommonUtils.tvConfirm.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								CommonUtils.dismissInfoNoticeDialog();
							}
						});
					} else {
						getLocationCommunityInfo(location.getLongitude(), location.getLatitude());
					}
				}
			});
		}
		if (isShowProgress) {
			progressDialog = CustomProgressDialog.createDialog(this, 0);
			progressDialog.setMessage("正在定位...");
			progressDialog.show();
		}
		mLocationClient.start();
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/** 查询经纬度所在的小区 */
	private void getLocationCommunityInfo(double longitude, double latitude) {
		final JSONObject param = new JSONObject();
		try {
			param.put("UserId", TextUtils.isEmpty(StaticBean.USERID) ? 0 : Integer.parseInt(StaticBean.USERID));
			param.put("lgn", longitude);
			param.put("lat", latitude);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The result is delivered to handler, which this activity created on the main
				// thread.
				WebServiceUtil.getServiceResponse(nameSpace, "GetCommunitiesByPosition", param.toString(), IConstant.Web_Request_Info, handler);
			}
		}).start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case IConstant.Msg_Request_Info_Success: // 查到定位的小区
				// The raw reply is kept in communityInfo so the manual chooser can receive it
				// unchanged; unparseable JSON ends handling with no dialog.
				communityInfo = msg.obj + "";
				JSONObject community = null;
				try {
					community = new JSONObject(communityInfo);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				final IdNameBean bean = new IdNameBean();
				bean.setId(community.optInt("LocationCommunityID"));
				bean.setName(community.optString("LocationCommunityName"));
				// An empty LocationCommunityName means no community matched, and the dialog offers
				// manual choice instead.
				if (!TextUtils.isEmpty(bean.getName())) {
					CommonUtils.showInfoNoticeDialog(BaseTabActivity.this, "为您定位到小区：" + bean.getName() + "，\n是否切换到该小区？", "切换");
				} else {
					CommonUtils.showInfoNoticeDialog(BaseTabActivity.this, "快速定位小区失败，您可前往手动选择当前小区", "前往");
				}
				// The confirm listener is attached after the dialog is shown, on the shared
				// CommonUtils.tvConfirm, and checks the same bean to choose between saving the
				// community and reloading through initData, or opening CommunityChangeActivity.
				CommonUtils.tvConfirm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CommonUtils.dismissInfoNoticeDialog();
						if (!TextUtils.isEmpty(bean.getName())) {
							CommonUtils.setDefaultCommunityInfo(BaseTabActivity.this, bean);
							initData();
						} else {
							Intent intent = new Intent(BaseTabActivity.this, CommunityChangeActivity.class);
							intent.putExtra("communityInfo", communityInfo);
							startActivity(intent);
						}
					}
				});
				break;
			case IConstant.Msg_Server_Error:
				// Server errors show the message text as a toast.
				ToastUtil.toastShort(BaseTabActivity.this, msg.obj + "");
				break;
			}
		}
	};
}
