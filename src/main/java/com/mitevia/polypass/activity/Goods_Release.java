/*
 * Shows a goods-release request form and sends it to a web service. Background threads call
 * WebServiceUtil and report back to the main thread only by posting numbered messages to handler,
 * which updates the views and shows toasts. Fields such as result, message, roomlist, roomid and
 * the form strings carry data between those threads and the handler. The client code and bound
 * rooms are loaded on the first onResume, when StaticBean.Change is set, or when a "finishchange"
 * broadcast arrives. Submitting runs checkInput on the main thread, then a worker builds the JSON
 * request and getValue with num 2 turns the reply into message 12, 11, 17 or 3.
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
import android.widget.CheckBox;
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

/**
 * 物品放行界面
 */
@SuppressWarnings("deprecation")
public class Goods_Release extends ParentActivity {

    /**
     * Message code for dateandtimeHandler; clickunitnamea posts it to open the date dialog.
     */
    private static final int SHOW_DATAPICK = 0;
    /**
     * Dialog id that showDialog, onCreateDialog and onPrepareDialog all use for the date picker.
     */
    private static final int DATE_DIALOG_ID = 1;
    /**
     * The platform release string; onCreate skips the StrictMode change only when it is exactly
     * "2.2".
     */
    public static final String VERSION = Build.VERSION.RELEASE;
    private ImageButton btnback, btnmenu;
    private TextView txtname, txttitle, txttime;
    private TextView txtphone, txtsucmail;
    /* 用来保存年月日 */
    private int mYear;
    /**
     * mYear, mMonth, mDay, mHour and mMinute start as the current time in findViews; the date
     * dialog later overwrites the first three. mMonth stays 0-based as Calendar gives it, so every
     * formatted string adds one.
     */
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;
    /**
     * Current time as a yyyyMMddHHmm number, built in findViews.
     */
    private long datetime;
    /**
     * "00" or "30", set from the minute picked in clickStartDatea.
     */
    private String minuteMark;
    private TextView showDate;
    private String methodName;
    private String nameSpace;
    /**
     * Current minute snapped down to "00" or "30" in findViews.
     */
    private String halfHour;

    private Intent intent;
    private CustomerSpinner roomsp;
    private ProgressBar progres;
    private ArrayAdapter<String> adapter;
    private EditText edtunitname, edtunitfloor, contactname, contactphone, applycontent;
    private ChangCCodeView changCCodeView;
    private CheckBox checkelevator;
    /** 加载转圈圈 */
    private CustomProgressDialog progressDialog;
    /**
     * Written by getValue on a worker thread with the raw reply of either the room load or the
     * submit.
     */
    private String response = null;
    /**
     * ErrorMessage of the last reply; the handler shows it for codes 2, 17 and 20, so it must be
     * set before those are sent.
     */
    private String result = null;
    private double addtime = 0;
    /**
     * Filled on a worker thread by parseResponse and read on the main thread by handler case 1 and
     * GetRoom.
     */
    private List<RoomBean> roomlist;
    private List<ApplyBean> applylist;
    private ArrayList<String> listroom;
    private String unitname = null, unitfloor = null;
    /**
     * Id of the selected room, set by GetRoom and sent as HouseId on submit.
     */
    private String roomid = null;
    /**
     * State and Message of the submit reply, written by getResult; message is shown by code 12.
     */
    private String state = null, message = null;
    private Handler handler;
    /**
     * Today as a yyyyMMdd number; checkInput rejects a chosen day below it.
     */
    private Double date = 0.0;
    /**
     * The date text read by checkInput and sent as the appointment, start and end time.
     */
    private String dates = null;
    /**
     * Trimmed form values captured by checkInput on the main thread and read later by the submit
     * worker.
     */
    private String content = null, cname = null, cphone = null;
    private String checkbox = null;
    private MyBroadCast changeReceiver;
    /**
     * Makes the first onResume load the client code and rooms even when StaticBean.Change is not
     * set.
     */
    private boolean first=true;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Relaxes the thread policy to permit every operation, except on release "2.2".
        if (!VERSION.equals("2.2")) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题
        setContentView(R.layout.goods_release);
        findViews();
        // 广播申请更改号码后，重新获取最新号码和房间并更新
        IntentFilter intentFilter = new IntentFilter();
        // The receiver reloads the client code and rooms when this action is broadcast; onDestroy
        // unregisters it.
        intentFilter.addAction("finishchange");
        changeReceiver = new MyBroadCast();
        registerReceiver(changeReceiver, intentFilter);
        // All results from worker threads reach the views through this handler on the main thread.
        // Codes 1, 2, 3 and 20 come from the room load, 21 from the client-code load, 0 and 4 to 6
        // from submitting, and 3, 11, 12 and 17 from the submit reply.
        handler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case 0:// 显示提交中的进度框
                        startProgressDialog();

