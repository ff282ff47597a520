/*
 * Lets a user sign up for a community activity: it pre-fills the contact name and phone, loads the
 * user's rooms into a spinner, checks the form and submits the registration to a web service.
 * Network calls run on background threads through getValue, which parses the JSON reply and
 * reports back through a Handler on the main thread. That Handler updates the UI and dismisses the
 * progress dialog. Rooms are fetched only when a "finishchange" or "finishbind" broadcast arrives,
 * and the spinner then replaces the progress bar. A successful submission returns RESULT_OK with
 * the entered head count and closes the screen.
 */
package com.mitevia.polypass.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mitevia.polypass.R;
import com.mitevia.polypass.bean.RoomBean;
import com.mitevia.polypass.bean.StaticBean;
import com.mitevia.polypass.util.CommonUtils;
import com.mitevia.polypass.util.CustomProgressDialog;
import com.mitevia.polypass.util.IConstant;
import com.mitevia.polypass.util.SQTUtil;
import com.mitevia.polypass.util.ToastUtil;
import com.mitevia.polypass.webservice.WebServiceUtil;
import com.lanvezo.view.ChangCCodeView;
import com.lanvezo.view.CustomerSpinner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 跳转到活动报名
 */
public class CommunityAcitivitySignUpActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Its isRoomChangeSuccess flag is set once the room spinner is filled, and canSubmit refuses
	 * to submit until it is true.
	 */
	private ChangCCodeView changeCodeView;

	/**
	 * nameSpace and methodName are overwritten before each getValue call; getValue receives them
	 * as final parameters, so each worker thread keeps the values passed at call time.
	 */
	private String nameSpace;
	private String methodName;
	private String response;

	private static final String tag = "CommunityAcitivitySignUpActivity";
	/**
	 * Both come from intent extras and default to -1 when absent; newsId is sent as NewsId and
	 * remianSignupNum caps the head count in canSubmit.
	 */
	private int newsId;
	private int remianSignupNum;
	private String clientCodeId;
	/**
	 * Set only by spinner selection and parsed to an integer for HouseId on submit.
	 */
	private String roomId;
	/**
	 * Built in the same order as roomNameList, so a spinner position indexes both lists.
	 */
	private List<RoomBean> roomList;

	/** 联系人，联系电话，报名人数 */
	private EditText etContactName, etContactPhone, etSignupNum;

	private ProgressBar pbRoom;
	/** 提交数据的对话框 */
	private CustomProgressDialog progressDialog;

	private CustomerSpinner csRoom;
	private View layConfirm;

	private static final int Update_Room_Info = 1;
	private Handler handler;
	private ArrayList<String> roomNameList;
	private ArrayAdapter<String> arrAdapter;
	private boolean isFirst = true;
	/** 标题栏 */
	private TextView tvTitle;
	private ImageButton ibBack;

	private MyBroadCastReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jz_community_acitivity_signup_activity);
		// remianSignupNum stays -1 when the extra is missing, so with a nonzero limit any count of
		// 1 or more is refused.
		newsId = getIntent().getIntExtra("newsId", -1);
		remianSignupNum = getIntent().getIntExtra("remianSignupNum", -1);
		Log.e(tag, "newsId=" + newsId + ",remianSignupNum=" + remianSignupNum);
		initViewAndSetListener();
		setOwnerInfo();
		mReceiver = new MyBroadCastReceiver();
		// One receiver instance is registered for both actions, and its onReceive reacts the same
		// way to each.
		this.registerReceiver(mReceiver, new IntentFilter("finishchange"));
		this.registerReceiver(mReceiver, new IntentFilter("finishbind"));

		// Created on the main thread, so messages posted from worker threads run here on the UI
		// thread; every message first dismisses the submit dialog, whatever its type.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				stopProgressDialog();
				switch (msg.what) {
				case Update_Room_Info:
					// Update_Room_Info is only sent with a non-empty list, but the size is checked
					// again before the spinner is shown.
					if (roomNameList.size() > 0) {
						csRoom.setList(roomNameList);
						// 将可选内容与ArrayAdapter连接起来
						arrAdapter = new ArrayAdapter<String>(
								CommunityAcitivitySignUpActivity.this,
								R.layout.myspinner, roomNameList);
						pbRoom.setVisibility(View.GONE);
						csRoom.setVisibility(View.VISIBLE);
						// 将adapter 添加到spinner中
						csRoom.setAdapter(arrAdapter);
						changeCodeView.isRoomChangeSuccess = true;
						csRoom.setOnItemSelectedListener(new RoomItemSelectedListener());
					}
					break;
				case IConstant.Msg_Submit_Success:
					ToastUtil.toastShort(CommunityAcitivitySignUpActivity.this,
							"报名成功");
					// The caller receives the head count as the trimmed text the user typed, not
					// as a number.
					setResult(Activity.RESULT_OK, new Intent().putExtra(
							"signupNum", etSignupNum.getText().toString()
									.trim()));
					finish();
					break;
				case IConstant.Msg_Not_Bind_Client_Code:
					CommonUtils
							.showNotBindClientCodeDialog(CommunityAcitivitySignUpActivity.this);
					break;
				// msg.obj is either the server's ErrorMessage or the fixed network-failure text
				// from getValue.
				case IConstant.Msg_Server_Error:
					ToastUtil.toastShort(CommunityAcitivitySignUpActivity.this,
							"" + msg.obj);
					break;
				}

			};
		};
	}

	/**
	 * 初始化View和View监听器
	 */
	private void initViewAndSetListener() {
		ibBack = (ImageButton) findViewById(R.id.ibBack);
		ibBack.setImageResource(R.drawable.d_topback);
		ibBack.setVisibility(View.VISIBLE);
		ibBack.setBackgroundResource(R.drawable.btn_back_bg);
		ibBack.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("报名");

		changeCodeView = (ChangCCodeView) findViewById(R.id.changeCodeView);
		pbRoom = (ProgressBar) findViewById(R.id.pbRoom);
		csRoom = (CustomerSpinner) findViewById(R.id.csRoom);
		etContactName = (EditText) findViewById(R.id.etContactName);
		etContactPhone = (EditText) findViewById(R.id.etContactPhone);
		etSignupNum = (EditText) findViewById(R.id.etSignUpNum);
		layConfirm = findViewById(R.id.layConfirm);
		layConfirm.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Calls GetUserClientCode on a new thread and, when IsSuccess is "true", posts message code 21
	 * with ClientCodeToShow as its object; any failure is only printed.
	 */
	private void getCurrentCode() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String nameSpace = "http://tempuri.org/";
					String methodName = "GetUserClientCode";
					JSONObject param = new JSONObject();
					try {
						param.put("userid", StaticBean.USERID);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					String info_login = WebServiceUtil.CallWebService(StaticBean.URL,
							nameSpace, methodName, param.toString());

					if (info_login != null) {

						try {

							JSONObject item = new JSONObject(info_login);
							String success = item.optString("IsSuccess");
							item.optString("ErrorMessage");
							if (success.equals("true")) {

								String clientcode = item
										.optString("ClientCodeToShow");
								Message msg = handler.obtainMessage();
								msg.what = 21;
								msg.obj = clientcode;
								handler.sendMessage(msg);

							}

						} catch (Exception e) {
							System.out
									.println(e + "-e----------------------------");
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
	 * 获取所有房间的房间号，给房间Spinner设置数据源
	 */
	private void getAllRooms() {
		// Hides the spinner and shows the progress bar until Update_Room_Info arrives; if the
		// reply holds no rooms nothing is posted, so the bar stays visible and canSubmit reports
		// an empty room.
		if (!CommonUtils.isNetworkAvailable(CommunityAcitivitySignUpActivity.this)) {
			ToastUtil.toastShort(CommunityAcitivitySignUpActivity.this, "没有连接网络");
		} else {
			csRoom.setVisibility(View.GONE);
			pbRoom.setVisibility(View.VISIBLE);
			nameSpace = "http://tempuri.org/";
			methodName = "GetUserHouses";
			JSONObject param = new JSONObject();
			try {
				param.put("userid", StaticBean.USERID);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			String strEntity = param.toString();
			System.out.println(strEntity + "-----------------------------");
			// The last argument 2 selects the room-list branch in getValue.
			getValue(StaticBean.URL, nameSpace, methodName, strEntity, 2);
		}
	}

	/**
	 * 提交报名信息
	 */
	private void submitUserSignupInfo() {
		if (!CommonUtils.isNetworkAvailable(CommunityAcitivitySignUpActivity.this)) {
			ToastUtil.toastShort(CommunityAcitivitySignUpActivity.this, "没有连接网络");
		} else {
			startProgressDialog();
			JSONObject param = new JSONObject();
			try {
				// USERID and roomId are parsed to integers here; the count text has already been
				// parsed once by canSubmit.
				param.put("UserId", Integer.parseInt((StaticBean.USERID)));
				param.put("NewsId", newsId);
				Log.e(tag, "roomId-----" + roomId);
				param.put("HouseId", Integer.parseInt(roomId));
				param.put("LinkName", etContactName.getText().toString().trim());
				param.put("LinkPhone", etContactPhone.getText().toString()
						.trim());
				param.put("PersonCount", Integer.parseInt(etSignupNum.getText()
						.toString().trim()));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			Log.e(tag, "param=" + param.toString());
			nameSpace = "http://tempuri.org/";
			methodName = "SubmitActivityRegiter";
			// Web_Submit_Data selects the submission branch in getValue, whose reply ends in a
			// success, not-bound or error message.
			getValue(StaticBean.URL, nameSpace, methodName, param.toString(), IConstant.Web_Submit_Data);
		}
	}

	/**
	 * 解析封装房间,并给房间Spinner加上数据源
	 */
	private void parseRoomList(String roomInfo) {
		// Runs on getValue's worker thread, so it only builds the lists and leaves all view
		// changes to the Update_Room_Info handler.
		try {
			roomList = SQTUtil.getRoomList(roomInfo);
			if (roomList != null && roomList.size() > 0) {
				roomNameList = new ArrayList<String>();
				for (int i = 0; i < roomList.size(); i++) {
					roomNameList.add(roomList.get(i).getRoomname());
				}
				handler.sendEmptyMessage(Update_Room_Info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取json的返回信息
	 */
	private void getValue(final String url, final String nameSpace,
			final String methodName, final String param, final int num) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// response is a field written from this background thread. The reply is parsed
					// from it right away.
					response = WebServiceUtil.CallWebService(url, nameSpace,
							methodName, param);

					Log.e(tag, "valcity=" + response);
					// A null reply posts no message at all.
					if (response != null) {
						JSONObject item = null;
						try {
							item = new JSONObject(response);
							String success = item.optString("IsSuccess");
							String error = item.optString("ErrorMessage");
							// num selects the branch: 201 is a sign-up submission and 2 is a
							// room-list request. Success posts 100 or parses rooms; otherwise
							// ErrorMessage goes out as 107, as does a network error when the call
							// fails or the reply is not JSON.
							if (num == IConstant.Web_Submit_Data) {
								if (success.equals("true")) {
									handler.sendEmptyMessage(IConstant.Msg_Submit_Success);
								} else {
									// An IsRightUser value of "false" takes precedence over
									// ErrorMessage and opens the client-code dialog instead of a
									// toast.
									if ("false".equals(item.optString("IsRightUser"))) {

										handler.sendEmptyMessage(IConstant.Msg_Not_Bind_Client_Code);

									} else {
										handler.obtainMessage(IConstant.Msg_Server_Error, error)
												.sendToTarget();
									}

								}
							} else if (num == 2) {
								if (success.equals("true")) {
									parseRoomList(response);
								} else {
									if ("false".equals(item.optString("IsRightUser"))) {
										handler.sendEmptyMessage(IConstant.Msg_Not_Bind_Client_Code);
									} else {
										handler.obtainMessage(IConstant.Msg_Server_Error, error)
												.sendToTarget();
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							// Reached when the reply is not valid JSON or the handling of a branch
							// throws, such as room parsing.
							handler.obtainMessage(IConstant.Msg_Server_Error, "网络通信异常，请稍后再试").sendToTarget();
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.obtainMessage(IConstant.Msg_Server_Error, "网络通信异常，请稍后再试").sendToTarget();
				}
			}
		}).start();
	}

	/**
	 * 房间号的监听器
	 */
	private class RoomItemSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// position is looked up in roomList, whose order matches the names the spinner shows.
			roomId = roomList.get(position).getRoomid();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}

	/**
	 * 是否可以提交
	 */
	private boolean canSubmit() {
		// Checks run in order and only the first failure is toasted: rooms still loading, spinner
		// not yet filled, empty name, empty phone, empty or too small count, then the remaining
		// quota.
		boolean canSubmit = false;
		if (pbRoom.getVisibility() == View.VISIBLE) {
			ToastUtil.toastShort(CommunityAcitivitySignUpActivity.this, "房间不能为空");
		} else if (!changeCodeView.isRoomChangeSuccess) {
			ToastUtil.toastShort(CommunityAcitivitySignUpActivity.this,
					"房间还未更新");

		} else if (TextUtils.isEmpty(etContactName.getText().toString().trim())) {
			ToastUtil.toastShort(CommunityAcitivitySignUpActivity.this,
					"联系人不能为空");
		} else if (TextUtils.isEmpty(etContactPhone.getText().toString().trim())) {
			ToastUtil.toastShort(CommunityAcitivitySignUpActivity.this,
					"联系电话不能为空");
		} else if (TextUtils.isEmpty(etSignupNum.getText().toString().trim())) {
			ToastUtil.toastShort(CommunityAcitivitySignUpActivity.this, "人数不能为空");
		} else if (Integer.parseInt(etSignupNum.getText().toString().trim()) < 1) {
			ToastUtil.toastShort(CommunityAcitivitySignUpActivity.this,
					"人数不能小于1");
		} else if (Home_Info_Show.limitSignupNum != 0
				&& Integer.parseInt(etSignupNum.getText().toString().trim()) > remianSignupNum) {
			// Only applies when Home_Info_Show.limitSignupNum is nonzero; for example with
			// remianSignupNum 3, entering 5 shows "剩余可报名人数为3人" and blocks submission.
			ToastUtil.toastShort(CommunityAcitivitySignUpActivity.this,
					"剩余可报名人数为" + remianSignupNum + "人");
		} else {
			canSubmit = true;
		}
		return canSubmit;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layConfirm:

			// The displayed client code is read into clientCodeId on every confirm tap, before
			// validation runs.
			clientCodeId = changeCodeView.getTv_ccode().getText().toString()
					.trim();
			if (canSubmit()) {
				submitUserSignupInfo();
			}
			break;
		case R.id.ibBack:
			finish();
			break;
		}
	}

	/**
	 * 设置业主信息，包括联系人员的电话和姓名
	 */
	private void setOwnerInfo() {
		// Also rerun from the broadcast receiver, which replaces whatever the user typed in both
		// fields with the stored name and phone.
		Log.e(tag, "contactName=" + StaticBean.NAME + ",contactPhone="
				+ StaticBean.PHONE);
		etContactPhone.setText(StaticBean.PHONE);
		etContactName.setText(StaticBean.NAME);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Also unregisters the receiver returned by changeCodeView.getMyBroadCast1(), alongside
		// this activity's own receiver.
		unregisterReceiver(mReceiver);
		unregisterReceiver(changeCodeView.getMyBroadCast1());
	}

	class MyBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Either action refreshes the owner fields and reloads the room list from the server.
			if ("finishchange".equals(intent.getAction())
					|| "finishbind".equals(intent.getAction())) {
				setOwnerInfo();
				getAllRooms();
			}
		}
	}

	/**
	 * 开始加载对话框
	 */
	private void startProgressDialog() {
		// A dialog is created only when none exists; because stopProgressDialog clears the field,
		// each submit after a reply builds a fresh one.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this,0);
			progressDialog.setMessage("正在提交...");
		}

		progressDialog.show();
	}

	/**
	 * 停止加载对话框
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the reference makes repeated calls harmless, since every handler message
			// calls this even when no dialog was shown.
			progressDialog = null;
		}
	}

}
