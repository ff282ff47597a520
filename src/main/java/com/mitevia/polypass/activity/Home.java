/*
 * Shows a paged, pull-to-refresh list of news items for one category, chosen by the "type" extra.
 * getDatas builds the JSON request for the current page, and getValue calls the web service on a
 * worker thread. A successful reply goes to getUrl, which parses it on another thread and posts
 * the rows to the static handle on the main thread. Message 21 appends them to listshows, which
 * both the adapter and item clicks read. A header pull sends 7, which resets to page 0, and a
 * footer pull sends 8, which fetches the next page. Worker threads also write the shared fields
 * response and result.
 */
package com.mitevia.polypass.activity;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mitevia.polypass.R;
import com.mitevia.polypass.adapter.HomeAdapter;
import com.mitevia.polypass.bean.HomeBean;
import com.mitevia.polypass.bean.StaticBean;
import com.mitevia.polypass.update.UpdateManager;
import com.mitevia.polypass.util.ApplicationManager;
import com.mitevia.polypass.util.CommonUtils;
import com.mitevia.polypass.util.CustomProgressDialog;
import com.mitevia.polypass.util.HomeUtils;
import com.mitevia.polypass.util.ToastUtil;
import com.mitevia.polypass.webservice.WebServiceUtil;
import com.lanvezo.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页资讯列表（通知公告、新闻热点、社区活动）
 * 
 * 
 */
public class Home extends Activity implements View.OnClickListener {
	private PullToRefreshView pullToRefreshView;
	/**
	 * Each type code is sent to the service as typeName and is also matched in findViews to pick
	 * the title; a type that matches none of them leaves the layout's own title text.
	 */
	public static final String TONGZHI_GONGGAO = "bl_tzgg";
	public static final String SHEQU_HUODONG = "bl_sqhd";
	public static final String XINWEN_REDIAN = "bl_xwrd";


	private static final String TAG = "Home";
	private Intent intent;
	private String nameSpace, methodName;
	private TextView txtname, txttop1, txtright;
	private ImageButton btnback;
	private ListView mListview;

	private String type;
    private HomeAdapter adapter;
	private MyHandler handler = new MyHandler();
	private List<HomeBean> listshows = new ArrayList<HomeBean>();
	/**
	 * Both fields are written by worker threads; result keeps the service's ErrorMessage, which
	 * message 2 then shows as a toast.
	 */
	private String response = null, result = null;
	/**
	 * Pages count from 0: message 7 resets page and message 8 advances it before a fetch, and
	 * message 21 reads it to tell a first page from an appended one.
	 */
	private int page;
	private HomeBean home;
	/**
	 * Codes 20 and 21 sit apart from the codes 0 to 8 that handle also receives, so the switch
	 * keeps them separate.
	 */
	private static final int Msg_No_More_Data = 20;
	private static final int Msg_Refresh_Page_Show = 21;
	private CustomProgressDialog progressDialog;


	private UpdateManager mUpdateManager;
	private NotificationManager nm;

