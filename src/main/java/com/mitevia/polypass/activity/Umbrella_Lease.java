/*
 * Runs an umbrella rental request form. On the first resume, and on each "finishchange" broadcast,
 * it fetches the user's client code and room list from a web service on background threads. It
 * then lets the user pick a room, contact data and a rental window, and submits them as one
 * service request. Worker threads pass results back by writing shared fields (response, result,
 * roomlist, message) and posting numbered messages to handler, whose switch updates the screen.
 * checkInput must run before the submit thread starts, because it copies the form texts into the
 * fields that thread sends.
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Umbrella_Lease extends ParentActivity {
	/**
	 * Read in onCreate to decide whether the thread policy is replaced.
	 */
	public static final String VERSION = Build.VERSION.RELEASE;

	/**
	 * Message code for dateandtimeHandler; DATE_DIALOG_ID is the managed dialog id. Both values
	 * are local to this class.
	 */
	private static final int SHOW_DATAPICK = 0;
	private static final int DATE_DIALOG_ID = 1;

	/**
	 * Filled by parseResponse on a worker thread. Its order matches the spinner positions, which
	 * GetRoom uses to map a selection to a room id.
	 */
	private List<RoomBean> roomlist;
	private List<ApplyBean> applylist;
	private CustomerSpinner roomsp;
	private ArrayAdapter<String> adapter;
	private ArrayList<String> listroom;
	private ImageButton btnback, btnmenu;
	private Intent intent;
	private TextView txtleft, txttitle, txtname, txtphone, txtsucmail,
			txttime;
	/**
	 * Written by getValue's thread. result keeps the last ErrorMessage, which handler cases 2, 17
	 * and 20 display.
	 */
	private String response = null;
	private String result = null;
	private EditText contactname, contactphone, edtcount;
	private EditText applycontent, edtunitname;

	private double addtime = 0;

	private TextView showDate, addstartdate, addenddate;

	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;
	private String startdate = null;
	private String enddate = null;

	private MyBroadCast changeReceiver;
	/**
	 * Stays true until the first onResume has fetched the client code and rooms.
	 */
	private boolean first = true;
	private ProgressBar progres;
	/**
	 * Stays null until a spinner item is selected. It is sent as HouseId on submission.
	 */
	private String roomid = null;

	private String state = null;
	private String message = null;
	private CustomProgressDialog progressDialog;
	private Handler handler;

	/**
	 * date holds today as a yyyyMMdd number. datetime holds the build time as a twelve-digit
	 * yyyyMMddHHmm number, compared against the picked times.
	 */
	private int date = 0;
	private long datetime;
	private String halfHour;
	private String dates = null;
	private String content = null;
	private String cname = null;
	private String cphone = null;
	private String uname = null;
	private String count = null;
	private String nameSpace, methodName;
	private ChangCCodeView changCCodeView;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// StrictMode exists only from Android 2.3, so release "2.2" skips it. On other releases
		// every thread-policy check is lifted.
		if (!VERSION.equals("2.2")) {

			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉系统的改变标体
		this.setContentView(R.layout.umbrella_lease);
		findViews();
		// 添加BroadcastReceiver
		IntentFilter f = new IntentFilter();
		// A "finishchange" broadcast makes MyBroadCast refetch the client code and rooms. The
		// receiver is unregistered in onDestroy.
		f.addAction("finishchange");
		changeReceiver = new MyBroadCast();
		registerReceiver(changeReceiver, f);
		// Created in onCreate, so handleMessage runs on the main thread, and every view change
		// from worker results goes through here.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Posted by clickSubmitApply before the submit thread starts, so the progress
				// dialog appears at once.
				case 0:
					startProgressDialog();

					break;
				// Names are copied in roomlist order, so spinner position i matches
				// roomlist.get(i). The selection listener is attached only here, after the list is
				// set.
				case 1:
					changCCodeView.setVisibility(View.VISIBLE);
					listroom = new ArrayList<String>();
					for (int i = 0; i < roomlist.size(); i++) {
						listroom.add(roomlist.get(i).getRoomname());
					}
					if (listroom.size() > 0) {
						roomsp.setList(listroom);

						adapter = new ArrayAdapter<String>(
								Umbrella_Lease.this, R.layout.myspinner, listroom);
						progres.setVisibility(View.GONE);
						roomsp.setVisibility(View.VISIBLE);
						roomsp.setAdapter(adapter);
					}

					roomsp.setOnItemSelectedListener(new GetRoom());
					break;
				// Posted when the room request fails with IsRightUser "false". The isFinishing
				// check avoids attaching a dialog to an activity that is closing.
				case 2:

					if (!Umbrella_Lease.this.isFinishing()) {
						new AlertDialog.Builder(Umbrella_Lease.this)
								.setTitle(result + "").setPositiveButton("确定",

								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										stopProgressDialog();

										Intent intent = new Intent(
												Umbrella_Lease.this,
												BindClientCode.class);

										// FLAG_ACTIVITY_CLEAR_TOP finishes the activities above
										// BindClientCode, this one included, if BindClientCode is
										// already in the task.
										intent.putExtra("param", 1);

										// 销毁之前的栈
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent);

									}
								}).setNegativeButton("取消",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												Umbrella_Lease.this.finish();

											}
										}).show();
					}

					break;
				// Covers every failure to fetch or parse. It also stops the progress dialog, so a
				// failed submission dismisses it.
				case 3:
					changCCodeView.setVisibility(View.VISIBLE);
					progres.setVisibility(View.GONE);

					Toast.makeText(Umbrella_Lease.this, "没有相关的信息！",
							3000).show();
					stopProgressDialog();
					break;
				// Cases 4, 6, 7 and 8 come from checkInput, one per failed rule: missing field,
				// bad phone number, start not after now, end not after start.
				case 4:
					Toast.makeText(Umbrella_Lease.this,
							"相关信息没有填写完整！", 3000).show();
					break;
				case 5:
					Toast.makeText(Umbrella_Lease.this, "预约时间不能小于当前时间！",
							3000).show();

					break;
				case 6:
					Toast.makeText(Umbrella_Lease.this, "手机号码不正确！",
							3000).show();
					break;
				case 7:
					Toast.makeText(Umbrella_Lease.this,
							"租借日期不能小于当前日期！", 3000).show();
					break;
				case 8:
					Toast.makeText(Umbrella_Lease.this,
							"归还日期不能小于等于租借日期！", 3000).show();

					break;
				case 9:
					Toast.makeText(Umbrella_Lease.this, "服务内容不够详细！",
							3000).show();
					break;
				case 10:
					Toast.makeText(Umbrella_Lease.this, "ok", 3000)
							.show();
					break;
				// The submission reply had a State other than "true".
				case 11:

					Toast.makeText(Umbrella_Lease.this, "提交失败！", 3000)
							.show();
					stopProgressDialog();
					break;
				// Successful submission: shows the server's Message and closes the screen.
				case 12:

					Toast.makeText(Umbrella_Lease.this, message + "",
							3000).show();
					stopProgressDialog();
					Umbrella_Lease.this.finish();
					break;

				// Submission failed with IsSuccess not "true". ErrorMessage is shown from result.
				case 17:

					Toast.makeText(Umbrella_Lease.this, result + "",
							3000).show();
					stopProgressDialog();
					break;

				// The room request failed for a recognised user. A single placeholder item is
				// shown, the spinner is made unclickable and no GetRoom listener is attached, so
				// roomid keeps its earlier value.
				case 20:
					changCCodeView.setVisibility(View.VISIBLE);
					Toast.makeText(Umbrella_Lease.this, result + "",
							3000).show();

					listroom = new ArrayList<String>();
					listroom.add("没有房间");

					if (listroom.size() > 0) {
						roomsp.setList(listroom);
						adapter = new ArrayAdapter<String>(
								Umbrella_Lease.this, R.layout.myspinner, listroom);
						progres.setVisibility(View.GONE);
						roomsp.setVisibility(View.VISIBLE);
						roomsp.setAdapter(adapter);
					}

					roomsp.setClickable(false);
					break;
				case 21:

					// Posted only by getcurrentccode, with the code to show in msg.obj.
					if (msg.obj != null) {
						String clientcode = (String) msg.obj;
						changCCodeView.getTv_ccode().setText(clientcode);
					}

					break;

				}
			}
		};

	}

	@Override
	protected void onResume() {
		// The first resume, or a set StaticBean.Change, fetches the client code and rooms once. The
		// flag is then cleared so later resumes do not refetch.
		if (StaticBean.Change) {
			getcurrentccode();
			getDataRoom();
			StaticBean.Change = false;
		} else if (first) {
			getcurrentccode();
			getDataRoom();
			first = false;
		}
		super.onResume();
	}

	/**
	 * Runs on its own thread, separate from the room request. It posts 21 only when IsSuccess is
	 * "true"; otherwise it stays silent. Its local nameSpace and methodName shadow the fields, so
	 * it does not overwrite the values getRooms sets.
	 */
	private void getcurrentccode() {

		new Thread(new Runnable() {

			@Override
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

					System.out.println(params
							+ "------------------------------");
					String response = WebServiceUtil.CallWebService(StaticBean.URL,
							nameSpace, methodName, params);
					Log.i("currentccode", response);
					if (response != null) {
						try {
							JSONObject item = new JSONObject(response);
							String suc = item.optString("IsSuccess");
							String msg = item.optString("ErrorMessage");

							// optString returns an empty string for a missing key, so a reply
							// without IsSuccess counts as failure here.
							if (suc.equals("true")) {
								String clientcode = item
										.optString("ClientCodeToShow");

								Message msg1 = handler.obtainMessage();
								msg1.what = 21;
								msg1.obj = clientcode;
								handler.sendMessage(msg1);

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
	 * 系统组件初始化
	 */

	public void findViews() {
		// Must run before onResume, because getRooms and the handler use roomsp and progres found
		// here.
		changCCodeView = (ChangCCodeView) findViewById(R.id.changecode);
		roomsp = (CustomerSpinner) findViewById(R.id.rspinner);
		progres = (ProgressBar) findViewById(R.id.rspinners);

		intent = new Intent();
		btnback = (ImageButton) findViewById(R.id.top_img_back);
		btnback.setImageResource(R.drawable.d_topback);
		btnback.setVisibility(View.VISIBLE);
		btnback.setBackgroundResource(R.drawable.btn_back_bg);
		btnback.setOnClickListener(new ClickBack());
		txttitle = (TextView) findViewById(R.id.txtname);
		txttitle.setText("雨伞租借");
		txtname = (TextView) findViewById(R.id.txtaname);
		txtphone = (TextView) findViewById(R.id.txtaphone);
		txtsucmail = (TextView) findViewById(R.id.txt_retrieve_pwd);
		// The snapshot is taken once, when the screen is built. checkInput therefore compares
		// against that moment, not the moment of submission.
		Calendar mycalendar = Calendar.getInstance(Locale.CHINA);
		Date mydate = new Date();
		mycalendar.setTime(mydate);
		mYear = mycalendar.get(Calendar.YEAR);
		mMonth = mycalendar.get(Calendar.MONTH);
		mDay = mycalendar.get(Calendar.DAY_OF_MONTH);
		mHour = mycalendar.get(Calendar.HOUR_OF_DAY);
		mMinute = mycalendar.get(Calendar.MINUTE);
		contactname = (EditText) findViewById(R.id.edcontactname);
		contactphone = (EditText) findViewById(R.id.edtcontactphone);
		applycontent = (EditText) findViewById(R.id.servicecontent);
		// Month and day are zero-padded; for example, month index 2 becomes "03" and day 5 becomes
		// "05", giving an eight-digit yyyyMMdd number.
		date = Integer.parseInt(mYear + ""
				+ ((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1) + "")
				+ (mDay < 10 ? "0" + mDay : mDay + ""));
		// Rounds the minute down to a half hour: 44 gives "30", 29 gives "00".
		if(mMinute<30){
			halfHour="00";
		}else{
			halfHour="30";
		}
		// Hour 9 and minute 7 append "0907". The result has twelve digits on the same scale as
		// getDate of a "Y-MM-DD hh:mm" text.
		datetime = Long.parseLong(mYear
				+ ""
				+ ((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1) + "")
				+ (mDay < 10 ? "0" + mDay : mDay + "")
						+ (mHour < 10 ? "0" +mHour: mHour + "")
						+ (mMinute < 10 ? "0" + mMinute : mMinute + ""));
		// Shares today as a yyyyMMdd string through StaticBean.
		StaticBean.E = mYear
				+ ""
				+ ((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1) + "")
				+ (mDay < 10 ? "0" + mDay : mDay + "");

		txttime = (TextView) findViewById(R.id.txt_addtime);
		showDate = (TextView) findViewById(R.id.edtstarttime);

		// Only year and month are shown until a date is picked; updateDateDisplay adds the day.
		showDate.setText(mYear + "-" + ((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1)));
		addstartdate = (TextView) findViewById(R.id.edtaddtime);
		addenddate = (TextView) findViewById(R.id.edtaddendtime);
		contactname = (EditText) findViewById(R.id.edcontactname);
		edtunitname = (EditText) findViewById(R.id.edcontactunitsname);
		edtcount = (EditText) findViewById(R.id.edtcontactcount);

		// Fills the contact fields from the owner in StaticBean after 2000 ms. NAME and PHONE must
		// be non-null here, or equals throws.
		new Handler().postDelayed(

		new Runnable() {

			@Override
			public void run() {
				cname = StaticBean.NAME;
				cphone = StaticBean.PHONE;
				if (!cname.equals("")) {
					contactname.setText(cname + "");
				}

				// Looks up the same view that findViews already stored.
				contactphone = (EditText) findViewById(R.id.edtcontactphone);
				if (!cphone.equals("")) {
					contactphone.setText(cphone + "");
				}

			}
		}, 2000);

	}

	public void getDataRoom() {
		getRooms();
	}

	/**
	 * Runs on the main thread, because it swaps the spinner for the progress bar before the
	 * request starts. num 1 routes the reply to room parsing.
	 */
	public void getRooms() {
		roomsp.setVisibility(View.GONE);
		progres.setVisibility(View.VISIBLE);
		nameSpace = "http://tempuri.org/";
		methodName = "GetUserHouses";
		String userid = StaticBean.USERID;

		JSONObject param = new JSONObject();
		try {
			param.put("userid", userid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String params = param.toString();
		System.out.println(params + "-----------------------------");
		getValue(StaticBean.URL, nameSpace, methodName, params, 1);
	}

	/**
	 * Shared by the room request (num 1) and the submission (num 2). Replies that succeed go to
	 * parseResponse; each kind of failure posts its own handler code.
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
							// For rooms, a failure is split on IsRightUser. A missing key yields
							// "", so only an explicit "false" leads to the rebinding dialog (2);
							// anything else shows the no-room placeholder (20).
							if (num == 1) {
								if (suc.equals("true")) {
									parseResponse(response, num);

								} else {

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

									handler.sendEmptyMessage(17);

								}

							}

						} catch (Exception e) {
							System.out.println(e + "-e----------------------------");
							e.printStackTrace();
							// Unreadable JSON, a null reply or a thrown call all end in case 3,
							// which also dismisses a submission's progress dialog.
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

	/**
	 * Parses on a further thread. Case 1 fills roomlist and posts 1, or posts 3 when the list is
	 * empty or unreadable. Case 2 hands the response to getResult.
	 */
	public void parseResponse(String response, int num) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				switch (num) {
				case 1:
					try {
						roomlist = new ArrayList<RoomBean>();
						roomlist = SQTUtil.getRoom(response);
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

					getResult(response);
					break;
				}

			}

		}).start();

	}

	/**
	 * Runs on the thread started by parseResponse. It reads the keys State and Message, not
	 * IsSuccess and ErrorMessage, and posts 12 only for State "true".
	 */
	public void getResult(String response) {

		if (response != null) {
			try {
				JSONObject item = new JSONObject(response);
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
	 * Goes through dateandtimeHandler, which calls showDialog with DATE_DIALOG_ID.
	 */
	public void clickStartDatea(View v) {
		Message msg = new Message();
		msg.what = SHOW_DATAPICK;
		dateandtimeHandler.sendMessage(msg);

	}

	private String minuteMark;

	/**
	 * minuteMark is shared by both pickers and rounds down to a half hour. The text has the form
	 * "Y-MM-DD hh:mm", which getDate later turns into twelve digits. monthOfYear is padded exactly
	 * as the picker passes it.
	 */
	public void clickAddStartDate(View v) {

		new MyDateTimePickerDialog(Umbrella_Lease.this,
				new MyDateTimePickerDialog.OnDateTimeSetListener() {

					@Override
					public void onDateTimeSet(int year, int monthOfYear,
							int dayOfMonth, int hour, int minute) {
						if (minute < 30) {
							minuteMark = "00";
						} else {
							minuteMark = "30";
						}
						addstartdate.setText(year
								+ "-"
								+ (monthOfYear < 10 ? "0" + monthOfYear
										: monthOfYear) + "-"
								+ (dayOfMonth < 10 ? "0" + dayOfMonth
										: dayOfMonth) + " "
								+ (hour < 10 ? "0" + hour : hour) + ":"
								+ minuteMark

						);
					}
				}).show();
	}

	/**
	 * Same formatting as clickAddStartDate, written to the end-time field.
	 */
	public void clickAddEndDate(View v) {

		new MyDateTimePickerDialog(Umbrella_Lease.this,
				new MyDateTimePickerDialog.OnDateTimeSetListener() {

					@Override
					public void onDateTimeSet(int year, int monthOfYear,
							int dayOfMonth, int hour, int minute) {
						if (minute < 30) {
							minuteMark = "00";
						} else {
							minuteMark = "30";
						}
						addenddate.setText(year
								+ "-"
								+ (monthOfYear < 10 ? "0" + monthOfYear
										: monthOfYear) + "-"
								+ (dayOfMonth < 10 ? "0" + dayOfMonth
										: dayOfMonth) + " "
								+ (hour < 10 ? "0" + hour : hour) + ":"
								+ minuteMark);
					}
				}).show();
	}

	/**
	 * 提交订单
	 */
	public void clickSubmitApply(View v) {

		try {
			// checkInput runs on the main thread and fills cname, cphone, content, uname, count,
			// startdate and enddate. The thread below sends those fields.
			if (checkInput()) {
				handler.sendEmptyMessage(0);

				new Thread(new Runnable() {

					@Override
					public void run() {
						nameSpace = "http://tempuri.org/";
						methodName = "ApplyPropertyService";
						String userid = StaticBean.USERID;
						JSONObject param = new JSONObject();
						// An empty note is replaced with "无" before it is built into Description.
						if (content.equals("")) {
							content = "无";

						}
						try {
							param.put("userid", userid);
							param.put("HouseId", roomid);
							// The service type name is the title text set in findViews.
							param.put("ServiceTypeName",
									txttitle.getText().toString().trim());
							param.put("ContactName", cname);
							param.put("Phone", cphone);
							param.put("Appointment", StaticBean.DATES);
							param.put("StartTime", startdate);
							param.put("EndTime", enddate);
							param.put("Description", "单位名称:" + uname
									+ "\n借租数量:" + count + "\n其它要求:" + content);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						String params = param.toString();
						System.out.println(params
								+ "-----------------------------");
						// getValue starts yet another thread. num 2 sends a successful reply to
						// getResult.
						getValue(StaticBean.URL, nameSpace, methodName, params, 2);

					}

				}).start();

			}
		} catch (ParseException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Rules are checked in order, and the first failure posts one message and returns false. Only
	 * when all rules pass is true returned. The fields are assigned even when a rule fails.
	 */
	public boolean checkInput() throws ParseException {
		boolean ok = false;
		startdate = addstartdate.getText().toString().trim();
		enddate = addenddate.getText().toString().trim();
		cname = contactname.getText().toString().trim();
		cphone = contactphone.getText().toString().trim();
		content = applycontent.getText().toString().trim();
		uname = edtunitname.getText().toString().trim();
		count = edtcount.getText().toString().trim();

		if (startdate.equals("") || enddate.equals("") || cname.equals("")
				|| cphone.equals("") ||uname.equals("") || count.equals("")) {
			handler.sendEmptyMessage(4);

		} else {

			CheckUtil check = new CheckUtil();
			boolean ischeck = check.checkMobileNO(cphone);
			if (ischeck) {
				System.out.println(datetime+"当年时分");
				// Both sides are twelve-digit numbers. For example, a start of "… 10:30" becomes
				// …1030 and must exceed datetime; the end must then exceed the start.
				if (getDate(startdate) > datetime) {

					if (getDate(enddate) > getDate(startdate)) {
						ok = true;
					} else {

						handler.sendEmptyMessage(8);

					}

				} else {

					handler.sendEmptyMessage(7);

				}

			} else {

				handler.sendEmptyMessage(6);

			}
		}

		return ok;
	}

	/**
	 * Strips hyphens, colons and both ASCII and full-width spaces, then parses the remaining
	 * digits. An empty text or any other character left over makes Long.parseLong throw
	 * NumberFormatException, which is why checkInput tests for empty fields first.
	 */
	public Long getDate(String str) {
		str = str.replaceAll("-", "");
		str = str.replaceAll(":", "");
		str = str.replaceAll(" ", "");
		str = str.replaceAll("　", "");
		return Long.parseLong(str);
	}

	/**
	 * Unlike the initial text in findViews, this also shows the day, zero-padded.
	 */
	private void updateDateDisplay() {
		showDate.setText(new StringBuilder().append(mYear).append("-").append(
				(mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
				.append("-").append((mDay < 10) ? "0" + mDay : mDay));

	}

	/**
	 * The picked values are stored in mYear, mMonth and mDay, which onPrepareDialog uses the next
	 * time the dialog opens.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDateDisplay();
		}
	};

	public void clickApply(View v) {
		// Reuses the intent field created in findViews and passes the record type as the "type"
		// extra.
		intent.setClass(this, Apply_Complaint.class);
		intent.putExtra("type", "服务申请记录");
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);

	}

	Handler dateandtimeHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SHOW_DATAPICK:
				showDialog(DATE_DIALOG_ID);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		DatePickerDialog datepick = null;

		switch (id) {
		case DATE_DIALOG_ID:

			// Activity calls onCreateDialog once per id; later showDialog calls reuse the dialog
			// after onPrepareDialog.
			datepick = new DatePickerDialog(this, dateSetListener, mYear,
					mMonth, mDay);
			break;
		}
		return datepick;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
		}
	}

	class ClickBack implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Umbrella_Lease.this.finish();
		}
	}
	// 系统退出

	@Override
	protected void onDestroy() {
		// 取消注册 广播接收器
		unregisterReceiver(changCCodeView.getMyBroadCast1());
		// The view's own receiver, obtained from changCCodeView, is unregistered here along with
		// changeReceiver.
		unregisterReceiver(changeReceiver);

		super.onDestroy();
	}

	public class GetRoom implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {

			// The position indexes roomlist directly. This holds because case 1 builds the spinner
			// items from roomlist in the same order.
			roomid = roomlist.get(position).getRoomid();

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	}

	/**
	 * 申请中对话框
	 */
	private void startProgressDialog() {
		// Created lazily. stopProgressDialog sets the field back to null, so each submission
		// builds a fresh dialog.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(
					Umbrella_Lease.this, 0);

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

	// android 自定义广播接收器
	private class MyBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// onReceive runs on the main thread, which getRooms needs because it changes view
			// visibility before starting its thread.
			getcurrentccode();
			getDataRoom();

		}

	}

}