                        break;
                    case 1:// roomsp
                        changCCodeView.setVisibility(View.VISIBLE);
                        // listroom is rebuilt on every load. parseResponse only sends 1 for a
                        // non-empty roomlist, but the selection listener is attached either way.
                        listroom = new ArrayList<String>();
                        for (int i = 0; i < roomlist.size(); i++) {
                            listroom.add(roomlist.get(i).getRoomname());
                        }
                        if (listroom.size() > 0) {
                            roomsp.setList(listroom);
                            adapter = new ArrayAdapter<String>(Goods_Release.this, R.layout.myspinner, listroom);
                            progres.setVisibility(View.GONE);
                            roomsp.setVisibility(View.VISIBLE);
                            roomsp.setAdapter(adapter);
                        }
                        roomsp.setOnItemSelectedListener(new GetRoom());
                        break;
                    case 2:
                        // No dialog is built once the activity is finishing.
                        if (Goods_Release.this.isFinishing()) {
                            return;
                        } else {
                            // The title is the ErrorMessage of a room request whose IsRightUser
                            // was "false". OK opens BindClientCode with param 1 on a cleared top;
                            // Cancel closes this screen.
                            new AlertDialog.Builder(Goods_Release.this)
                                    .setTitle(new StringBuilder().append(result).toString())
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            stopProgressDialog();
                                            Intent intent = new Intent(Goods_Release.this, BindClientCode.class);
                                            intent.putExtra("param", 1);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                        }
                                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            finish();
                                        }
                                    }).show();
                        }

                        break;
                    case 3:
                        // 3 is sent for an empty room list, a null or unreadable reply, or a
                        // thrown call, from the room load and from a submit alike. It therefore
                        // clears both the room progress bar and the submit dialog.
                        changCCodeView.setVisibility(View.VISIBLE);
                        progres.setVisibility(View.GONE);
                        Toast.makeText(Goods_Release.this, "没有相关的信息！", 3000).show();
                        stopProgressDialog();
                        break;
                    case 4:
                        Toast.makeText(Goods_Release.this, "相关信息没有填写完整！", 3000).show();
                        break;
                    case 5:
                        Toast.makeText(Goods_Release.this, "预约时间不能小于当前时间！", 3000).show();
                        break;
                    case 6:
                        Toast.makeText(Goods_Release.this, "手机号码不正确！", 3000).show();
                        break;
                    case 7:
                        Toast.makeText(Goods_Release.this, "加时开始时间不能小于当前时间！", 3000).show();
                        break;
                    case 8:
                        Toast.makeText(Goods_Release.this, "加时结束时间不能小于等于加时开始时间！", 3000).show();
                        break;
                    case 9:
                        Toast.makeText(Goods_Release.this, "服务内容不够详细！", 3000).show();
                        break;
                    case 10:
                        Toast.makeText(Goods_Release.this, "ok", 3000).show();
                        break;
                    case 11:
                        Toast.makeText(Goods_Release.this, "提交失败！", 3000).show();
                        stopProgressDialog();
                        break;
                    // Sent when the submit reply's State is "true": the server Message is shown
                    // and the form closes.
                    case 12:
                        Toast.makeText(Goods_Release.this, new StringBuilder().append(message).toString(), 3000).show();
                        stopProgressDialog();
                        finish();
                        break;
					// Sent when a submit reply's IsSuccess is not "true"; it shows that reply's
					// ErrorMessage.
					case 17:
						Toast.makeText(Goods_Release.this, new StringBuilder().append(result).toString(), 3000).show();
						stopProgressDialog();
						break;
                    case 20:
                        // The user has no registered room: IsSuccess was not "true" and
                        // IsRightUser was not "false". A single placeholder entry is shown and no
                        // selection listener is attached, so roomid keeps whatever it held before.
                        changCCodeView.setVisibility(View.VISIBLE);
                        Toast.makeText(Goods_Release.this, new StringBuilder().append(result).toString(), 3000).show();
                        listroom = new ArrayList<String>();
                        listroom.add("没有房间");
                        if (listroom.size() > 0) {
                            roomsp.setList(listroom);
                            adapter = new ArrayAdapter<String>(Goods_Release.this, R.layout.myspinner, listroom);
                            progres.setVisibility(View.GONE);
                            roomsp.setVisibility(View.VISIBLE);
                            roomsp.setAdapter(adapter);
                        }
                        roomsp.setClickable(false);
                        break;
                    case 21:
                        // getcurrentccode puts the client code string in obj.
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
	    // A set StaticBean.Change forces a reload and is cleared here; otherwise only the first
	    // resume loads. Both calls start their own threads, so they return at once.
	    if (StaticBean.Change) {
		    getcurrentccode();
		    getDataRoom();
		    StaticBean.Change = false;
	    }else if(first){
		    getcurrentccode();
		    getDataRoom();
		    first=false;
	    }
        super.onResume();
    }

    /** 获取当前在线的号码 */
    private void getcurrentccode() {
        // Runs the request on a new thread and posts 21 only when IsSuccess is "true"; any failure
        // is only logged, so the shown code stays unchanged.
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
                    // This local response shadows the field, so the room and submit replies kept
                    // in the field are not overwritten.
                    String response = WebServiceUtil.CallWebService(StaticBean.URL, nameSpace, methodName, params);
                    Log.i("currentccode", response);
                    if (response != null) {
                        try {
                            JSONObject item = new JSONObject(response);
                            String suc = item.optString("IsSuccess");
                            String result = item.optString("ErrorMessage");
                            if (suc.equals("true")) {
                                // ClientCodeToShow becomes the text of the ChangCCodeView's code
                                // label through message 21.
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
        }).start();
    }

    /* 获取控件 */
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
        txttitle = (TextView) findViewById(R.id.txtname);
        txttitle.setText("物品放行");
        txtname = (TextView) findViewById(R.id.txtaname);
        txtphone = (TextView) findViewById(R.id.txtaphone);
        txtsucmail = (TextView) findViewById(R.id.txt_retrieve_pwd);

        // 拿到当前的系统日期和时间
        final Calendar mycalendar = Calendar.getInstance(Locale.CHINA);
        Date mydate = new Date(); // 获取当前日期Date对象
        mycalendar.setTime(mydate);// 为Calendar对象设置时间为当前日期

        // 拿到系统的年月日和时分
        mYear = mycalendar.get(Calendar.YEAR);
        mMonth = mycalendar.get(Calendar.MONTH); // 获取月份
        mDay = mycalendar.get(Calendar.DAY_OF_MONTH); // 获得天数
        mHour = mycalendar.get(Calendar.HOUR_OF_DAY);
        mMinute = mycalendar.get(Calendar.MINUTE);

        contactname = (EditText) findViewById(R.id.edcontactname);
        contactphone = (EditText) findViewById(R.id.edtcontactphone);
        applycontent = (EditText) findViewById(R.id.servicecontent);
        // Today's day as a yyyyMMdd number, the baseline that checkInput compares against. The
        // month from Calendar is 0-based, so it is raised by one and zero-padded: month index 2,
        // day 5 gives "0305".
        date = Double.parseDouble(new StringBuilder().append(mYear)
                .append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
                .append((mDay < 10) ? "0" + mDay : mDay).toString());

        // Example: minute 45 gives "30" and minute 12 gives "00".
        if (mMinute < 30) {
            halfHour = "00";
        } else {
            halfHour = "30";
        }
        // Example: 5 March 2024 at 09:07 builds "202403050907", parsed as 202403050907.
        datetime = Long.parseLong(new StringBuilder().append(mYear)
                .append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
                .append((mDay < 10) ? "0" + mDay : mDay).append((mHour < 10) ? "0" + mHour : mHour)
                .append((mMinute < 10) ? "0" + mMinute : mMinute).toString());
        // Today as the same yyyyMMdd text, as a string, stored in StaticBean.E.
        StaticBean.E = new StringBuilder().append(mYear)
                .append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
                .append((mDay < 10) ? "0" + mDay : mDay).toString();

        txttime = (TextView) findViewById(R.id.txt_addtime);
        showDate = (TextView) findViewById(R.id.edtstarttime);
        // The initial text includes hours and minutes, unlike what the date dialog writes later;
        // checkInput drops everything after the first space in either case.
        showDate.setText(new StringBuilder().append(mYear).append("-")
                .append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1)).append("-")
                .append((mDay < 10) ? "0" + mDay : mDay).append(" ")
                .append((mHour < 10) ? "0" + mHour : mHour).append(":")
                .append((mMinute < 10) ? "0" + mMinute : mMinute).toString());

        edtunitname = (EditText) findViewById(R.id.edcontactunit);

        edtunitfloor = (EditText) findViewById(R.id.edtcontactfloor);
        contactname = (EditText) findViewById(R.id.edcontactname);
        checkelevator = (CheckBox) findViewById(R.id.cbo_elevator);
        // Contact name and phone are filled in 2000 ms after the views load, and only when
        // non-empty. StaticBean.NAME and PHONE must not be null here, or equals throws.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                cname = StaticBean.NAME;
                cphone = StaticBean.PHONE;
                if (!cname.equals("")) {
                    contactname.setText(new StringBuilder().append(cname).toString());
                }
                contactphone = (EditText) findViewById(R.id.edtcontactphone);
                if (!cphone.equals("")) {
                    contactphone.setText(new StringBuilder().append(cphone).toString());
                }
            }
        }, 2000);
    }

    public void getDataRoom() {
        getRooms();
    }

    /** 是否需要电梯的复选框 */
    public void clickElevator(View v) {
        // Flips the checkbox state on each call; clickSubmitApply reads it to pick the elevator
        // text.
        boolean cbo = checkelevator.isChecked();
        if (cbo) {

            checkelevator.setChecked(false);
        } else {
            checkelevator.setChecked(true);
        }
    }

    /** 获取房间 */
    public void getRooms() {
        // The spinner stays hidden behind the progress bar until handler code 1, 3 or 20 arrives.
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

        // num 1 marks a room load for getValue and parseResponse.
        getValue(StaticBean.URL, nameSpace, methodName, params, 1);

    }

    /** 获取数据 */
    public void getValue(final String url, final String namespace, final String method, final String params,
                         final int num) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    // The call is blocking, which is why it runs on this worker thread.
                    response = WebServiceUtil.CallWebService(url, namespace, method, params);
                    if (response != null) {
                        try {
                            JSONObject item = new JSONObject(response);
                            String suc = item.optString("IsSuccess");
                            result = item.optString("ErrorMessage");
                            // num 1 loads the bound rooms and num 2 submits the application. A
                            // null or non-JSON response sends 3 for either kind, which also stops
                            // the submit progress dialog.
                            if (num == 1) {// 获取已绑定的房间信息
                                if (suc.equals("true")) {
                                    parseResponse(response, num);
                                } else {
                                    // IsRightUser only matters for the room load; a failed submit
                                    // always goes to 17.
                                    if ("false".equals(item.optString("IsRightUser"))) {
                                        handler.sendEmptyMessage(2);
                                    } else {
                                        handler.sendEmptyMessage(20);// 还没有登记房间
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

    /** 获取服务器返回信息 */
    public void parseResponse(final String response, final int num) {
        // Parsing runs on a further thread. num 1 fills roomlist and reports 1, or 3 if it is
        // empty or unreadable; num 2 hands the submit reply to getResult.
        new Thread(new Runnable() {
            public void run() {

                switch (num) {
                    case 1:
                        try {
                            // roomlist is replaced on this worker thread before 1 is posted, so
                            // the handler sees the new list.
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

    /** 判断请求返回的消息 */
    public void getResult(String response) {
        // A State of "true" gives 12, any other value gives 11. A null or unparseable reply sends
        // no message.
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

    /** 加时开始时间监听 */
    public void clickStartDatea(View v) {
        new MyDateTimePickerDialog(this, new MyDateTimePickerDialog.OnDateTimeSetListener() {
            public void onDateTimeSet(int year, int monthOfYear, int dayOfMonth, int hour, int minute) {
                // The minute is snapped down to a half hour: 14 gives "00" and 47 gives "30". The
                // text written here is what checkInput parses and what is submitted.
                if (minute < 30) {
                    minuteMark = "00";
                } else {
                    minuteMark = "30";
                }
                showDate.setText(new StringBuilder().append(year).append("-")
                        .append((monthOfYear < 10) ? "0" + monthOfYear : monthOfYear).append("-")
                        .append((dayOfMonth < 10) ? "0" + dayOfMonth : dayOfMonth).append(" ")
                        .append((hour < 10) ? "0" + hour : hour).append(":").append(minuteMark).toString());
            }
        }).show();
    }

    /** 显示日期选择对话框 */
    public void clickunitnamea(View v) {

        // The handler opens the date dialog through showDialog, so onCreateDialog and
        // onPrepareDialog supply and reset it.
        Message msg = new Message();
        msg.what = SHOW_DATAPICK;
        dateandtimeHandler.sendMessage(msg);
    }

    /** 提交申请监听 **/
    public void clickSubmitApply(View v) {
        try {
            // checkInput runs on the main thread and fills dates, unitname, unitfloor, cname,
            // cphone and content before the worker reads them.
            if (checkInput()) {
                // Shows the progress dialog; codes 3, 11, 12 and 17 dismiss it.
                handler.sendEmptyMessage(0);
                new Thread(new Runnable() {
                    public void run() {
                        nameSpace = "http://tempuri.org/";
                        methodName = "ApplyPropertyService";
                        String userid = StaticBean.USERID;
                        JSONObject param = new JSONObject();
                        // The elevator choice becomes a line of plain text inside Description, not
                        // a separate field.
                        boolean check = checkelevator.isChecked();
                        if (check) {
                            checkbox = "需要电梯";
                        } else {
                            checkbox = "不需要电梯";
                        }
                        try {
                            param.put("userid", userid);
                            param.put("HouseId", roomid);
                            // ServiceTypeName is the title text set in findViews.
                            param.put("ServiceTypeName", txttitle.getText().toString().trim());
                            param.put("ContactName", cname);
                            param.put("Phone", cphone);
                            // The same date text is sent as Appointment, StartTime and EndTime.
                            param.put("Appointment", dates);
                            param.put("StartTime", dates);
                            param.put("EndTime", dates);
                            // Fields are joined with newlines, e.g. unit "A", building "3",
                            // elevator checked, list "boxes" gives
                            // "单位名称:A\n放行楼栋:3\n需要电梯\n物品清单:boxes".
                            param.put("Description", "单位名称:" + unitname + "\n放行楼栋:" + unitfloor + "\n" + checkbox + "\n物品清单:" + content);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String params = param.toString();
                        System.out.println(params + "-----------------------------");

                        // getValue starts yet another thread; num 2 routes a successful reply to
                        // getResult through parseResponse.
                        getValue(StaticBean.URL, nameSpace, methodName, params, 2);
                    }
                }).start();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /** 检查填写的信息是否完整有效 */
    public boolean checkInput() throws ParseException {
        // Returns true only when all six fields are non-empty, the day is not before today and the
        // phone passes checkMobileNO. Each failure posts a single toast code: 4, 5 or 6.
        boolean ok = false;
        dates = showDate.getText().toString().trim();

        unitname = edtunitname.getText().toString().trim();
        unitfloor = edtunitfloor.getText().toString().trim();
        cname = contactname.getText().toString().trim();
        cphone = contactphone.getText().toString().trim();
        content = applycontent.getText().toString().trim();
        // Values are trimmed first, so a field holding only spaces counts as empty.
        if (dates.equals("") || unitname.equals("") || unitfloor.equals("") || cname.equals("") || cphone.equals("")
                || content.equals("")) {
            handler.sendEmptyMessage(4);
        } else {
            CheckUtil check = new CheckUtil();

            // Only the part before the first space, if any, is compared (the date dialog writes no
            // time). "2024-03-05 10:30" becomes 20240305.0, and only the calendar day is checked
            // against today's date, not the time.
            Double date1 = Double.parseDouble((dates.split(" ")[0].replaceAll("-", "")).replaceAll(
                    " ", ""));

            System.out.println("预约时间：" + date1 + "--" + date);
            // Equal days pass. With today 20240305, a chosen 20240304 sends 5, while 20240305
            // continues to the phone check.
            if (date1 < date) {
                handler.sendEmptyMessage(5);

            } else if (!(check.checkMobileNO(cphone))) {
                handler.sendEmptyMessage(6);
            } else {
                ok = true;
            }
        }
        return ok;
    }

    /**
     * Registered in onCreate for "finishchange"; it reloads the client code and rooms.
     */
    private class MyBroadCast extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            getcurrentccode();
            getDataRoom();
        }
    }

    /**
     * A separate main-thread handler that only opens the date dialog for SHOW_DATAPICK.
     */
    Handler dateandtimeHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_DATAPICK:
                    showDialog(DATE_DIALOG_ID);

                    break;

            }
        }
    };

    /** 获取选中的房间 */
    public class GetRoom implements AdapterView.OnItemSelectedListener {

        /**
         * The selected room's id goes into roomid, which clickSubmitApply sends as HouseId.
         */
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // position indexes roomlist directly. This holds because case 1 builds listroom from
            // roomlist in the same order.
            roomid = roomlist.get(position).getRoomid();
        }

        public void onNothingSelected(AdapterView<?> parent) {

        }

    }

    /**
     * Writes only "yyyy-MM-dd" with no time, which checkInput still accepts because it splits on
     * the space first.
     */
    private void updateDateDisplay() {

        showDate.setText(new StringBuilder().append(mYear)

                .append("-")

                .append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1)).append("-")

                .append((mDay < 10) ? "0" + mDay : mDay));
    }

    /**
     * Stores the picked date in mYear, mMonth and mDay, so the next opening of the dialog starts
     * there.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener =

            new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                    mYear = year;

                    mMonth = monthOfYear;

                    mDay = dayOfMonth;

                    updateDateDisplay();
                }
            };

    /**
     * Called by showDialog only when the dialog is first created; later openings reuse it and go
     * through onPrepareDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        switch (id) {

            case DATE_DIALOG_ID:

                return new DatePickerDialog(this, dateSetListener, mYear, mMonth, mDay);
        }

        return null;
    }

    /**
     * Resets the reused picker to the stored date before each showing.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {

            case DATE_DIALOG_ID:

                ((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);

                break;

        }
    }

    class ClickBack implements View.OnClickListener {
        public void onClick(View v) {
            finish();
        }
    }

    /**
     * Reuses the intent created in findViews, passing the record type as the "type" extra.
     */
    public void clickApply(View v) {
        intent.setClass(Goods_Release.this, Apply_Complaint.class);
        intent.putExtra("type", "服务申请记录");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Both receivers must be registered with this activity when it is destroyed, since
        // unregisterReceiver throws IllegalArgumentException for an unregistered receiver.
        unregisterReceiver(changCCodeView.getMyBroadCast1());
        unregisterReceiver(changeReceiver);
        super.onDestroy();
    }

    /**
     * 开始转圈
     */
    private void startProgressDialog() {
        // A single dialog is created lazily and reused until stopProgressDialog clears it.
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(this, 0);
            progressDialog.setMessage("正在提交...");
        }
        progressDialog.show();
    }

    /**
     * 结束转圈
     */
    private void stopProgressDialog() {
        // Clearing the field makes the next start build a fresh dialog; calling stop with no
        // dialog does nothing.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