	public static boolean up = false;
	private EditText edtmail, edtpwd;
	private CheckBox cboremacc;
	/**
	 * handle is static and is replaced on each onCreate, so worker threads post to whichever Home
	 * was created most recently.
	 */
	public static Handler handle;
	private List<String> list, urllist;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home);

        // getIntents must run before findViews, which reads type to choose the title.
        getIntents();

		findViews();
		handle = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					Toast.makeText(Home.this, "账号和密码不能为空！", Toast.LENGTH_SHORT)
							.show();
					break;
				case 2:
					Toast.makeText(Home.this, result + "", Toast.LENGTH_SHORT)
							.show();
					stopProgressDialog();
					break;
				case 3:
					startProgressDialog();
					break;
				case 5:

					finish();
					break;
				case 7:
					// Clearing the rows and setting page to 0 makes the next message 21 build a
					// fresh adapter instead of appending.
					listshows.clear();
					page = 0;
					getDatas();
					break;
				case 6:
					Toast.makeText(Home.this, "暂时没有数据", Toast.LENGTH_SHORT).show();
					stopProgressDialog();
					break;
				case 8:
					page++;
					getDatas();
					break;
				case Msg_No_More_Data:// 数据全部加载完毕
					stopProgressDialog();
					ToastUtil.toastShort(Home.this, "所有数据已加载完毕");
					pullToRefreshView.onFooterRefreshComplete();
					break;
				case Msg_Refresh_Page_Show:// 刷新界面
					stopProgressDialog();
					// Example: page 0 with 10 rows builds the adapter over listshows and ends the
					// header spinner; page 1 with 10 more rows grows listshows to 20, and
					// notifying the existing adapter shows them and ends the footer spinner.
					listshows.addAll((List<HomeBean>) msg.obj);
					if (page == 0) {
						adapter = new HomeAdapter(Home.this, listshows);
						mListview.setAdapter(adapter);
						pullToRefreshView.onHeaderRefreshComplete();
					} else {
						adapter.notifyDataSetChanged();
						pullToRefreshView.onFooterRefreshComplete();
					}
					break;
				}
			}
		};

		getDatas();
		ApplicationManager.pushActivity(Home.this);
	}

	private void getIntents() {
		// The type extra is required, since findViews calls equals on it and a missing extra
		// throws there.
		type = getIntent().getStringExtra("type");
		Log.e(TAG, "name=" + StaticBean.USERNAME + ",phone="
				+ StaticBean.USERPHONE);
	}

	private void notification() {
		// Posts notification id 1, which replaces any earlier one with that id; FLAG_AUTO_CANCEL
		// removes it once tapped, and the tap opens Home_Info_Show.
		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification n = new Notification();
		n.icon = R.drawable.ic_launcher;
		n.flags = Notification.FLAG_AUTO_CANCEL;
		n.tickerText = "极致社区通公告";
		n.when = System.currentTimeMillis();

		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Intent intent = new Intent(this, Home_Info_Show.class);
		PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, 0);

		n.setLatestEventInfo(this, "极致社区通", "shequton", pIntent);
		nm.notify(1, n);
	}

	public void findViews() {
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.pulltoreferesh);
		mListview = (ListView) findViewById(R.id.zixun_listview);
		mListview.setOnItemClickListener(new ClickItem());

		intent = new Intent();
		txtname = (TextView) findViewById(R.id.txtname);

		btnback = (ImageButton) findViewById(R.id.top_img_back);
		btnback.setImageResource(R.drawable.d_topback);

		btnback.setVisibility(View.VISIBLE);
		btnback.setBackgroundResource(R.drawable.btn_back_bg);

		if (type.equals(TONGZHI_GONGGAO)) {
			txtname.setText("通知公告");
		}
		if (type.equals(XINWEN_REDIAN)) {
			txtname.setText("新闻热点");
		}
		if (type.equals(SHEQU_HUODONG)) {
			txtname.setText("社区活动");
		}

		txttop1 = (TextView) findViewById(R.id.top_1);
		 btnback.setOnClickListener(this);
		 
		 try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			String packageNames = info.packageName;
			Log.i("packagename", packageNames);
			
		} catch (PackageManager.NameNotFoundException e) {
			
			e.printStackTrace();
		}

		pullToRefreshView
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						// Both gestures go through handle instead of calling getDatas, so page is
						// reset or advanced on the main thread in message order.
						handle.sendEmptyMessage(7);
					}
				});
		pullToRefreshView
				.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						handle.sendEmptyMessage(8);
					}
				});
	}

	public void getDatas() {
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.toastShort(this, "没有连接网络");
		} else {
			nameSpace = "http://tempuri.org/";
			methodName = "GetNewsList";
			
			// Without a stored user id the request sends 0; a stored id must be a decimal integer,
			// or Integer.valueOf throws here.
			int userid = 0;
			if (!TextUtils.isEmpty(StaticBean.USERID)) {
				userid = Integer.valueOf(StaticBean.USERID);
			}

			JSONObject param = new JSONObject();
			try {
				param.put("UserID", userid);
				param.put("typeName", type);
				param.put("pageNumber", page);
				param.put("communityID", CommonUtils.getDefaultCommunity(Home.this).getId());
			} catch (JSONException e) {
				// A failed put is only printed, so the request still goes out with the keys added
				// before it.
				e.printStackTrace();
			}
			String se = param.toString();
			Log.e(TAG, "se=" + se);

			// num 2 sends a successful reply to the news-list branch of getUrl; getUrlData passes
			// 1 for the picture branch.
			getValue(StaticBean.URL, nameSpace, methodName, se, 2);
		}
	}

	public void getUrlData() {
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.toastShort(this, "没有连接网络");
		} else {
			nameSpace = "http://tempuri.org/";
			methodName = "GetNewsPics";
			String userid = StaticBean.USERID;

			JSONObject param = new JSONObject();
			try {
				param.put("userid", userid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String se = param.toString();
			System.out.println(se + "-----------------------------");
			getValue(StaticBean.URL, nameSpace, methodName, se, 1);
		}
	}

	/**
	 * Makes the web service call off the main thread. A reply whose IsSuccess is "true" goes to
	 * getUrl. Otherwise ErrorMessage is kept in result and message 2 shows it. A failed call or a
	 * reply that is not JSON goes to handler, which says 加载失败 and ends the dialog and the refresh.
	 */
	public void getValue(final String url, final String namespace,
			final String method, final String params, final int num) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Message 3 on handle shows the progress dialog, while message 3 on handler goes
				// to MyHandler, which reacts to any message whatever its code.
				handle.sendEmptyMessage(3);

				try {
					response = WebServiceUtil.CallWebService(url, namespace,
							method, params);
					if (response != null) {
						Log.e(TAG, "valcity=" + response);
						try {
							JSONObject item = new JSONObject(response);
							String suc = item.optString("IsSuccess");
							result = item.optString("ErrorMessage");
							// optString turns a JSON boolean true into "true" as well, so either
							// form passes; a missing key yields an empty string and goes to the
							// error branch.
							if (suc.equals("true")) {
								getUrl(response, num);
							} else {
								handle.sendEmptyMessage(2);
							}
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(3);
						}
					} else {
						handler.sendEmptyMessage(3);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(3);
				}
			}
		}).start();
	}

	public void getUrl(final String response, final int num) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				switch (num) {
				case 1:
					if (response != null) {
						try {
							JSONArray jsonArray = new JSONObject(response)
									.getJSONArray("List");
							list = new ArrayList<String>();
							urllist = new ArrayList<String>();
							for (int i = 0; i < jsonArray.length(); i++) {
								final JSONObject item = jsonArray
										.getJSONObject(i);
								// PicUrl and LinkUrl are added in step, so index i in list pairs
								// with index i in urllist.
								list.add(item.optString("PicUrl"));
								urllist.add(item.optString("LinkUrl"));
							}
							if (list.size() > 0) {
								handle.sendEmptyMessage(4);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					break;
				case 2:
					try {
						List<HomeBean> lists = HomeUtils.getNewsList(response);
						if (lists != null && lists.size() > 0) {
							// The rows join listshows on the main thread (message 21), where the adapter reads it.
							handle.obtainMessage(Msg_Refresh_Page_Show, lists).sendToTarget();
						} else {
							// 如果已经加载了部分数据
							if (page != 0) {
								handle.sendEmptyMessage(Msg_No_More_Data);
							}
						}
						// Example: page 0 with zero rows sends no message 20, and with listshows
						// empty it sends 6 ("暂时没有数据"); page 2 with zero rows after earlier rows
						// sends only 20.
						if (listshows.size() == 0 && lists.size() == 0) {
							handle.sendEmptyMessage(6);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(3);
					}

					break;
				}

			}
		}).start();
	}

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// MyHandler ignores msg.what and looks only for a serializable "list" in the message
			// data, which empty messages do not carry; a list it finds is shown directly, not
			// through listshows.
			Bundle b = new Bundle();
			List<HomeBean> list = (List<HomeBean>) msg.getData()
					.getSerializable("list");
			if (list != null && list.size() > 0) {
				adapter = new HomeAdapter(Home.this, list);
				mListview.setAdapter(adapter);
			} else {
				Toast.makeText(Home.this, "加载失败！", 3000).show();
			}
			onDestroy();
			pullToRefreshView.onHeaderRefreshComplete();
			pullToRefreshView.onFooterRefreshComplete();
		}
	}

    class ClickItem implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The single intent field is reused for every click; setFlags replaces its flags each
            // time, and the HomeBean extra is overwritten.
            intent.setClass(Home.this, Home_Info_Show.class);
            // position indexes listshows, the same list the adapter was built on.
            intent.putExtra("HomeBean", listshows.get(position));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

	@Override
	protected void onDestroy() {
		// Dismissing the dialog before super keeps it from staying attached to the window of a
		// destroyed activity.
		stopProgressDialog();
		super.onDestroy();
	}

	private void startProgressDialog() {
		// The dialog is created lazily; because stopProgressDialog drops the instance, each start
		// after a stop builds a new one, while repeated starts without a stop re-show the same
		// one.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this, 0);
			progressDialog.setMessage("加载中...");
		}
		progressDialog.show();
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	public void onClick(View v) {
		// The top back button is the only view registered with this listener, and it closes the
		// screen.
		switch (v.getId()) {
		case R.id.top_img_back:
			finish();
			break;
		default:
			break;
		}
	}
}
