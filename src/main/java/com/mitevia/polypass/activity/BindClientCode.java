/*
 * Binds a client code to the logged-in user. A verification code is sent to the entered phone,
 * then the code and phone are checked by the server, which returns the matching client codes, and
 * the chosen code is bound. Every web-service call runs on a new worker thread and reports back by
 * posting numbered messages to the handler built in onCreate, which does the view work on the main
 * thread. One returned code is bound at once, while several are offered in a sized list dialog.
 * After binding, the user's name and phone are refreshed into StaticBean, flags are set, a
 * "finishbind" broadcast goes out and the activity finishes.
 */
package com.mitevia.polypass.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.mitevia.polypass.R;
import com.mitevia.polypass.adapter.ListviewAdapter;
import com.mitevia.polypass.bean.ClientCodeAllBean;
import com.mitevia.polypass.bean.StaticBean;
import com.mitevia.polypass.util.CheckUtil;
import com.mitevia.polypass.util.CustomProgressDialog;
import com.mitevia.polypass.util.ToastUtil;
import com.mitevia.polypass.webservice.WebServiceUtil;
import com.lanvezo.view.SelectDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定手机和客户号的类
 */
public class BindClientCode extends Activity implements OnClickListener,
		OnItemClickListener {
	private static final String Tag = "ClientCode1";
	/**
	 * Created anew by each startCountdown. It is cancelled when the count reaches zero and in
	 * onDestroy.
	 */
	private Timer timer;
	/**
	 * Created in onCreate before getCurrentCode starts. Worker threads and the timer thread post
	 * message codes to it.
	 */
	private Handler handler;
	private TextView txttitle;
	private ImageButton btnback;

	private String nameSpace;
	private String methodName;
	private EditText yanzhengma;
	private EditText phoneNumber;
	private RadioButton send_yanz_ma;
	private String phone;
	/**
	 * Error text written by getValue's worker thread just before it posts 16, and read by case 16
	 * on the main thread.
	 */
	private String values;
	/**
	 * The "param" intent extra, 0 when absent. When it is 1, leaving through the back key or the
	 * back arrow sets StaticBean.BindCcode.
	 */
	private int param;
	private TextView history;
	private List<ClientCodeAllBean> lists;
	private ArrayList<String> strs;
	/**
	 * The client-code selection dialog. Only the cancel button sets this field back to null.
	 */
	private AlertDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bind_phone_number);
		param = getIntent().getIntExtra("param", 0);
		Log.e(Tag, "param=" + param + "");
		// Runs before getCurrentCode's thread has answered, so it logs whatever StaticBean held on
		// entry.
		Log.e(Tag, "clientCode" + StaticBean.ClientCode);
		strs = new ArrayList<String>();
		findview();

		// Built with no Looper argument, so it handles messages on the thread running onCreate,
		// the main thread. Codes 2 and 5 show progress, 4 and 6 hide it, 16 toasts values, 18
		// ticks the countdown, 19 starts it, 20 opens the code dialog, 21 fetches user info and 22
		// completes the bind.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					Toast.makeText(BindClientCode.this, "您输入的客户号长度不规范", Toast.LENGTH_SHORT)
							.show();
					break;
				case 2:
					// The text only takes effect when no progress dialog already exists; see
					// startProgressDialog.
					startProgressDialog("正在提交...");
					break;
				case 4:
					stopProgressDialog();
					break;
				case 5:
					startProgressDialog("正在加载...");
					break;
				case 6:
					stopProgressDialog();
					break;
				case 16:
					Toast.makeText(BindClientCode.this, values + "", Toast.LENGTH_SHORT).show();
					stopProgressDialog();
					break;
				case 17:
					if (param == 1) {
						StaticBean.Change = true;
						Log.i("devtag", param + "");
						StaticBean.BindCcode = true;
						Intent intent = new Intent();
						intent.setAction("finishbind");
						sendBroadcast(intent);
						finish();
					}
					break;
				case 18:
					changeButtonState();
					break;
				case 19:
					startCountdown();
					break;
				case 20:
					for (int i = 0; i < strs.size(); i++) {
						System.out.println("str=" + strs.get(i));
					}
					showDialog();
					break;
				case 21:
					getUserInfo();
					break;
				case 22:
					stopProgressDialog();
					Toast.makeText(BindClientCode.this, "您已成功绑定客户号", Toast.LENGTH_SHORT).show();
					StaticBean.Change = true;
					Log.i("devtag", param + "");
					StaticBean.BindCcode = true;
					Intent intent = new Intent();
					intent.setAction("finishbind");
					// The intent carries only the action, with no extras.
					sendBroadcast(intent);
					finish();
					break;
				case 3:
					Toast.makeText(BindClientCode.this, "客户号没修改", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		};
		// Started last so the handler already exists. The call posts no messages, so nothing on
		// screen waits on it.
		getCurrentCode();
	}

	private void setPhoneInfo() {
		phoneNumber.setText(StaticBean.USERPHONE);
	}

	/**
	 * 获取登录用户的信息
	 */
	private void getUserInfo() {
		// Only an IsSuccess of "true" updates NAME and PHONE. Every outcome posts 22, since the code
		// is bound by then.
		new Thread(new Runnable() {

			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				try {
					// The request is {"userid": USERID} with the id kept as a string, unlike the
					// integer UserId sent by the other requests.
					String nameSpace = "http://tempuri.org/";
					String methodName = "GetOwnerInfo";
					String userid = StaticBean.USERID;
					JSONObject user = new JSONObject();
					try {
						user.put("userid", userid);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					final String json = user.toString();
					System.out.println(json + "------------------------------");
					final String result = WebServiceUtil.CallWebService(
							StaticBean.URL, nameSpace, methodName, json);
					Log.i("devtag", result);
					// A null result skips parsing, but 22 is still posted below, so the bind flow
					// still completes.
					if (result != null) {
						try {
							JSONObject json_result = new JSONObject(result);
							String status = json_result.optString("IsSuccess");
							json_result.optString("ErrorMessage");
							if (status.equals("true")) {
								StaticBean.NAME = json_result
										.optString("FullName");
								StaticBean.PHONE = json_result
										.optString("PhoneNumber");
							}
						} catch (Exception e) {
							System.out.println(e + "-e----------------------------");
							e.printStackTrace();
						}

					}
					handler.sendEmptyMessage(22);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(22);
				}

			}
		}).start();
	}

	/**
	 * Counts down the resend countdown. changeButtonState shows the value before decrementing, so
	 * the first tick shows 60 and the sixtieth shows 1. At that point the count drops to 0, the
	 * timer stops, and the count resets to 60.
	 */
	private int countSecond = 60;

	private void changeButtonState() {
		String str = getString(R.string.remail_time);
		// R.string.remail_time is formatted with the current count before it is decremented.
		String obj = String.format(str, countSecond);
		send_yanz_ma.setText(obj);
		countSecond--;
		send_yanz_ma.setFocusable(true);
		if (countSecond < 1) {
			timer.cancel();
			send_yanz_ma.setChecked(false);
			send_yanz_ma.setClickable(true);
			countSecond = 60;
			send_yanz_ma.setText("发送验证码");
		}
	}

	/**
	 * 获取登录用户的当前客户号
	 */
	@SuppressWarnings("deprecation")
	private void getCurrentCode() {
		// Only an IsSuccess of "true" overwrites StaticBean.ClientCode. A null result, a failure
		// or a parse error leaves it unchanged and posts nothing.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String nameSpace = "http://tempuri.org/";
					String methodName = "GetUserClientCode";
					String userid = StaticBean.USERID;
					JSONObject user = new JSONObject();
					try {
						user.put("userid", userid);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					final String result = WebServiceUtil.CallWebService(
							StaticBean.URL, nameSpace, methodName, user.toString());
					Log.e(Tag, "valcity=" + result);
					if (result != null) {
						try {
							JSONObject json_result = new JSONObject(result);
							String status = json_result.optString("IsSuccess");
							json_result.optString("ErrorMessage");
							if (status.equals("true")) {
								String clientcode = json_result
										.optString("ClientCode");
								StaticBean.ClientCode = clientcode;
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

	private void findview() {
        yanzhengma = (EditText) findViewById(R.id.yanzhengma);
		phoneNumber = (EditText) findViewById(R.id.phone_number);
		history = (TextView) findViewById(R.id.history);
		// The send button, back arrow and history link all route to onClick.
		send_yanz_ma = (RadioButton) findViewById(R.id.send_yanz_ma);
		send_yanz_ma.setOnClickListener(this);
		btnback = (ImageButton) findViewById(R.id.top_img_back);
		btnback.setImageResource(R.drawable.d_topback);
		btnback.setVisibility(View.VISIBLE);
		btnback.setBackgroundResource(R.drawable.btn_back_bg);
		btnback.setOnClickListener(this);
		txttitle = (TextView) findViewById(R.id.txtname);
		txttitle.setText("绑定客户号");
		history.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		// Mirrors the back-arrow branch in onClick, so both ways out set BindCcode when param is
		// 1.
		if (param == 1) {
			StaticBean.BindCcode = true;
		}
		finish();
		super.onBackPressed();
	}

	/**
	 * 提交
	 *
	 * @param v
	 */

	public void clickSubmit(View v) {
		phone = phoneNumber.getText().toString().trim();
		String txtCode = yanzhengma.getText().toString().trim();
		// Only the verification code is checked for emptiness here. The phone is sent as typed,
		// after trimming, with no format check.
		if (TextUtils.isEmpty(txtCode)) {
			Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
		} else {
			// Progress shows before the request. Message 4 hides it on success and 16 hides it on
			// failure.
			handler.sendEmptyMessage(2);
			JSONObject jsonObject = new JSONObject();
			try {
				// A non-numeric USERID throws NumberFormatException, which the catch below
				// swallows.
				int userId = Integer.valueOf(StaticBean.USERID);
				jsonObject.put("UserId", userId);
				jsonObject.put("VerCode", txtCode);
				jsonObject.put("PhoneNumber", phone);
				// This local param shadows the int field param within this block.
				final String param = jsonObject.toString();
				Log.i(Tag, param);
				// bindClientCode later reuses this nameSpace field, so it depends on this
				// assignment having run first.
				nameSpace = "http://tempuri.org/";
				methodName = "CheckAndGetClientCodeList";
				getValue(StaticBean.URL, nameSpace, methodName, param, 2);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 发送验证码
	 */
	private void sendYanzMa() {
		nameSpace = "http://tempuri.org/";
		methodName = "SendKHHVerCode";
		try {
			JSONObject obj = new JSONObject();
			phone = phoneNumber.getText().toString().trim();
			obj.put("PhoneNumber", phone);
			// This request uses the key "UserID", while submit and bind use "UserId".
			obj.put("UserID", Integer.valueOf(StaticBean.USERID));
			String param = obj.toString();
			Log.i(Tag, param);
			getValue(StaticBean.URL, nameSpace, methodName, param, 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private String code;

	/**
	 * Runs one web-service call on a worker thread. The type picks what a success does: 1 starts
	 * the countdown, 2 parses the client-code list, 3 goes to showBindSuc. Any IsSuccess other
	 * than "true" posts 16, which shows the server's ErrorMessage; a failed call posts 16 with a
	 * network error.
	 */
	public void getValue(final String url, final String namespace,
			final String method, final String requestJson, final int type) {
		new Thread(new Runnable() {

			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				try {
					String result = WebServiceUtil.CallWebService(url,
							namespace, method, requestJson);
					if (result != null) {
						Log.i(Tag, result);
						JSONObject json_result = new JSONObject(result);
						String status = json_result.optString("IsSuccess");
						// Written for every response, successful or not, so values always holds
						// the latest server message.
						values = json_result.optString("ErrorMessage");
						if (status.equals("true")) {
							if (type == 1) {
								// The countdown is started through the handler because startCountdown
								// touches views, and this code runs on a worker thread.
								handler.sendEmptyMessage(19);
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										Toast.makeText(BindClientCode.this,
												"发送成功", Toast.LENGTH_SHORT).show();
									}
								});
							} else if (type == 2) {
								// Progress closes before parsing. If parsing throws, the catch
								// posts 16, which also stops progress.
								handler.sendEmptyMessage(4);
								parserClientCode(json_result);
							} else if (type == 3) {
								// Type 3 is used only by bindClientCode. showBindSuc posts 21,
								// which goes on to the user-info request.
								showBindSuc(code);
							}
						} else {
							handler.sendEmptyMessage(16);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					values = "网络通信异常，请稍后再试";
					handler.sendEmptyMessage(16);
				}
			}
		}).start();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onDestroy() {
		// The timer is null if no countdown was ever started.
		if (timer != null) {
			timer.cancel();
		}
		stopProgressDialog();
		super.onDestroy();
	}

	private CustomProgressDialog progressDialog;

	private void startProgressDialog(String str) {
		// A dialog is created only when none exists, and its message is set only then. So a second
		// start while one is showing keeps the first text.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this, 0);
			progressDialog.setMessage(str);
		}
		progressDialog.show();
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the field lets the next startProgressDialog build a fresh dialog with its
			// own message.
			progressDialog = null;
		}
	}

	private void startCountdown() {
		timer = new Timer();
		// With a zero delay and a 1000 ms period, the first tick fires at once. Each tick runs on
		// the timer's thread and only posts 18.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				handler.sendEmptyMessage(18);
			}
		}, 0, 1000);

		// The unclickable, checked button marks a running countdown, so no second Timer is started
		// until changeButtonState resets it.
		send_yanz_ma.setClickable(false);
		send_yanz_ma.setChecked(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_img_back:
			if (param == 1) {
				StaticBean.BindCcode = true;
			}
			finish();
			break;

		case R.id.send_yanz_ma:
			// A RadioButton turns checked when tapped. Unchecking it here keeps checked meaning a
			// countdown is running.
			send_yanz_ma.setChecked(false);
			phone = phoneNumber.getText().toString().trim();
			// An invalid number stops here with a toast, and no request is sent.
			if (!CheckUtil.isMobileNum(phone)) {
				ToastUtil.toastShort(getApplicationContext(), "手机号码格式不正确");
				return;
			}
			sendYanzMa();
			break;
		case R.id.history:
			Intent in = new Intent(BindClientCode.this, ClientCodeList.class);
			startActivity(in);
			break;
		default:
			break;
		}

	}

	/**
	 * Fills lists and strs in the same order, so a row index in the dialog is also an index into
	 * lists. getJSONArray throws if "ClientCodes" is missing, and getValue's catch then posts 16.
	 * Exactly one code skips the dialog and is bound at once. An empty array still shows the dialog
	 * with no rows.
	 */
	private void parserClientCode(JSONObject json) throws JSONException {
		lists = new ArrayList<ClientCodeAllBean>();
		JSONArray array = json.getJSONArray("ClientCodes");
		if (array == null) {
			return;
		} else {
			for (int i = 0; i < array.length(); i++) {
				// optJSONObject gives null for an entry that is not an object. The next line then
				// throws, and getValue's catch posts 16.
				JSONObject item = array.optJSONObject(i);
				ClientCodeAllBean cca = new ClientCodeAllBean();
				cca.setClientCode(item.optString("ClientCode"));
				cca.setClientCodeToShow(item.optString("ClientCodeToShow"));
				cca.setClientCodeWithCommunity(item
						.optString("ClientCodeWithCommunity"));
				cca.setIDNumber(item.optString("IDNumber"));
				cca.setName(item.optString("Name"));
				lists.add(cca);
			}
			// The single-code path binds without showing progress again, because message 4 has
			// already closed it.
			if (lists.size() == 1) {
				String code = lists.get(0).getClientCode();
				bindClientCode(code);
			} else {
				// strs is reused across calls, so it is cleared before being refilled from the new
				// list.
				strs.clear();
				for (ClientCodeAllBean cca : lists) {
					strs.add(cca.getClientCodeWithCommunity());
				}
				handler.sendEmptyMessage(20);
			}
		}
	}

	/**
	 * 显示客户号
	 */
	private void showDialog() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.formcustomspinner, null);
		ListView listview = (ListView) view
				.findViewById(R.id.formcustomspinner_list);

		LinearLayout ll_bottom = (LinearLayout) view
				.findViewById(R.id.ll_bottom);
		ll_bottom.setVisibility(View.VISIBLE);
		TextView tv_bind = (TextView) view.findViewById(R.id.tv_bind);
		tv_bind.setVisibility(View.GONE);
		TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
		tv_cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View clicked) {
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
			}
		});
		ListviewAdapter adapter = new ListviewAdapter(this, strs);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
		// Allows 45 dp per row plus 95 dp for the rest. For example, 3 codes give 230 dp, which is
		// 460 px at a density of 2.0.
		int listheight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 45 * strs.size() + 95,
				getResources().getDisplayMetrics());

		int width, height;
		dialog = new SelectDialog(this);
		int marginright = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 20,
				getResources().getDisplayMetrics());
		int margintop = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 100,
				getResources().getDisplayMetrics());
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int fullwidth = dm.widthPixels;
		int fullheight = dm.heightPixels;
		// The dialog spans the screen width minus 20 dp.
		width = fullwidth - marginright;
		height = fullheight;
		// These thresholds compare the screen height in pixels against the plain numbers 450 and
		// 640. For example, a 1920 px screen takes 1280 px, a 600 px screen takes 400 dp, and a
		// 400 px screen loses 100 dp.
		if (height < 450) {
			height -= margintop;
		} else if (height > 640) {
			height = height * 2 / 3;
		} else {
			height = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 400, getResources()
							.getDisplayMetrics());
		}
		// The dialog shrinks to fit short lists. In the example above, 460 px is below 1280 px, so
		// the height becomes 460 px.
		if (listheight < height) {
			height = listheight;
		}
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				height);
		// The dialog is shown before the content is added and before the window attributes are
		// changed.
		dialog.show();
		dialog.addContentView(view, params);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.width = width;
		wl.height = height;
		window.setGravity(Gravity.CENTER);
		dialog.setCanceledOnTouchOutside(true);
		// A ListView keeps one item listener, so this replaces the activity set earlier in this
		// method.
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int index,
					long id) {
				// The row index maps straight into lists because strs was filled in the same
				// order.
				String code = lists.get(index).getClientCode();
				startProgressDialog("正在提交...");
				bindClientCode(code);
				// Unlike cancel, this dismisses without setting the dialog field to null.
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

	}

	/**
	 * 绑定客户号
	 *
	 * @param code
	 */
	private void bindClientCode(String code) {
		// Reads the nameSpace field, which clickSubmit has already set by the time this runs in
		// the bind flow.
		JSONObject json = new JSONObject();
		try {
			json.put("UserId", Integer.valueOf(StaticBean.USERID));
			json.put("Code", code);
			String param = json.toString();
			getValue(StaticBean.URL, nameSpace, "BindClientCode", param, 3);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void showBindSuc(String code) {
		// Posts 21 so that getUserInfo refreshes the name and phone before message 22 completes
		// the bind.
		handler.sendEmptyMessage(21);
	}
}
