/*
 * A self-contained Android view that shows the user's current client code and lets them switch to
 * another one. Each server exchange runs a web-service call on a new background thread and posts a
 * Message to the handler field, which is the only code that touches widgets and dialogs. Building
 * the view fetches the current code and owner info; tapping the row fetches the code list and
 * shows a selection dialog, and picking an entry sends the switch request. A "finishbind"
 * broadcast triggers a re-fetch of the current code. Results are shared through StaticBean's
 * static fields and through outgoing broadcasts.
 */
package com.lanvezo.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitevia.polypass.R;
import com.mitevia.polypass.activity.BindClientCode;
import com.mitevia.polypass.adapter.ListviewAdapter;
import com.mitevia.polypass.bean.ClientCodeBean;
import com.mitevia.polypass.bean.HandlerBean;
import com.mitevia.polypass.bean.StaticBean;
import com.mitevia.polypass.util.CommonUtils;
import com.mitevia.polypass.util.CustomProgressDialog;
import com.mitevia.polypass.util.ToastUtil;
import com.mitevia.polypass.webservice.WebServiceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inflates its own layout into itself, so hosts only place this view; the context must be an
 * Activity, because the list dialog casts it to read the screen size.
 */
public class ChangCCodeView extends LinearLayout {
	private ProgressBar progressBar;
	private TextView tv_ccode;
	private TextView textview;
	private Context mContext;
	private RelativeLayout rl_ccode;
	private CustomProgressDialog progressDialog;
	private final String tag = "ChangCCodeView";
	private MyBroadCast1 myBroadCast1;
	private Dialog dialog;
	/**
	 * Public flag; the only write to it in this class sets it to false once a switch succeeds.
	 */
	public boolean isRoomChangeSuccess = false;

