/*
 * Loads the user's houses with GetUserHouses on a worker thread and fills the room spinner through
 * a main-thread Handler. The user also picks a start date and an end date, then opens
 * Pay_History_Quiry. The worker assigns roomlist and then messages the handler, which reads it.
 * roomid is set only when the spinner reports a selection. startDate and endDate are Calendars
 * changed in place by pickDate and formatted when query runs. Arr_Prepay_Quiry reuses all of this
 * by extending the class.
 */
package com.mitevia.polypass.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mitevia.polypass.R;
import com.mitevia.polypass.bean.RoomBean;
import com.mitevia.polypass.bean.StaticBean;
import com.mitevia.polypass.util.SQTUtil;
import com.mitevia.polypass.util.ToastUtil;
import com.mitevia.polypass.webservice.WebServiceUtil;
import com.lanvezo.view.CustomerSpinner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * 功能说明：缴费历史查询条件：标题为extra "name"，选择房间（GetUserHouses）和开始、结束日期，
 * 查询时打开Pay_History_Quiry，传入"roomid"和"yyyy-MM-dd"形式的"ymd"、"endymd"
 */
public class Arr_pay_Quiry extends ParentActivity {
	private CustomerSpinner roomsp;
	private ProgressBar pbRoom;
	private TextView tvStartDate, tvEndDate;
	private List<RoomBean> roomlist;
	/**
	 * Stays null until the spinner reports a selection, and query refuses to continue while it is
	 * null.
	 */
	private String roomid = null;
	private Calendar startDate, endDate;
	private Handler handler;
	/**
	 * Shared by the labels, the picker callback and query, so every date has the same form: month
	 * 3, day 5 gives "-03-05".
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTopBarScreen(R.layout.arr_pay_quiry, getIntent().getStringExtra("name"));
		roomsp = (CustomerSpinner) findViewById(R.id.spHistoryRoom);
		pbRoom = (ProgressBar) findViewById(R.id.pbHistoryRoom);
		tvStartDate = (TextView) findViewById(R.id.tvStartDate);
		tvEndDate = (TextView) findViewById(R.id.tvEndDate);

		// 默认查询最近一年
		endDate = Calendar.getInstance();
		startDate = Calendar.getInstance();
		// The range defaults to exactly one year back from now. A leap day maps to the 28th of
		// February.
		startDate.add(Calendar.YEAR, -1);
		tvStartDate.setText(format.format(startDate.getTime()));
		tvEndDate.setText(format.format(endDate.getTime()));
		tvStartDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickDate(startDate, tvStartDate);
			}
		});
		tvEndDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickDate(endDate, tvEndDate);
			}
		});
		findViewById(R.id.btnHistoryQuery).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				query();
			}
		});

		// 1:显示房间 2:没有房间 3:获取失败，obj为错误信息
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Hidden for every outcome, including failure.
				pbRoom.setVisibility(View.GONE);
				switch (msg.what) {
				case 1:
					ArrayList<String> listroom = new ArrayList<String>();
					for (int i = 0; i < roomlist.size(); i++) {
						listroom.add(roomlist.get(i).getRoomname());
					}
					roomsp.setList(listroom);
					roomsp.setAdapter(new ArrayAdapter<String>(Arr_pay_Quiry.this, R.layout.myspinner, listroom));
					roomsp.setVisibility(View.VISIBLE);
					roomsp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
							// position indexes roomlist directly, because listroom was built from
							// it in the same order.
							roomid = roomlist.get(position).getRoomid();
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
					break;
				case 2:
					ToastUtil.toastShort(Arr_pay_Quiry.this, "没有相关的信息！");
					break;
				case 3:
					ToastUtil.toastShort(Arr_pay_Quiry.this, msg.obj + "");
					break;
				}
			}
		};
		getRooms();
	}

	private void pickDate(final Calendar date, final TextView tvDate) {
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// Only the date fields change; the time of day stays. The same Calendar is read by
				// query and by the next dialog, so the choice persists.
				date.set(year, monthOfYear, dayOfMonth);
				tvDate.setText(format.format(date.getTime()));
			}
		}, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH)).show();
	}

	private void query() {
		if (roomid == null) {
			ToastUtil.toastShort(this, "请选择房间");
			return;
		}
		Intent intent = new Intent(this, Pay_History_Quiry.class);
		intent.putExtra("ymd", format.format(startDate.getTime()));
		intent.putExtra("endymd", format.format(endDate.getTime()));
		intent.putExtra("roomid", roomid);
		startActivity(intent);
	}

	// 获取用户房间
	private void getRooms() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject param = new JSONObject();
					param.put("userid", StaticBean.USERID);
					String response = WebServiceUtil.CallWebService(StaticBean.URL, "http://tempuri.org/",
							"GetUserHouses", param.toString());
					JSONObject item = new JSONObject(response);
					if ("true".equals(item.optString("IsSuccess"))) {
						// roomlist is assigned before the message is sent, so case 1 reads the new
						// list. An empty list leads to case 2 instead.
						roomlist = SQTUtil.getRoom(response);
						handler.sendEmptyMessage(roomlist.size() > 0 ? 1 : 2);
					} else {
						// obj carries the server's ErrorMessage for case 3. A missing key yields
						// "" from optString, which gives an empty toast.
						handler.obtainMessage(3, item.optString("ErrorMessage")).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, including a reply that is not JSON, ends as this fixed
					// network-error message.
					handler.obtainMessage(3, "网络通信错误").sendToTarget();
				}
			}
		}).start();
	}
}
