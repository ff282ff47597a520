/*
 * Runs an Android screen where a signed-in user requests extra air-conditioning hours for one of
 * their rooms. On resume, or when a "finishchange" broadcast arrives, two background web-service
 * calls run: one loads the user's client code and one loads the user's rooms. Both calls, and the
 * later submission, report back by posting numbered codes to the main-thread handler created in
 * onCreate. The handler then fills the spinner, shows toasts, or opens or closes dialogs. A
 * submission only starts after checkInput accepts the form, because that check also sets the
 * enddate and addtime fields the request sends.
 */
package com.mitevia.polypass.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mitevia.polypass.R;
import com.mitevia.polypass.bean.ApplyBean;
import com.mitevia.polypass.bean.RoomBean;
import com.mitevia.polypass.bean.StaticBean;
import com.mitevia.polypass.util.CheckUtil;
import com.mitevia.polypass.util.CustomProgressDialog;
import com.mitevia.polypass.util.MyDateTimePickerDialog;
import com.mitevia.polypass.util.SQTUtil;
import com.mitevia.polypass.webservice.WebServiceUtil;
import com.lanvezo.view.ChangCCodeView;
import com.lanvezo.view.CustomerSpinner;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class Air_Time extends ParentActivity {
	private TextView txttitle, txtname, txtphone, addenddate;
	private TextView addstartdate, showDate;
	private TextView txtsucmail, txtleft, txttime;
	/**
	 * startdate and enddate hold the trimmed "yyyy-MM-dd HH:mm" texts read by checkInput. roomid
	 * is set by GetRoom from the selected spinner position and is sent as HouseId.
	 */
	private String startdate = null, enddate = null, roomid = null;
	private List<RoomBean> roomlist;
	private List<ApplyBean> applylist;
	private ArrayAdapter<String> adapter;
	private ArrayList<String> listroom;
	/**
	 * These fields are written on worker threads and read later in handler cases. result feeds
	 * cases 2, 17 and 20, and message feeds case 12.
	 */
	private String response = null, state = null;
	private String result = null, message = null;

	private Intent intent;
	private Handler handler;
	private ImageButton btnback, btnmenu;
	private int mYear = 0;
	private int mMonth = 0;
	private int mDay = 0;
	private int mHour = 0;
	private int mMinute = 0;
	/**
	 * Today as a yyyyMMdd integer, built in findViews.
	 */
	private int date = 0;
	private String minuteMark = null;

	private CustomProgressDialog progressDialog;
	private ProgressBar progres;
	private String halfHour = null;
	/**
	 * Holds the yyyyMMddHHmm number for the moment the screen was built. checkInput requires the
	 * add-time start to be later than this value.
	 */
	private long datetime = 0;
	private String nameSpace;
	private String methodName;
	private ChangCCodeView changCCodeView;
	private CustomerSpinner roomsp;
	private static final int SHOW_DATAPICK = 0;
	private static final int DATE_DIALOG_ID = 1;
	/**
	 * Length of the requested extra time in hours, set by checkInput and written into
	 * ServiceContent on submit.
	 */
	private double addtime = 0;
	private String dates = null, content = null;
	private EditText contactname, contactphone, applycontent;
	private String cname = null, cphone = null;
	private MyBroadCast changeReceiver;
	public static final String VERSION = Build.VERSION.RELEASE;
	/**
	 * Makes the first onResume load the client code and rooms even when StaticBean.Change is not
	 * set.
	 */
	private boolean first = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// StrictMode does not exist on Android 2.2, so the permissive thread policy is only
		// installed when the release string is something other than "2.2".
		if (!VERSION.equals("2.2")) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.air_time);
		this.findViews();
		// Broadcasts with action "finishchange" make MyBroadCast reload the client code and rooms.
		// The receiver is unregistered in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("finishchange");
		changeReceiver = new MyBroadCast();
		this.registerReceiver(changeReceiver, filter);
		// Created on the main thread, so every view change requested by the worker threads below
		// runs here, selected by message code.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Code 21 comes from getcurrentccode and carries the client code string as
				// msg.obj.
				case 21:
					if (msg.obj != null) {
						String clientcode = (String) msg.obj;
						changCCodeView.getTv_ccode().setText(clientcode);
					}
					break;
				// Spinner entries are added in roomlist order, so a spinner position is also a
				// roomlist index, which GetRoom relies on.
				case 1:
					changCCodeView.setVisibility(View.VISIBLE);
					listroom = new ArrayList<String>();
					for (int i = 0; i < roomlist.size(); i++) {
						listroom.add(roomlist.get(i).getRoomname());
					}
					if (listroom.size() > 0) {
						roomsp.setList(listroom);
						adapter = new ArrayAdapter<String>(Air_Time.this,
								R.layout.myspinner, listroom);
						progres.setVisibility(View.GONE);
						roomsp.setVisibility(View.VISIBLE);
						roomsp.setAdapter(adapter);
					}
					roomsp.setOnItemSelectedListener(new GetRoom());
					break;
				// Sent when the room request fails with IsRightUser "false". Confirming opens
				// BindClientCode with param 1 and CLEAR_TOP. Cancelling closes this screen. The
				// isFinishing check avoids showing a dialog on a closing activity.
				case 2:
					if (!isFinishing()) {
						new AlertDialog.Builder(Air_Time.this)
								.setTitle("" + result)
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {

											public void onClick(
													DialogInterface dialog,
													int which) {
												stopProgressDialog();
												Intent intent = new Intent(
														Air_Time.this,
														BindClientCode.class);
												intent.putExtra("param", 1);
												intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												startActivity(intent);
											}
										})
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {

											public void onClick(
													DialogInterface dialog,
													int which) {
												finish();
											}
										}).show();
					}
					break;
				// Code 3 covers a null, unreadable or empty room or submission response. It
				// restores the code view, hides the spinner's progress bar and closes any submit
				// progress dialog.
				case 3:
					changCCodeView.setVisibility(View.VISIBLE);
					progres.setVisibility(View.GONE);
					Toast.makeText(Air_Time.this, "没有相关的信息！", 3000).show();
					stopProgressDialog();
					break;
				// Codes 4 to 9 are the validation failures posted by checkInput, one per failing
				// rule.
				case 4:
					Toast.makeText(Air_Time.this, "相关信息没有填写完整！", 3000).show();
					break;
				case 5:
					Toast.makeText(Air_Time.this, "预约时间不能小于当前时间！", 3000)
							.show();
					break;
				case 6:
					Toast.makeText(Air_Time.this, "手机号码不正确！", 3000).show();
					break;
				case 7:
					Toast.makeText(Air_Time.this, "加时开始时间不能小于当前时间！", 3000)
							.show();
					break;
				case 8:
					Toast.makeText(Air_Time.this, "加时结束时间不能小于等于加时开始时间！",
							3000).show();
					break;
				case 9:
					Toast.makeText(Air_Time.this, "服务内容不够详细！", 3000).show();
					break;
				case 10:
					Toast.makeText(Air_Time.this, "ok", 3000).show();
					break;
				// Codes 11 and 12 come from getResult. Code 12 shows the server's Message and
				// closes the screen.
				case 11:
					Toast.makeText(Air_Time.this, "提交失败！", 3000).show();
					stopProgressDialog();
					break;
				case 12:
					Toast.makeText(Air_Time.this, "" + message, 3000).show();
					stopProgressDialog();
					finish();
					break;
				// Code 0 is posted by clickSubmitApply before the request thread starts.
				case 0:
					startProgressDialog();
					break;
				case 17:
					Toast.makeText(Air_Time.this, "" + result, 3000).show();
					stopProgressDialog();
					break;
				// Sent when the room request fails for a reason other than the user check. A
				// single placeholder entry is shown and the spinner is made unclickable.
				case 20:
					changCCodeView.setVisibility(View.VISIBLE);
					Toast.makeText(Air_Time.this, "" + result, 3000).show();
					listroom = new ArrayList<String>();
					listroom.add("没有房间");
					if (listroom.size() > 0) {
						roomsp.setList(listroom);
						adapter = new ArrayAdapter<String>(Air_Time.this,
								R.layout.myspinner, listroom);
						progres.setVisibility(View.GONE);
						roomsp.setVisibility(View.VISIBLE);
						roomsp.setAdapter(adapter);
					}
					roomsp.setClickable(false);
					break;
				}
			}
		};

	}

	@Override
	protected void onResume() {
		// StaticBean.Change is a shared flag. When set, it forces a reload and is then cleared.
		// Otherwise the data loads only on the first resume.
		if (StaticBean.Change) {
			this.getcurrentccode();
			this.getDataRoom();
			StaticBean.Change = false;
		} else if (first) {
			this.getcurrentccode();
			this.getDataRoom();
			first = false;
		}
		super.onResume();
	}

	private void getcurrentccode() {
		// Calls GetUserClientCode on a new thread and posts code 21 only when IsSuccess is "true".
		// Every failure is only logged, so the view keeps its previous text.
		new Thread(new Runnable() {

			public void run() {
				try {
					String nameSpace = "http://tempuri.org/";
					String methodName = "GetUserClientCode";
					String userid = StaticBean.USERID;
					JSONObject param = new JSONObject();
					try {
						param.put("userid", userid);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String params = param.toString();
					System.out.println(params + "------------------------------");
					String response = WebServiceUtil.CallWebService(StaticBean.URL,
							nameSpace, methodName, params);
					Log.i("currentccode", response);
					if (response != null) {
						try {
							JSONObject item = new JSONObject(response);
							String suc = item.optString("IsSuccess");
							item.optString("ErrorMessage");
							if (suc.equals("true")) {
								String clientcode = item
										.optString("ClientCodeToShow");
								Message msg = handler.obtainMessage();
								msg.what = 21;
								msg.obj = clientcode;
								handler.sendMessage(msg);
							}
						} catch (Exception e) {
							System.out.println(e + "-e----------------------------");
							e.printStackTrace();
						}

					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Binds the views and takes the current time once, deriving the date stamps used later for
	 * validation and display.
	 */
	public void findViews() {
		changCCodeView = (ChangCCodeView) findViewById(R.id.changecode);
		roomsp = (CustomerSpinner) findViewById(R.id.rspinner);
		progres = (ProgressBar) findViewById(R.id.rspinners);
		intent = new Intent();
		btnback = (ImageButton) findViewById(R.id.top_img_back);
		btnback.setImageResource(R.drawable.d_topback);
		btnback.setVisibility(View.VISIBLE);
		btnback.setBackgroundResource(R.drawable.btn_back_bg);
		btnback.setOnClickListener(new ClickBack());
		txttitle = (TextView) this.findViewById(R.id.txtname);
		txttitle.setText("空调加时");
		txtname = (TextView) this.findViewById(R.id.txtaname);
		txtphone = (TextView) this.findViewById(R.id.txtaphone);
		txtsucmail = (TextView) this.findViewById(R.id.txt_retrieve_pwd);
		// 得到系统时间，用于date初始化
		Calendar mycalendar = Calendar.getInstance(Locale.CHINA); // Calendar对象
		Date mydate = new Date(); // 获取当前日期Date对象
		mycalendar.setTime(mydate);// //为Calendar对象设置时间为当前日期
		mYear = mycalendar.get(Calendar.YEAR); // 获取Calendar对象中的年
		mMonth = mycalendar.get(Calendar.MONTH);// 获取Calendar对象中的月
		mDay = mycalendar.get(Calendar.DAY_OF_MONTH);// 获取这个月的第几天
		mHour = mycalendar.get(Calendar.HOUR_OF_DAY);// 获取当前小时
		mMinute = mycalendar.get(Calendar.MINUTE);// 获取当前分钟
		contactname = (EditText) findViewById(R.id.edcontactname);
		contactphone = (EditText) findViewById(R.id.edtcontactphone);
		applycontent = (EditText) findViewById(R.id.servicecontent);
		// For example, month index 2 and day 5 give "…0305", because the month is shifted by one
		// and both parts are zero-padded before parsing.
		date = Integer.parseInt("" + mYear
				+ (mMonth + 1 < 10 ? ("0" + (mMonth + 1)) : (mMonth + 1))
				+ (mDay < 10 ? ("0" + mDay) : (mDay)));
		if (mMinute < 30) {
			halfHour = "00";
		} else {
			halfHour = "30";
		}
		// Uses the same padding plus hour and minute, so 9:07 ends the number in "0907". The
		// result is a yyyyMMddHHmm value comparable with getDate output.
		datetime = Long.parseLong("" + mYear
				+ (mMonth + 1 < 10 ? ("0" + (mMonth + 1)) : (mMonth + 1))
				+ (mDay < 10 ? ("0" + mDay) : (mDay))
				+ (mHour < 10 ? ("0" + mHour) : (mHour))
				+ (mMinute < 10 ? ("0" + mMinute) : (mMinute)));
		// Publishes today's yyyyMMdd text to the shared StaticBean.E field.
		StaticBean.E = "" + mYear
				+ (mMonth + 1 < 10 ? ("0" + (mMonth + 1)) : (mMonth + 1))
				+ (mDay < 10 ? ("0" + mDay) : (mDay));
		txttime = (TextView) findViewById(R.id.txt_addtime);
		showDate = (TextView) findViewById(R.id.edtstarttime);
		showDate.setText("" + mYear + "-"
				+ (mMonth + 1 < 10 ? ("0" + (mMonth + 1)) : (mMonth + 1)));
		addstartdate = (TextView) findViewById(R.id.edtaddtime);
		addenddate = (TextView) findViewById(R.id.edtaddendtime);
		contactname = (EditText) findViewById(R.id.edcontactname);
		// After 2 s, fills the contact fields with the owner's name and phone that ChangCCodeView
		// has loaded by then, but only when each value is non-empty.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				cname = StaticBean.NAME;
				cphone = StaticBean.PHONE;
				if (!cname.equals("")) {
					contactname.setText("" + cname);
				}
				contactphone = (EditText) findViewById(R.id.edtcontactphone);
				if (!cphone.equals("")) {
					contactphone.setText("" + cphone);
				}
			}
		}, 2000);
	}

	/**
	 * Delegates to getRooms, which hides the spinner behind the progress bar until the handler
	 * gets code 1, 3 or 20.
	 */
	public void getDataRoom() {
		getRooms();
	}

	public void getRooms() {
		roomsp.setVisibility(View.GONE);
		progres.setVisibility(View.VISIBLE);
		this.nameSpace = "http://tempuri.org/";
		this.methodName = "GetUserHouses";
		String userid = StaticBean.USERID;
		JSONObject param = new JSONObject();
		try {
			param.put("userid", userid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String params = param.toString();
		System.out.println(params + "-----------------------------");
		// Request kind 1 marks this as the room-list call inside getValue and parseResponse.
		this.getValue(StaticBean.URL, nameSpace, methodName, params, 1);
	}

	/**
	 * Runs the web-service call on a new thread and stores the raw reply in the response field
	 * before branching on IsSuccess.
	 */
	public void getValue(final String url, final String namespace,
			final String method, final String params, final int num) {
		new Thread(new Runnable() {

			public void run() {
				try {
					response = WebServiceUtil.CallWebService(url, namespace,
							method, params);
					// A null or non-JSON response posts code 3 for both request kinds. For num 1
					// the error text is kept in result, which cases 2, 17 and 20 display.
					if (response != null) {
						try {
							JSONObject item = new JSONObject(response);
							String suc = item.optString("IsSuccess");
							result = item.optString("ErrorMessage");
							// num 1 is the room-list request and num 2 is the submission. Success
							// for either is handed to parseResponse, which parses it on another
							// thread.
							if (num == 1) {
								if (suc.equals("true")) {
									parseResponse(response, num);
								} else {
									// The IsRightUser flag separates an unbound user (code 2) from
									// an ordinary failure such as having no rooms (code 20).
									if ("false".equals(item.optString("IsRightUser"))) {
										handler.sendEmptyMessage(2);
									} else {
										handler.sendEmptyMessage(20);
									}
								}
							} else {
								if (suc.equals("true")) {
									parseResponse(response, num);
								} else {
									// A failed submission shows the server's ErrorMessage through
									// code 17 and closes the progress dialog.
									handler.sendEmptyMessage(17);
								}
							}
						} catch (Exception e) {
							System.out.println(e + "-e----------------------------");
							e.printStackTrace();
							handler.sendEmptyMessage(3);
						}

					} else {
						handler.sendEmptyMessage(3);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					handler.sendEmptyMessage(3);
				}
			}

		}).start();
	}

	public void parseResponse(final String str, final int num) {
		new Thread(new Runnable() {

			public void run() {
				switch (num) {
				case 1:
					try {

						roomlist = new ArrayList<RoomBean>();
						// The list created on the line above is replaced right away. An empty or
						// unreadable result posts code 3 instead of filling the spinner.
						roomlist = SQTUtil.getRoom(str);
						if (roomlist.size() > 0) {
							handler.sendEmptyMessage(1);
						} else {
							handler.sendEmptyMessage(3);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(3);
					}
					break;
				case 2:
					getResult(str);
					break;
				}
			}
		}).start();
	}

	/**
	 * Reads State and Message from a successful submission reply. Only the exact string "true"
	 * counts as accepted (code 12). Any other State posts code 11.
	 */
	public void getResult(String str) {
		if (str != null) {
			try {
				JSONObject item = new JSONObject(str);
				state = item.optString("State");
				message = item.optString("Message");
				if (state.equals("true")) {
					handler.sendEmptyMessage(12);
				} else {
					handler.sendEmptyMessage(11);
				}
			} catch (Exception e) {
				System.out.println(e + "-e----------------------------");
				e.printStackTrace();
			}
		}
	}

	/**
	 * Routes through dateandtimeHandler to showDialog. onCreateDialog then builds the picker once,
	 * and onPrepareDialog resets it to mYear, mMonth and mDay on every showing.
	 */
	public void clickStartDatea(View v) {
		Message msg = new Message();
		msg.what = SHOW_DATAPICK;
		dateandtimeHandler.sendMessage(msg);
	}

	Handler dateandtimeHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DATAPICK:
				showDialog(DATE_DIALOG_ID);
				break;
			}
		}
	};

	/**
	 * Rounds the picked minute down to the half hour, so 14:45 is shown as "14:30" and 14:10 as
	 * "14:00". When both fields have text, the hour total is recomputed.
	 */
	public void clickAddStartDate(View v) {
		new MyDateTimePickerDialog(this, new MyDateTimePickerDialog.OnDateTimeSetListener() {
			@Override
			public void onDateTimeSet(int year, int monthOfYear, int dayOfMonth, int hour, int minute) {
				if (minute < 30) {
					minuteMark = "00";
				} else {
					minuteMark = "30";
				}
				addstartdate.setText("" + year + "-"
						+ (monthOfYear < 10 ? ("0" + monthOfYear) : monthOfYear) + "-"
						+ (dayOfMonth < 10 ? ("0" + dayOfMonth) : dayOfMonth)
						+ " " + (hour < 10 ? ("0" + hour) : hour) + ":" + minuteMark);
				if (!(addstartdate.getText().equals("")) && !(addenddate.getText().equals(""))) {
					// ":00" is appended because getTime parses with a seconds field.
					String s1 = addstartdate.getText().toString() + ":00";
					String s2 = addenddate.getText().toString() + ":00";
					txttime.setText("" + getTime(s1, s2));
				}
			}
		}).show();
	}

	/**
	 * Same as clickAddStartDate, but for the end field. Either order of picking updates the total.
	 */
	public void clickAddEndDate(View v) {
		new MyDateTimePickerDialog(this, new MyDateTimePickerDialog.OnDateTimeSetListener() {
			@Override
			public void onDateTimeSet(int year, int monthOfYear, int dayOfMonth, int hour, int minute) {
				if (minute < 30) {
					minuteMark = "00";
				} else {
					minuteMark = "30";
				}
				addenddate.setText("" + year + "-"
						+ (monthOfYear < 10 ? ("0" + monthOfYear) : monthOfYear) + "-"
						+ (dayOfMonth < 10 ? ("0" + dayOfMonth) : dayOfMonth)
						+ " " + (hour < 10 ? ("0" + hour) : hour) + ":" + minuteMark);
				if (!(addstartdate.getText().equals("")) && !(addenddate.getText().equals(""))) {
					String s1 = addstartdate.getText().toString() + ":00";
					String s2 = addenddate.getText().toString() + ":00";
					txttime.setText("" + getTime(s1, s2));
				}
			}
		}).show();
	}

	/**
	 * Validation must succeed first, because checkInput sets enddate, cname, cphone, content and
	 * addtime, which the request thread then reads.
	 */
	public void clickSubmitApply(View v) {
		try {
			if (checkInput()) {
				handler.sendEmptyMessage(0);
				new Thread(new Runnable() {

					public void run() {
						nameSpace = "http://tempuri.org/";
						methodName = "ApplyPropertyService";
						String userid = StaticBean.USERID;
						JSONObject param = new JSONObject();
						try {
							param.put("userid", userid);
							param.put("HouseId", roomid);
							param.put("ServiceTypeName", txttitle.getText().toString().trim());
							param.put("ContactName", cname);
							param.put("Phone", cphone);
							// The appointment time is a fixed constant for this service type. The
							// real window is sent through StartTime and EndTime.
							param.put("Appointment", "1900-1-1 00:00:00");
							// Appends the hour total, so content "X" with addtime 2.5 becomes
							// "X空调加时：合计2.5小时".
							param.put("ServiceContent", content+"空调加时：合计"+addtime+"小时");
							param.put("StartTime", addstartdate.getText().toString().trim());
							param.put("EndTime", enddate);
							param.put("Description", content);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						String params = param.toString();
						System.out.println(params + "-----------------------------");
						// Request kind 2 makes getValue treat the reply as a submission result.
						getValue(StaticBean.URL, nameSpace, methodName, params, 2);
					}
				}).start();

			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks run in order: all fields filled (4), mobile number format (6), start after the
	 * screen's opening time (7), end after start (8). The first failure posts its code and returns
	 * false. Only full success sets addtime.
	 */
	public boolean checkInput() throws ParseException {
		boolean ok = false;
		startdate = addstartdate.getText().toString().trim();
		enddate = addenddate.getText().toString().trim();
		cname = contactname.getText().toString().trim();
		cphone = contactphone.getText().toString().trim();
		content = applycontent.getText().toString().trim();
		if (!startdate.equals("") && !enddate.equals("") && !cname.equals("")
				&& !cphone.equals("") && !content.equals("")) {
			CheckUtil check = new CheckUtil();
			if (check.checkMobileNO(cphone)) {
				System.out.println(datetime + "当年时分");
				// Both sides are yyyyMMddHHmm numbers, so numeric order matches time order.
				if (getDate(startdate) > datetime) {
					if (getDate(enddate) > getDate(startdate)) {
						if (content.length() < 1) {
							handler.sendEmptyMessage(9);
						} else {
							String s1 = startdate + ":00";
							String s2 = enddate + ":00";
							addtime = getTime(s1, s2);
							ok = true;
						}
					} else {
						handler.sendEmptyMessage(8);
					}
				} else {
					handler.sendEmptyMessage(7);
				}
			} else {
				handler.sendEmptyMessage(6);
			}
		} else {
			handler.sendEmptyMessage(4);
		}
		return ok;
	}

	/**
	 * Strips dashes, colons and both ASCII and full-width spaces. For example, "…-03-05 09:30"
	 * ends as the digits "…03050930", in the same form as datetime. Text with other characters
	 * makes parseLong throw.
	 */
	public Long getDate(String str) {
		String digits = str.replaceAll("-", "").replaceAll(":", "")
				.replaceAll(" ", "").replaceAll("　", "");
		return Long.parseLong(digits);
	}

	/**
	 * Parses both texts as "yyyy-MM-dd HH:mm:ss". The millisecond difference is cut to whole
	 * minutes by integer division, then divided by 60.0. For example, 10:00 to 12:30 gives
	 * 9,000,000 ms, then 150 minutes, then 2.5. If parsing fails, between stays 0 and the result
	 * is 0.0.
	 */
	public double getTime(String s1, String s2) {
		SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long between = 0;
		try {
			Date begin = dfs.parse(s1);
			Date end = dfs.parse(s2);
			between = (end.getTime() - begin.getTime());// 得到两者的毫秒数
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		double hour = (between / (1000 * 60)) / 60.0;
		double min = 0.5;
		double s = 0.0;
		double se = 0.5;
		System.out.println(between + "--" + hour + "--" + min + "--" + s + "--"
				+ se);
		return hour;
	}

	/**
	 * Shows the stored date as yyyy-MM-dd. mMonth is zero-based, hence the +1.
	 */
	private void updateDateDisplay() {
		showDate.setText(new StringBuilder()
				.append(mYear)
				.append("-")
				.append(
						(mMonth + 1 < 10) ? ("0" + (mMonth + 1))
								: (mMonth + 1)).append("-").append(
						(mDay < 10) ? ("0" + mDay) : mDay));
	}

	/** Callback received when the user sets the date in the dialog */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		// Stores the picked date so that the next onPrepareDialog opens the picker on it.
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDateDisplay();
		}
	};

	/**
	 * Only DATE_DIALOG_ID produces a dialog. Any other id returns null.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, dateSetListener, mYear, mMonth,
					mDay);
			break;
		}
		return dialog;
	}

	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
		}
	}

	/**
	 * Reuses the intent field from findViews to open Apply_Complaint with a "type" extra, clearing
	 * activities above it.
	 */
	public void clickApply(View v) {
		this.intent.setClass(this, Apply_Complaint.class);
		this.intent.putExtra("type", "服务申请记录");
		this.intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		// Both the receiver owned by ChangCCodeView and this screen's own receiver are
		// unregistered, matching the registration in onCreate.
		unregisterReceiver(this.changCCodeView.getMyBroadCast1());
		unregisterReceiver(changeReceiver);
		super.onDestroy();
	}

	/**
	 * The dialog is created lazily. Because stopProgressDialog nulls the field, every later start
	 * builds a fresh dialog.
	 */
	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this, 0);
			progressDialog.setMessage("正在提交...");
		}
		progressDialog.show();
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	class ClickBack implements View.OnClickListener {
		public void onClick(View v) {
			Air_Time.this.finish();
		}
	}

	/**
	 * Maps the selected position straight into roomlist to pick the HouseId for submission.
	 */
	public class GetRoom implements AdapterView.OnItemSelectedListener {
		public void onNothingSelected(AdapterView<?> parent) {
		}

		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			roomid = roomlist.get(position).getRoomid();

		}
	}

	/**
	 * Reloads the client code and rooms whenever a "finishchange" broadcast arrives while the
	 * screen is alive.
	 */
	private class MyBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			getcurrentccode();
			getDataRoom();
		}
	}
}