	/**
	 * Receiver registered by the constructor for the "finishbind" action.
	 */
	public class MyBroadCast1 extends BroadcastReceiver {
		private MyBroadCast1() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs on the main thread and only starts another background fetch, whose result comes
			// back through handler case 4.
			getcurrentccode();
		}
	}

	public ChangCCodeView(Context context) {
		this(context, null);
	}

	/**
	 * Field initializers, including the handler, run before this body, so the fetches started from
	 * initview already have a handler to post to.
	 */
	public ChangCCodeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initview(attrs);
		IntentFilter filter = new IntentFilter();
		filter.addAction("finishbind");
		myBroadCast1 = new MyBroadCast1();
		// The receiver is registered on the outer context, not on this view, so it outlives the
		// view unless the owner unregisters this same instance, which getMyBroadCast1 returns.
		mContext.registerReceiver(myBroadCast1, filter);
	}

	private void initview(AttributeSet attrs) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.changeclientcode1, this, true);
		tv_ccode = (TextView) view.findViewById(R.id.tv_ccode);
		rl_ccode = (RelativeLayout) view.findViewById(R.id.rl_ccode);
		progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
		textview = (TextView) view.findViewById(R.id.textview);
		// Both calls only start threads; their results arrive later through the handler, in no
		// fixed order.
		getcurrentccode();
		getUserInfo();
		// The whole row is the tap target; the list request sends the current TextView along so
		// the result can be written back into it.
		rl_ccode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getccode(tv_ccode);
			}
		});

	}

	/**
	 * Fetches the displayed client code. With no network it only shows a toast; a failed call or a
	 * reply whose IsSuccess is not "true" sends no message, so the text keeps its old value.
	 */
	private void getcurrentccode() {
		if (!CommonUtils.isNetworkAvailable(mContext)) {
			ToastUtil.toastShort(mContext, "没有连接网络");
			return;
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String nameSpace = "http://tempuri.org/";
					String methodName = "GetUserClientCode";
					JSONObject param = new JSONObject();
					try {
						param.put("userid", StaticBean.USERID);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String response = WebServiceUtil.CallWebService(
							StaticBean.URL, nameSpace, methodName, param.toString());
					Log.e(tag, "valcity=" + response);
					// A reply is only parsed when IsSuccess is exactly the string "true";
					// optString yields "" for a missing key, which fails this test.
					if (response != null) {
						try {
							JSONObject item = new JSONObject(response);
							String suc = item.optString("IsSuccess");
							if (suc.equals("true")) {
								String clientcode = item
										.optString("ClientCodeToShow");
								HandlerBean handlerBean = new HandlerBean();
								handlerBean.setResult(clientcode);
								Message msg = handler.obtainMessage();
								// Case 4 hides the progress bar and shows this code; an empty code
								// also triggers the "receiver_not_bind_client_code" broadcast.
								msg.what = 4;
								msg.obj = handlerBean;
								handler.sendMessage(msg);

							}
						} catch (Exception e) {
							System.out.println(e + "-e----------------------------");
							e.printStackTrace();
						}

					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();

	}

	/**
	 * Shows a blocking progress dialog, then fetches the user's client-code list; handler case 0
	 * builds the selection dialog from it and case 5 closes the progress dialog on failure.
	 */
	private void getccode(final TextView tv_ccode) {
		if (!CommonUtils.isNetworkAvailable(mContext)) {
			ToastUtil.toastShort(mContext, "没有连接网络");
			return;
		}
		startProgressDialog("正在获取客户号列表...");
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String nameSpace = "http://tempuri.org/";
					String methodName = "GetUserClientCodeList";
					JSONObject param = new JSONObject();
					try {
						param.put("userid", StaticBean.USERID);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String response = WebServiceUtil.CallWebService(
							StaticBean.URL, nameSpace, methodName, param.toString());
					Log.e(tag, "valcity=" + response);
					if (response != null) {
						try {
							JSONObject item = new JSONObject(response);
							String suc = item.optString("IsSuccess");
							if (suc.equals("true")) {
								List<ClientCodeBean> lists = new ArrayList<ClientCodeBean>();
								JSONArray jsonArray = item
										.getJSONArray("ClientCodes");
								if (lists.size() > 0) {
									lists.clear();
								}
								// Each element keeps two strings: ClientCode is what a switch
								// sends to the server, ClientCodeWithCommunity is what the list
								// shows.
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jccode = jsonArray
											.optJSONObject(i);
									ClientCodeBean clientCodeBean = new ClientCodeBean();
									clientCodeBean.setClientCode(jccode
											.optString("ClientCode"));
									clientCodeBean.setClientCodeWithCommunity(jccode
											.optString("ClientCodeWithCommunity"));
									lists.add(clientCodeBean);
								}
								HandlerBean handlerBean = new HandlerBean();
								handlerBean.setClientCodeBeans(lists);
								// The TextView rides along in the message so that a later
								// successful switch can update it.
								handlerBean.setTv_ccode(tv_ccode);
								Message msg = handler.obtainMessage();
								msg.what = 0;
								msg.obj = handlerBean;
								handler.sendMessage(msg);
							} else {
								// Parse errors, a missing ClientCodes array and an IsSuccess other
								// than "true" all end in case 5.
								handler.sendEmptyMessage(5);
							}
						} catch (Exception e) {
							System.out.println(e + "-e----------------------------");
							e.printStackTrace();
							handler.sendEmptyMessage(5);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(5);
				}
			}
		}).start();
	}

	/**
	 * Adapter over ClientCodeBean items that shows each item's ClientCodeWithCommunity in a newly
	 * inflated dialogitem row.
	 */
	public class ClientCodeAdapter extends BaseAdapter {

		private Context context;
		private List<ClientCodeBean> list;

		public ClientCodeAdapter(Context context, List<ClientCodeBean> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ClientCodeBean clientCodebean = list.get(position);
			// A new row is inflated on every call and convertView is not reused, so the holder
			// lives only for this call.
			ViewHolder viewHolder = new ViewHolder();
			View view = LayoutInflater.from(context).inflate(
					R.layout.dialogitem, null);
			viewHolder.tv_clientcode = (TextView) view
					.findViewById(R.id.itemText);
			viewHolder.tv_clientcode.setText(clientCodebean.getClientCodeWithCommunity());
			return view;
		}

		private class ViewHolder {
			TextView tv_clientcode;
		}
	}

	// 0:显示客户号列表 1:开始切换 2:切换成功 3:切换失败 4:显示当前客户号 5:获取列表失败
	private Handler handler = new Handler() {

		// Created without an explicit Looper, so it runs on the looper of the thread that built
		// the view, normally the main thread. That is why every widget, dialog and toast change is
		// funneled through here.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				//获取客户号列表
				Object obj = msg.obj;
				if (obj != null) {
					HandlerBean handlerBean = (HandlerBean) obj;
					final TextView tv_ccode = handlerBean.getTv_ccode();
					final List<ClientCodeBean> lists = handlerBean
							.getClientCodeBeans();
					final ArrayList<String> strs = new ArrayList<String>();
					// strs is built from lists in the same order, so a list position maps directly
					// back to lists.get(position).
					if (lists != null && lists.size() > 0) {
						for (int i = 0; i < lists.size(); i++) {
							strs.add(lists.get(i).getClientCodeWithCommunity());
						}
					}
					LayoutInflater inflater = LayoutInflater.from(getContext());
					View view = inflater.inflate(R.layout.formcustomspinner,
							null);
					ListView listview = (ListView) view
							.findViewById(R.id.formcustomspinner_list);
					
					//增添底部“绑定新的”提示入口
					LinearLayout ll_bottom = (LinearLayout) view.findViewById(R.id.ll_bottom);
					ll_bottom.setVisibility(View.VISIBLE);
					TextView tv_bind = (TextView) view.findViewById(R.id.tv_bind);
					//新增取消按钮的监听事件
					TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
					
					
					ListviewAdapter adapters = new ListviewAdapter(mContext,
							strs);
					listview.setAdapter(adapters);
				
					// 总高度
					int listheight = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, strs.size() * 45 + 95,
							mContext.getResources().getDisplayMetrics());
					dialog = new SelectDialog(mContext);
					
					// 右边空隙
					int marginright = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 20, mContext
									.getResources().getDisplayMetrics());
					// 上下空隙 (总共)
					int margintop = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 100, mContext
									.getResources().getDisplayMetrics());
					// 分辨率
					DisplayMetrics metrics = new DisplayMetrics();
					((Activity) mContext).getWindowManager().getDefaultDisplay()
							.getMetrics(metrics);
					// The raw pixel height picks the cap: under 450px it is full height minus
					// 100dp, over 640px it is two thirds of the height, otherwise 400dp. Example:
					// 1920px gives a 1280px cap.
					int fullwidth = metrics.widthPixels;
					int fullheight = metrics.heightPixels;
					int width = fullwidth - marginright;
					int height = fullheight; 
					if (height < 450) {
						height = fullheight - margintop;
					} else if(height>640) {
						height = fullheight * 2/3;
					} else {
						height = (int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, 400, mContext
										.getResources().getDisplayMetrics());
					}

					// The smaller value wins. In the example, 960px is under the 1280px cap, so
					// the dialog is 960px tall; with many codes the cap applies and the list
					// scrolls.
					if (listheight < height) {
						height = listheight;
					}
					LayoutParams params = new LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, height);

					// The dialog is shown before content is added, and the width and height are
					// written into its window attributes afterwards.
					dialog.show();
					dialog.addContentView(view, params);
					Window window = dialog.getWindow();
					WindowManager.LayoutParams wl = window.getAttributes();
					wl.width = width;
					wl.height = height;
					window.setGravity(Gravity.CENTER);
					dialog.setCanceledOnTouchOutside(true);

					//取消按钮的监听
					tv_cancle.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					
					//绑定提示的监听事件
					tv_bind.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							Intent intent = new Intent(mContext,BindClientCode.class);
							// BindClientCode receives param=1. When binding finishes, the
							// "finishbind" receiver refreshes the code shown here.
							intent.putExtra("param", 1);
							//清除掉activity栈顶的activity
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							mContext.startActivity(intent);
						}
					});
					
					
					listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Sends the hidden ClientCode, not the displayed text, for the tapped
							// row.
							changeccode(tv_ccode, lists.get(position)
									.getClientCode());
						}
					});
				}
				// Reached whether or not obj was null, so the list-loading dialog always closes
				// here.
				stopProgressDialog();
				
				break;
			case 1:
				// Closes the selection dialog that case 0 showed; the progress dialog opened next
				// gets the new message, because stopProgressDialog cleared the old one.
				dialog.dismiss();
				startProgressDialog("正在切换..");
				break;
			case 2:
				Object obj1 = msg.obj;
				if (obj1 != null) {
					HandlerBean handlerbean = (HandlerBean) obj1;
					// The text comes from the server's ClientCodeToShow in the switch reply, not
					// from the row the user tapped.
					TextView tv_ccode = handlerbean.getTv_ccode();
					String clientcode = handlerbean.getResult();
					tv_ccode.setText(clientcode);
					//刷新当前“我”信息
					StaticBean.ClientCode = clientcode;
					// Sets the shared static code first, then re-fetches owner info, which updates
					// StaticBean and sends "finishchange".
					getUserInfo();
				}
				progressBar.setVisibility(View.GONE);
				isRoomChangeSuccess = false;
				//发送广播，改变滚动广告图
				mContext.sendBroadcast(new Intent("change_ad_picture"));
				stopProgressDialog();
				Toast.makeText(mContext, "切换成功", 3000).show();
			
				break;
			case 3:
				stopProgressDialog();
				Toast.makeText(mContext, "切换失败", 3000).show();
				break;
			case 4:
				Object obj2 = msg.obj;
				if (obj2 != null) {
					progressBar.setVisibility(View.GONE);
					String clientcode = ((HandlerBean) obj2).getResult();
					if (TextUtils.isEmpty(clientcode)) {
						mContext.sendBroadcast(new Intent("receiver_not_bind_client_code"));
					}
					tv_ccode.setText(clientcode);
				}
				break;
			case 5:
				
				// Only closes the progress dialog; no failure message is shown for a failed list
				// fetch.
				stopProgressDialog();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The message is only applied when a new dialog is created; if one already exists it is
	 * reshown with its old text.
	 */
	private void startProgressDialog(String message) {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(mContext,0);
			progressDialog.setMessage(message);
		}

		progressDialog.show();
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the reference makes the next startProgressDialog create a fresh dialog with
			// its own message.
			progressDialog = null;
		}
	}

	/**
	 * Switches the server-side default client code. Message 1 is queued before the thread starts,
	 * so the selection dialog closes and the progress dialog appears while the call runs.
	 */
	private void changeccode(final TextView tv_ccode, final String clientcode) {
		handler.sendEmptyMessage(1);
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String nameSpace = "http://tempuri.org/";
					String methodName = "SetDefaultClientCode";
					JSONObject param = new JSONObject();
					try {
						// This request uses the keys "UserId" and "ClientCode"; the other calls
						// send "userid".
						param.put("UserId", StaticBean.USERID);
						param.put("ClientCode", clientcode);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					System.out.println(param.toString()+"------------------------------");
					String response = WebServiceUtil.CallWebService(
							StaticBean.URL, nameSpace, methodName, param.toString());
					Log.i("cyx", response);
					if (response != null) {
						try {
							JSONObject item = new JSONObject(response);
							String suc = item.optString("IsSuccess");
							// This local clientcode shadows the parameter and holds the server's
							// display value, which case 2 puts on screen.
							String clientcode = item
									.optString("ClientCodeToShow");
							if (suc.equals("true")) {
								HandlerBean handlerBean = new HandlerBean();
								handlerBean.setTv_ccode(tv_ccode);
								handlerBean.setResult(clientcode);
								Message msg = handler.obtainMessage();
								msg.what = 2;
								msg.obj = handlerBean;
								handler.sendMessage(msg);
							} else {
								// A non-"true" IsSuccess, a parse error or any thrown exception
								// ends in case 3: close the progress dialog and show a failure
								// toast.
								handler.sendEmptyMessage(3);
							}
						} catch (Exception e) {
							System.out.println(e + "-e----------------------------");
							e.printStackTrace();
							handler.sendEmptyMessage(3);
						}

					}

				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(3);
				}

			}
		}).start();
	}

	/**
	 * Loads owner info into StaticBean.NAME, PHONE and TITLE and then announces "finishchange". It
	 * is called at construction and after every successful switch; failures change nothing and
	 * send no broadcast.
	 */
	private void getUserInfo() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String nameSpace = "http://tempuri.org/";
					String methodName = "GetOwnerInfo";
					JSONObject param = new JSONObject();
					try {
						param.put("userid", StaticBean.USERID);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					System.out.println(param.toString()+"------------------------------");
					String response = WebServiceUtil.CallWebService(
							StaticBean.URL, nameSpace, methodName, param.toString());
					Log.i("cyx", response);
					if (response != null) {
						try {
							JSONObject item = new JSONObject(response);
							String suc = item.optString("IsSuccess");
							if (suc.equals("true")) {
								JSONObject jsonObject = new JSONObject(response);
								StaticBean.NAME = jsonObject
										.optString("FullName");
								StaticBean.PHONE = jsonObject
										.optString("PhoneNumber");
								StaticBean.TITLE = jsonObject
										.optString("CommunityName");
								final Intent intent = new Intent();
								intent.setAction("finishchange");
								// sent from the main thread, after the host's onCreate has registered its receiver
								handler.post(new Runnable() {
									// Posting to the handler moves the broadcast to the handler's
									// thread, after any messages already queued there.
									public void run() {
										mContext.sendBroadcast(intent);
									}
								});
							}
						} catch (Exception e) {
							System.out.println(e + "-e----------------------------");
							e.printStackTrace();
						}

					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	/**
	 * Replacing this TextView changes where case 4 writes the current code; the list and switch
	 * flows use whichever TextView the row click passed in.
	 */
	public TextView getTv_ccode() {
		return tv_ccode;
	}

	public void setTv_ccode(TextView tv_ccode) {
		this.tv_ccode = tv_ccode;
	}

	/**
	 * Returns the same receiver instance that the constructor registered, which unregisterReceiver
	 * needs.
	 */
	public MyBroadCast1 getMyBroadCast1() {
		return myBroadCast1;
	}

	public void setMyBroadCast1(MyBroadCast1 myBroadCast1) {
		this.myBroadCast1 = myBroadCast1;
	}

}
