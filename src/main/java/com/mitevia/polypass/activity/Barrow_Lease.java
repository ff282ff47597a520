/*
 * Runs a cart-rental request form. On resume it fetches the user's client code and room list on
 * worker threads, and those threads report back by sending numbered messages to the main-thread
 * handler. The handler then updates the views, shows toasts or dialogs, or finishes the activity.
 * Submitting first checks the form on the main thread and copies it into fields. A worker then
 * sends those fields to the ApplyPropertyService web method, and the reply passes back through
 * getValue and parseResponse to the same handler. Several fields are written by worker threads and
 * read inside the handler.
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

public class Barrow_Lease extends ParentActivity {
	private ChangCCodeView changCCodeView;
	private ProgressBar progres;
	private Intent intent; //意图
	private Handler handler;
	/**
	 * Raw reply of the most recent getValue call, which the room load and the submission both
	 * overwrite.
	 */
	private String response = null;
	private String nameSpace;// 命名空间
	private String methodName;// 方法
	/**
	 * ErrorMessage from the last getValue reply, shown by handler cases 2, 17 and 20.
	 */
	private String result = null;
	private List<ApplyBean> applylist;
	private List<RoomBean> roomlist;
	private ArrayList<String> listroom;
	private CustomerSpinner roomsp ;//房间
	private ArrayAdapter<String> adapter =null;
	private double addtime =0;
	/**
	 * HouseId sent on submit; it stays null until the room spinner's listener fires.
	 */
	private String roomid =null;
	private String state =null;
	/**
	 * Message text from a submit reply, shown by handler case 12 just before the activity closes.
	 */
	private String message = null;
	private EditText contactname,contactphone,applycontent,edtunitname,edtcount;//联系人,联系人电话,内容,单位名称,借用数量
	private TextView  txtname,txtphone,showDate,addstartdate,addenddate,//时间
	txtleft,txttitle,txtsucmail,txttime;
	private String minuteMark,halfHour;
	private ImageButton btnmenu,btnback;
	private String cname,cphone,uname,count,dates;//姓名,电话
	private String startdate,enddate;//开始/结束时间
	private String content = null;
	private long datetime;
	/**
	 * Makes onResume load data only on its first run, unless StaticBean.Change asks for a reload.
	 */
	private boolean first = true;
	/**
	 * Today as an int of the form yyyyMMdd; eight digits fit in an int, unlike the twelve-digit
	 * datetime.
	 */
	private int date;
	private MyBroadCast changeReceiver;
	private CustomProgressDialog progressDialog;
	public static final String VERSION = Build.VERSION.RELEASE;
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;
	private static final int DATE_DIALOG_ID = 1;
	private static final int SHOW_DATAPICK = 0;
	/**
	 * Called by the dialog that showDialog(DATE_DIALOG_ID) opens; it stores the chosen day and
	 * rewrites showDate.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener =
		new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year,
				int monthOfYear, int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDateDisplay();
		}		
	};	
	
	@SuppressLint("NewApi") protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any release other than "2.2" gets a permit-all thread policy, which lifts StrictMode's
		// checks on the main thread.
		if (!VERSION.equals("2.2")) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
			.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		//隐藏系统自带标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.barrow_lease);			
		// findViews runs before the handler is created, so its delayed runnable and its fields are
		// ready before onResume starts any worker that posts messages.
		findViews();	
		//注册广播
		IntentFilter filter = new IntentFilter();
		// MyBroadCast reloads the client code and rooms whenever a "finishchange" broadcast
		// arrives; onDestroy unregisters it.
		filter.addAction("finishchange");
		changeReceiver = new MyBroadCast();
		this.registerReceiver(changeReceiver, filter);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Message codes come from getValue, parseResponse, getResult, checkInput,
				// getcurrentccode and clickSubmitApply, and each one is handled here on the main
				// thread.
				switch (msg.what) {
				case 0:
					startProgressDialog();
					break;
				// parseResponse sends 1 only when roomlist has at least one entry. listroom is
				// built in the same order as roomlist, so a spinner position also indexes roomlist
				// in GetRoom.
				case 1://加载房间数据成功
					changCCodeView.setVisibility(View.VISIBLE);
					listroom = new ArrayList<String>();
					for (int i = 0; i < roomlist.size(); i++) { 
						listroom.add(roomlist.get(i).getRoomname());	
					}
					if (listroom.size() > 0) {
						roomsp.setList(listroom);
						adapter = new ArrayAdapter<String>(Barrow_Lease.this,R.layout.myspinner,listroom);				
						progres.setVisibility(View.GONE);
						roomsp.setVisibility(View.VISIBLE);
						roomsp.setAdapter(adapter);
					}
					roomsp.setOnItemSelectedListener(new GetRoom());
					break;
				// Sent when room loading fails and the reply's IsRightUser is "false". Confirming
				// opens BindClientCode with param 1; cancelling closes this screen.
				case 2://非有效用户,跳转绑定客户代码
					stopProgressDialog();
					if (!isFinishing()) {
						new AlertDialog.Builder(Barrow_Lease.this)
						.setTitle(result + "")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								stopProgressDialog();
								Intent intent = new Intent(Barrow_Lease.this,BindClientCode.class);
								intent.putExtra("param", 1);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}							
						}).show();
					}
					break;	
				// Code 3 covers an empty room list, a null reply, and any exception while calling
				// or parsing.
				case 3://加载没有数据
					changCCodeView.setVisibility(View.VISIBLE);
					progres.setVisibility(View.GONE);
					Toast.makeText(Barrow_Lease.this, "没有相关的信息！", 3000).show();
					stopProgressDialog();
					break;
				case 4://相关信息没有填写完整
					Toast.makeText(Barrow_Lease.this, "相关信息没有填写完整！",3000).show();
					break;
				case 5://预约时间不能小于当前时间
					Toast.makeText(Barrow_Lease.this, "预约时间不能小于当前时间！",3000).show();
					break;
				case 6://手机号码不正确
					Toast.makeText(Barrow_Lease.this, "手机号码不正确！",3000).show();
					break;
				case 7://租借时间不能小于当前时间
					Toast.makeText(Barrow_Lease.this, "租借日期不能小于当前日期！",3000).show();
					break;
				case 8://归还日期小于等于租借日期
					Toast.makeText(Barrow_Lease.this,"归还日期不能小于等于租借日期！", 3000).show();
					break;
				case 9://服务内容描述不够详细
					Toast.makeText(Barrow_Lease.this, "服务内容不够详细！",3000).show();
					break;
				case 10://ok 
					Toast.makeText(Barrow_Lease.this, "ok", 3000).show();
					break;	
				case 11:
					Toast.makeText(Barrow_Lease.this, "提交失败！",3000).show();
					stopProgressDialog();
					break;
				case 12:
					Toast.makeText(Barrow_Lease.this, message+"",3000).show();
					stopProgressDialog();
					finish();
					break;
				// The submit reply's IsSuccess was not "true", so ErrorMessage is shown and the
				// progress dialog is closed.
				case 17:
					Toast.makeText(Barrow_Lease.this, result+"",3000).show();
					stopProgressDialog();
					break;	
				// Room loading failed for an allowed user. A single placeholder entry fills the
				// spinner, and no GetRoom listener is attached, so roomid stays as it was.
				case 20://没有房间数据
					changCCodeView.setVisibility(View.VISIBLE);
					Toast.makeText(Barrow_Lease.this,result+"", 3000).show();
					listroom = new ArrayList<String>();
					listroom.add("没有房间");
					if (listroom.size() > 0) {
						roomsp.setList(listroom);
						adapter = new ArrayAdapter<String>(Barrow_Lease.this,R.layout.myspinner,listroom);				
						progres.setVisibility(View.GONE);
						roomsp.setVisibility(View.VISIBLE);
						roomsp.setAdapter(adapter);
					}
					roomsp.setClickable(false);
					break;
				// Puts the client code fetched by getcurrentccode into the code view; a null obj
				// leaves the view as it is.
				case 21:
					if (msg.obj != null) {
						String clientcode = (String) msg.obj;
						changCCodeView.getTv_ccode().setText(clientcode);
					}
					break;
				default:
					break;
				}
			}
		};		
	}
	
	/*
	 * 刷新客户代码和房间信息
	 */
	protected void onResume() {
		// A set StaticBean.Change forces a reload even after the first resume and is then cleared,
		// so it triggers just once per setting.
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
	};
	
	/**
	 * 获取用户当前注册成功了的客户代码号
	 */
	private void getcurrentccode() {
		// Runs on its own thread, so the network call stays off the main thread and the result
		// comes back only through message 21.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					String nameSpace = "http://tempuri.org/";
					String methodName = "GetUserClientCode";
					String userid = StaticBean.USERID;
					JSONObject param = new JSONObject();
					try {
						param.put("userid", userid);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					String params = param.toString();
					System.out.println(params + "------------------------------");
					String response = WebServiceUtil.CallWebService(StaticBean.URL, nameSpace, methodName, params);
					Log.i("currentccode", response);
					if (response != null) {
						try {
							JSONObject item = new JSONObject(response);
							String suc = item.optString("IsSuccess");
							item.optString("ErrorMessage");
							// A failed or unparsable reply sends no message at all, so the code
							// view simply keeps its current text.
							if (suc.equals("true")) {
								String clientcode = item.optString("ClientCodeToShow");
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
				} catch (Exception e) {
					e.printStackTrace();
					
				}
			}
		});
		thread.start();
	}
	
	/**初始化控件**/
	@SuppressWarnings("deprecation")
	public void findViews() {
		// Besides looking up the views, this captures the current time once, and checkInput later
		// compares chosen times against that moment.
		changCCodeView=(ChangCCodeView) findViewById(R.id.changecode);
		roomsp = (CustomerSpinner) findViewById(R.id.rspinner);
		progres = (ProgressBar) findViewById(R.id.rspinners);
		intent = new Intent();
		btnback = (ImageButton) findViewById(R.id.top_img_back);
		btnback.setImageResource(R.drawable.d_topback);
		btnback.setVisibility(View.VISIBLE);
		btnback.setBackgroundResource(R.drawable.btn_back_bg);
		btnback.setOnClickListener(new ClickBack());
		txttitle = (TextView) findViewById(R.id.txtname);	
		txttitle.setText("小推车租借");
		txtname = (TextView) findViewById(R.id.txtaname);
		txtphone = (TextView) findViewById(R.id.txtaphone);
		txtsucmail = (TextView) findViewById(R.id.txt_retrieve_pwd);
		//当前时间
		//获取日历对象
		Calendar mycalendar=Calendar.getInstance(Locale.CHINA);
		Date mydate=new Date(); //获取当前日期Date对象
		mycalendar.setTime(mydate);//为Calendar对象设置时间为当前日期
		//初始化日期
		mYear = mycalendar.get(Calendar.YEAR);
		mMonth = mycalendar.get(Calendar.MONTH);
		mDay = mycalendar.get(Calendar.DAY_OF_MONTH);
		//初始化时间
		mHour = mycalendar.get(Calendar.HOUR_OF_DAY);
		mMinute = mycalendar.get(Calendar.MINUTE);		
		contactname = (EditText) findViewById(R.id.edcontactname);
		contactphone = (EditText) findViewById(R.id.edtcontactphone);
		applycontent = (EditText) findViewById(R.id.servicecontent);
		// Month and day are zero-padded so the digits keep a fixed width; for example, mMonth 0
		// becomes "01".
		date = Integer.parseInt(new StringBuilder().append(mYear)
				.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
				.append((mDay < 10) ? "0" + mDay : mDay).toString());//系统当前时间转换格式
		// Rounds the current minute down to 00 or 30, the same way the pickers round.
		if (mMinute < 30) {
			halfHour = "00";
		} else {
			halfHour = "30";
		}
		// yyyyMMdd plus hour and minute gives 12 digits, which is more than 2147483647, so it
		// needs a long. checkInput compares it with getDate of the start time, which has the same
		// layout. The minutes here are exact and not rounded to the half hour.
		datetime = Long.parseLong(new StringBuilder().append(mYear)
				.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
				.append((mDay < 10) ? "0" + mDay : mDay)
				.append((mHour < 10) ? "0" + mHour : mHour)
				.append((mMinute < 10) ? "0" + mMinute : mMinute).toString());
		// Publishes today as yyyyMMdd in StaticBean.E for other code to read.
		StaticBean.E = new StringBuilder().append(mYear)
				.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
				.append((mDay < 10) ? "0" + mDay : mDay).toString();
		//默认时间
		txttime = (TextView) findViewById(R.id.txt_addtime);
		showDate = (TextView) findViewById(R.id.edtstarttime);	
		// This first text has only the year and month; updateDateDisplay adds the day once a date
		// is picked.
		showDate.setText(new StringBuilder().append(mYear).append("-").append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1)));
		addstartdate = (TextView) findViewById(R.id.edtaddtime);
		addenddate = (TextView) findViewById(R.id.edtaddendtime);
		//姓名
		contactname = (EditText) findViewById(R.id.edcontactname);		
		edtunitname = (EditText) findViewById(R.id.edcontactunitsname);
		edtcount = (EditText) findViewById(R.id.edtcontactcount);
		// Two seconds after setup, the form is filled with the stored name and phone when they are
		// not empty, which overwrites any text typed into those fields before then.
		new android.os.Handler().postDelayed(new Runnable() {
			public void run() {
				cname = StaticBean.NAME;
				cphone = StaticBean.PHONE;
				if (!cname.equals("")) {//用户不为空	
					contactname.setText(cname + "");
				}
				contactphone = (EditText) findViewById(R.id.edtcontactphone);
				if (!cphone.equals("")) {//电话不为空			
					contactphone.setText(cphone + "");
				}
			}
		}, 2000);
	}

	/**查询房间信息*/
	public void getDataRoom() {
		getRooms();
	}
	
	/**获取房间信息**/
	public void getRooms() {
		// Hides the spinner and shows the progress bar until the handler receives code 1, 3 or 20.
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
		// Type 1 routes the reply to room parsing and sets the room-specific failure handling in
		// getValue.
		getValue(StaticBean.URL, nameSpace, methodName, params, 1);
	}

	/**
	 * 多线程处理数据
	 */
	public void getValue(final String url, final String namespace, final String method, final String params, final int type) {
		// Type 1 is a room load and type 2 is a submission. On success both go on to
		// parseResponse; failures map to 2 or 20 for rooms and to 17 for submits, and missing or
		// unparsable replies map to 3.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					response = WebServiceUtil.CallWebService(url, namespace, method, params);
					if (response != null) {
						try {
							JSONObject item = new JSONObject(response);
							String suc = item.optString("IsSuccess");
							result = item.optString("ErrorMessage");		
							if (type == 1) {
								if (suc.equals("true")) {
									parseResponse(response,type);
								} else if ("false".equals(item.optString("IsRightUser"))) {
									handler.sendEmptyMessage(2);
								} else {
									handler.sendEmptyMessage(20);
								}
							} else {
								if (suc.equals("true")) {
									parseResponse(response,type);
								} else {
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
				} catch (Exception e) {
					e.printStackTrace();	
					handler.sendEmptyMessage(3);
				}
			}
		});
		thread.start();
	}

	/**
	 * 多线程方式处理数据
	 */
	public void parseResponse(final String response,final int type) {
		// Starts another thread instead of parsing on the caller's thread, so the reply is parsed
		// after getValue's worker has already returned.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				switch (type) {
				case 1:
					try {
						roomlist = new ArrayList<RoomBean>();
						// The list made on the line above is replaced at once by the list SQTUtil
						// parses; a JSONException from it is reported as code 3.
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
				default:
					break;
				}
			}
		});
		thread.start();
	}

	/**
	 * Checks the State key, not IsSuccess: "true" sends 12, which closes the screen, and anything
	 * else sends 11. A parse error sends nothing, so the progress dialog stays open.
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
	 * 时间点击
	 */
	Handler dateandtimeHandler = new Handler() {
		// Posting SHOW_DATAPICK and handling it here shows the date dialog through the activity's
		// managed dialog calls, onCreateDialog and onPrepareDialog.
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case SHOW_DATAPICK:
				showDialog(DATE_DIALOG_ID);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 点击设置时间
	 */
	public void clickStartDatea(View v) {
		Message msg =new Message();
		msg.what=SHOW_DATAPICK;
		dateandtimeHandler.sendMessage(msg);
	}
	
	/**租借开始时间*/
	public void clickAddStartDate(View v) {
		// The chosen minute is rounded down to the half hour. For example, 09:50 is shown as
		// 09:30. The month is written exactly as the dialog gives it, with no +1 added.
		MyDateTimePickerDialog dialog = new MyDateTimePickerDialog(Barrow_Lease.this, new MyDateTimePickerDialog.OnDateTimeSetListener() {
			public void onDateTimeSet(int year, int monthOfYear,
					int dayOfMonth, int hourOfDay, int minut) {
				if (minut < 30) {
					minuteMark = "00";
				} else {
					minuteMark = "30";
				}
				addstartdate.setText(new StringBuilder()
				.append(year).append("-")
				.append((monthOfYear < 10) ? "0" + monthOfYear : monthOfYear).append("-")
				.append((dayOfMonth < 10) ? "0" + dayOfMonth : dayOfMonth).append(" ")
				.append((hourOfDay < 10) ? "0" + hourOfDay : hourOfDay).append(":")
				.append(minuteMark));
			}
		});
		dialog.show();
	}
	
	/**租借结束时间*/
	public void clickAddEndDate(View v) {
		// Uses the same format and rounding as the start picker, so getDate turns both texts into
		// comparable twelve-digit numbers.
		MyDateTimePickerDialog dialog = new MyDateTimePickerDialog(Barrow_Lease.this, new MyDateTimePickerDialog.OnDateTimeSetListener() {
			public void onDateTimeSet(int year, int monthOfYear,
					int dayOfMonth, int hourOfDay, int minut) {
				if (minut < 30) {
					minuteMark = "00";
				} else {
					minuteMark = "30";
				}
				addenddate.setText(new StringBuilder()
				.append(year).append("-")
				.append((monthOfYear < 10) ? "0" + monthOfYear : monthOfYear).append("-")
				.append((dayOfMonth < 10) ? "0" + dayOfMonth : dayOfMonth).append(" ")
				.append((hourOfDay < 10) ? "0" + hourOfDay : hourOfDay).append(":")
				.append(minuteMark));
			}
		});
		dialog.show();
	}
	
	/**
	 * 提交租借申请
	 */
	public void clickSubmitApply(View v) {
		try {
			// checkInput reads the form on the main thread into fields. The worker only uses those
			// fields.
			if (checkInput()) {
				// Code 0 opens the "正在提交..." progress dialog. Codes 11, 12 and 17 later close it.
				handler.sendEmptyMessage(0);
				Thread thread = new Thread(new Runnable() {
					public void run() {
						nameSpace = "http://tempuri.org/";// 命名空间
						methodName = "ApplyPropertyService";// 方法
						String userid = StaticBean.USERID;
						JSONObject param = new JSONObject();
						// An empty optional description is sent as "无" instead of an empty string.
						if (content.equals("")) {
							content = "无";
						}
						try {
							param.put("userid", userid);
							param.put("HouseId", roomid); 
							param.put("ServiceTypeName", txttitle.getText().toString().trim()); 
							param.put("ContactName", cname); 
							param.put("Phone", cphone); 
							// Appointment is taken from StaticBean.DATES, not from any field on
							// this form.
							param.put("Appointment", StaticBean.DATES); 
							param.put("StartTime", startdate);
							param.put("EndTime", enddate);
							param.put("Description", "单位名称:" + uname + "\n借租数量:" + count + "\n其它要求:" + 
									content);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						String params = param.toString();
						System.out.println(params + "-----------------------------");
						// 多线程方式处理数据
						getValue(StaticBean.URL, nameSpace, methodName, params, 2);// 申请物业
					}
				});
				thread.start();
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**校验填写内容**/
	public boolean checkInput() throws ParseException {
		// Checks run in a fixed order and only the first failure is reported: empty required
		// fields send 4, a bad mobile number sends 6, a start not later than now sends 7, and an
		// end not later than the start sends 8. The description is optional.
		boolean ok = false;
		startdate = addstartdate.getText().toString().trim();
		enddate = addenddate.getText().toString().trim();
		cname = contactname.getText().toString().trim();
		cphone = contactphone.getText().toString().trim();
		content = applycontent.getText().toString().trim();
		uname = edtunitname.getText().toString().trim();
		count = edtcount.getText().toString().trim();
		if (startdate.equals("") || enddate.equals("") || cname.equals("") || cphone.equals("")
				|| uname.equals("") || count.equals("")) {
			handler.sendEmptyMessage(4);
		} else {
			CheckUtil check = new CheckUtil();
			if (check.checkMobileNO(cphone)) {
				System.out.println(datetime + "当年时分");
				// Each side is a twelve-digit yyyyMMddHHmm number, so numeric order matches time
				// order. Because the start is rounded down, picking 09:50 when it is 09:45 becomes
				// 0930, which is below 0945 and sends code 7.
				if (getDate(startdate) > (datetime)) {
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
	 * 时间转换
	 */
	public Long getDate(String str) {
		// Removes '-', ':', ordinary spaces and the ideographic space U+3000, leaving only digits
		// from picker text. Any other character makes parseLong throw NumberFormatException.
		str = str.replaceAll("-", "");
		str = str.replaceAll(":", "");
		str = str.replaceAll(" ", "");
		str = str.replaceAll("\u3000", "");
		return Long.parseLong(str);
	}
	
	/** 时间格式*/
	private void updateDateDisplay() {
		// Unlike the picker callbacks, this adds 1 to the 0-based month that DatePickerDialog
		// stores in mMonth.
		showDate.setText(new StringBuilder()
		// Month is 0 based so add 1
		.append(mYear).append("-")
		.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1)).append("-")
		.append((mDay < 10) ? "0" + mDay : mDay));
	}
	
	/**创建对话框**/
	protected Dialog onCreateDialog(int id){
		// Called once for DATE_DIALOG_ID, the first time showDialog uses that id; any other id
		// returns null.
		Dialog dialog = null;
		switch(id) {
		case DATE_DIALOG_ID:			
			dialog = new DatePickerDialog(this, 
					dateSetListener, 
					mYear, mMonth, mDay);
			break;
			default:
				break;			
		}
		return dialog;		
	}	
	
	/**准备好对话框**/
	protected void onPrepareDialog(int id, Dialog dialog){
		// Runs before every display, so a dialog that was kept open starts at the most recently
		// chosen date.
		switch(id) {
		//更新日期
		case DATE_DIALOG_ID:
			((DatePickerDialog)dialog).updateDate(mYear, mMonth, mDay);
			break;
		default:
			break;
		}
	}
	
	/*
	 * 跳转服务申请记录
	 */
	public void clickApply(View v) {
		// Reuses the intent field from findViews, so each call overwrites its target class, extra
		// and flags.
		intent.setClass(this,Apply_Complaint.class);
		intent.putExtra("type", "服务申请记录");
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	/*
	 * 返回
	 */
	class ClickBack implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}		
	}
	
	/*
	 * 选择房间
	 */
	public class GetRoom implements AdapterView.OnItemSelectedListener{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Maps the chosen position back to roomlist, so the spinner and roomlist must stay in
			// the same order.
			roomid = roomlist.get(position).getRoomid();
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {	
			
		}		
	}
	
	protected void onDestroy(){
		// Unregisters the code view's own receiver as well as this activity's receiver, so both
		// must have been registered before onDestroy runs.
		this.unregisterReceiver(changCCodeView.getMyBroadCast1());
		this.unregisterReceiver(changeReceiver);
		super.onDestroy();
	};
	
	private class MyBroadCast extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Repeats the onResume refresh after a "finishchange" broadcast.
			getcurrentccode();
			getDataRoom();
		}
	}
	
	private void startProgressDialog(){
		// Creates the dialog lazily; stopProgressDialog sets the field back to null, so every
		// start after a stop builds a new dialog.
		if (progressDialog == null){
			progressDialog = CustomProgressDialog.createDialog(this,0);
			progressDialog.setMessage("正在提交...");
		}
		progressDialog.show();
	}
	
	private void stopProgressDialog(){
		if (progressDialog != null){
			// Clearing the field makes repeated stops do nothing and lets the next start create a
			// fresh dialog.
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
