/*
 * Lets a signed-in owner fill in a visitor pass (room, time, visitor name and count, reason,
 * optional car) and submit it to a web service. On creation it builds the views, fills the name
 * field from StaticBean.NAME and registers a receiver whose "finishchange" and "finishbind"
 * broadcasts reload the owner's rooms. Room loading and submission both run on worker threads that
 * report back through the handler, which updates the room spinner, shows errors or opens
 * PassCodeActivity with the parsed pass. canSubmit copies the form's trimmed text into fields that
 * submitVisitorPassInfo then sends, so it must run first.
 */
package com.mitevia.polypass.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.mitevia.polypass.R;
import com.mitevia.polypass.bean.RoomBean;
import com.mitevia.polypass.bean.StaticBean;
import com.mitevia.polypass.bean.VisitorPassBean;
import com.mitevia.polypass.util.CommonUtils;
import com.mitevia.polypass.util.CustomProgressDialog;
import com.mitevia.polypass.util.DateUtil;
import com.mitevia.polypass.util.IConstant;
import com.mitevia.polypass.util.SQTUtil;
import com.mitevia.polypass.util.ToastUtil;
import com.mitevia.polypass.webservice.WebServiceUtil;
import com.lanvezo.view.ChangCCodeView;
import com.lanvezo.view.CustomerSpinner;
import com.lanvezo.view.SlipButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 类描述：访客通行界面
 *
 */
public class VisitorPassActivity extends Activity implements View.OnClickListener {
	/**
	 * Log tag used by the Log.e calls below.
	 */
	private static final String tag = "VisitorPassActivity";
	
	//菜单按钮
	private ImageButton ibMenu;
	//返回按钮
    private ImageButton ibBack;
	//标题
	private TextView tvTitle;
	//请求的名命空间
	private String nameSpace;
	//请求的方法名
	private String methodName;
	/**
	 * One instance serves both registered actions and is unregistered in onDestroy.
	 */
	private MyBroadCastReceiver mReceiver;
	
	private SlipButton slipBtnIsDrive;
	private ChangCCodeView changeCodeView;
	private ProgressBar pbRoom;
	private CustomerSpinner customSpinRoom;
	private EditText etVisitTime;
	
	/**
	 * Set together with roomId by RoomItemSelectedListener from the selected roomList entry.
	 */
	private String roomName;
	private String roomId;
	/**
	 * Filled by canSubmit from the client-code view's text with all spaces removed.
	 */
	private String clientCodeId;
	
	private View layConfirm;
	
	/**
	 * Like visitorNum and visitTime, written by canSubmit and read by submitVisitorPassInfo.
	 */
	private String visitorName;
	private EditText etVisitorName;
	
	private String visitorNum;
	private EditText etVisitorNum;
	
	private View layCarNum;
	private EditText etCarNum;
	private EditText etVisitReason;
	
	/**
	 * Rebuilt from roomNameList on every successful room load.
	 */
	private ArrayAdapter<String> arrAdapter;
	//房间信息列表
	private List<RoomBean> roomList;
	//房间名称列表，用于显示房间列表到下拉列表
	private ArrayList<String> roomNameList;
	
	/**
	 * Created lazily and set back to null on dismiss, so each submission builds a fresh dialog.
	 */
	private CustomProgressDialog progressDialog;
	private String visitTime;
	
	/**
	 * Built on the main thread, so handleMessage runs there even though the worker threads send
	 * the messages.
	 */
	private Handler handler;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jz_visitor_pass_activity);
		
		initViewAndSetListener();       
		setOwnerInfo();
        mReceiver = new MyBroadCastReceiver();
		// The same receiver is registered for both actions; onReceive tells them apart by the
		// intent action.
		registerReceiver(mReceiver, new IntentFilter("finishchange"));
		registerReceiver(mReceiver, new IntentFilter("finishbind"));
		
		handler = new Handler(){//主线程中创建handler对象
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);				
				// Every reply dismisses the dialog first, including room-list replies where none
				// was shown; stopProgressDialog tolerates a null dialog.
				stopProgressDialog();
				switch (msg.what) {
				case IConstant.Msg_Submit_Success:
					ToastUtil.toastShort(VisitorPassActivity.this, "提交成功");
					Intent passIntent = new Intent(VisitorPassActivity.this, PassCodeActivity.class);
					// msg.obj is read as the JSON text of the created pass and turned into the
					// extra passed to PassCodeActivity.
					passIntent.putExtra("passInfo", getVisitorPassInfo((String)msg.obj));
					startActivity(passIntent);
					finish();
					break;
				case IConstant.Msg_Server_Error:
					// Concatenating with "" turns a null obj into the text "null" instead of
					// failing.
					ToastUtil.toastShort(VisitorPassActivity.this, msg.obj+"");
					break;
				case IConstant.Msg_Not_Bind_Client_Code:
					CommonUtils.showNotBindClientCodeDialog(VisitorPassActivity.this);
					break;
				case IConstant.Msg_Request_Info_Success:
					parseRoomList((String) msg.obj);
					// With no room names the spinner stays hidden and the progress bar stays
					// visible, so canSubmit keeps rejecting with the empty-room message.
					if(roomNameList != null && roomNameList.size() > 0){
						customSpinRoom.setList(roomNameList);
						arrAdapter = new ArrayAdapter<String>(VisitorPassActivity.this, R.layout.jz_dialog_list_item_text_align_left, roomNameList);
						customSpinRoom.setVisibility(View.VISIBLE);
						customSpinRoom.setAdapter(arrAdapter);
						
						// canSubmit refuses to submit until this flag is true.
						changeCodeView.isRoomChangeSuccess = true;
						
						pbRoom.setVisibility(View.GONE);
					}
					break;
				}
			}
			
		};

	}
	
	/**
	 * 从JSON解析访客通行信息
	 * @param passObj
	 * @return
	 */
	private VisitorPassBean getVisitorPassInfo(String passObj){
		// The bean is returned even when parsing fails; opt* calls give empty string, 0 or false
		// for missing keys, and a malformed string leaves every field unset.
		VisitorPassBean visitorPassBean = new VisitorPassBean();
		try {
			JSONObject passJsonObj = new JSONObject(passObj);
			visitorPassBean.setAccessCode(passJsonObj.optString("AccessCode"));
			visitorPassBean.setVisitTime(passJsonObj.optString("VisitTime"));
			visitorPassBean.setVisitorName(passJsonObj.optString("VisitName"));
			visitorPassBean.setVisitorNum(passJsonObj.optInt("VisitNum"));
			visitorPassBean.setVisitRoom(passJsonObj.optString("HouseName"));
			visitorPassBean.setVisitReason(passJsonObj.optString("VisitReason"));
			visitorPassBean.setAreaName(passJsonObj.optString("CommunityName"));
			visitorPassBean.setOwnerName(passJsonObj.optString("OwnerName"));
			visitorPassBean.setDrive(passJsonObj.optBoolean("IsCar"));
			visitorPassBean.setCarNo(passJsonObj.optString("CarNo"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return visitorPassBean;
	
	}
	
	/**
	 * 获取该用户下的所有房间列表
	 */
	private void getAllRooms(){
		//检查网络是否可用
		if(!CommonUtils.isNetworkAvailable(this)){
			ToastUtil.toastShort(this, "没有连接网络");			
			return;
		}
		// Hides the spinner behind the progress bar until the handler receives rooms; canSubmit
		// treats a visible progress bar as no room chosen.
		customSpinRoom.setVisibility(View.GONE);
		pbRoom.setVisibility(View.VISIBLE);
		// Stored in fields that the worker thread reads when it runs; submitVisitorPassInfo writes
		// the same fields.
		nameSpace = "http://tempuri.org/";
		methodName = "GetUserHouses";
		//初始化参数
		JSONObject objParam = new JSONObject();
		try {
			//用户ID
			objParam.put("userid", StaticBean.USERID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		//将JSON对象转换为字符串
		final String strEntity = objParam.toString();
		
		System.out.println(strEntity + "-----------------------------");
		
		//开启线程
		new Thread(new Runnable() {
			public void run() {
				// Runs off the main thread; the outcome comes back through handler, whose
				// Msg_Request_Info_Success branch parses the room list.
				WebServiceUtil.getServiceResponse(nameSpace, methodName, strEntity, IConstant.Web_Request_Info, handler);				
			}
		}).start();
		
	}
	
	private void parseRoomList(String jsonRoomList){
		// Names of an earlier load are dropped first, so an empty reply shows no rooms.
		roomNameList = null;
		try {
			// roomList and roomNameList share indexes, so spinner position i always refers to
			// roomList.get(i).
			roomList = SQTUtil.getRoomList(jsonRoomList);
			if(roomList != null && roomList.size() > 0){					
				roomNameList = new ArrayList<String>();
				for (int i = 0; i < roomList.size(); i++) {
					roomNameList.add(roomList.get(i).getRoomname());
				}
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 设置业主姓名
	 */
	private void setOwnerInfo(){
		Log.e(tag,"visitorName="+StaticBean.NAME);
		//业主姓名
		etVisitorName.setText(StaticBean.NAME);
	}
	
	private void initViewAndSetListener() {
		//返回按钮
		ibBack = (ImageButton) findViewById(R.id.ibBack);
		ibBack.setImageResource(R.drawable.d_topback);
		ibBack.setVisibility(View.VISIBLE);
		ibBack.setBackgroundResource(R.drawable.btn_back_bg);
		ibBack.setOnClickListener(this);
		//标题
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("访客通行");
		
		//菜单
		ibMenu = (ImageButton) findViewById(R.id.ibMenu);
		ibMenu.setImageResource(R.drawable.ic_work_list);
		ibMenu.setVisibility(View.VISIBLE);
		ibMenu.setBackgroundResource(R.drawable.btn_back_bg);
		ibMenu.setOnClickListener(this);
		
        //是否驾车
		slipBtnIsDrive = (SlipButton) findViewById(R.id.slipBtnIsDrive);
		// Only toggles visibility of the car-number row; submission still reads isChecked and the
		// car-number text whatever is shown.
		slipBtnIsDrive.SetOnChangedListener("", new SlipButton.OnChangedListener() {			
			@Override
			public void OnChanged(String strName, boolean CheckState) {
				if(CheckState){
					layCarNum.setVisibility(View.VISIBLE);
				}
				else{
					layCarNum.setVisibility(View.GONE);
				}
			}
		});	
		//车牌号码
		layCarNum = findViewById(R.id.layCarNum);
		etCarNum = (EditText) findViewById(R.id.etCarNum);
		//客户端码
		changeCodeView = (ChangCCodeView) findViewById(R.id.changeCodeView);
		//选择房间
		pbRoom = (ProgressBar) findViewById(R.id.pbRoom);
		customSpinRoom = (CustomerSpinner) findViewById(R.id.csRoom);
		customSpinRoom.setOnItemSelectedListener(new RoomItemSelectedListener());
		
		//来访时间
		etVisitTime = (EditText) findViewById(R.id.etVisitTime);
		// Tapping the time field opens the date-time dialog, which writes the chosen value back
		// into it.
		etVisitTime.setOnClickListener(this);
		//姓名
		etVisitorName = (EditText) findViewById(R.id.etVisitorName);
		//人数
		etVisitorNum = (EditText) findViewById(R.id.etVisitorNum);
		//来访事由
		etVisitReason = (EditText) findViewById(R.id.etVisitReason);
		//确认按钮
		layConfirm = findViewById(R.id.layConfirm);
		layConfirm.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.layConfirm:
			// canSubmit both validates and stores the trimmed form values that
			// submitVisitorPassInfo sends.
			if(canSubmit()){				
				submitVisitorPassInfo();
			}
			break;
		case R.id.ibMenu:
			intent = new Intent(this, VisitorPassHistoryActivity.class);
			startActivity(intent);
			break;
		case R.id.ibBack:
			//如果键盘弹出，则点击返回关闭键盘
			CommonUtils.hideInputMethod(VisitorPassActivity.this);
			finish();
			break;
		case R.id.etVisitTime:
			showDateTimeDialog(etVisitTime, this);	
			break;
		}

	}
	
	/**
	 * 提交访客通行信息到服务器
	 */
	private void submitVisitorPassInfo(){
		//检查网络是否可用
		if(!CommonUtils.isNetworkAvailable(this)){
			ToastUtil.toastShort(this, "没有连接网络");			
			return;
		}
		// The handler dismisses this dialog on whichever reply message arrives.
		startProgressDialog();
		//初始化参数
		JSONObject objParam = new JSONObject();
		try {
			// UserId, HouseId and vNum are sent as JSON numbers, IsCar as a boolean, the rest as
			// strings.
			objParam.put("UserId", Integer.parseInt(StaticBean.USERID));
			objParam.put("HouseId", Integer.parseInt(roomId));
			objParam.put("HouseName", roomName);
			Log.e(tag, "roomId-----"+roomId);
			objParam.put("ClientCode", clientCodeId);
			objParam.put("vName", visitorName);
			objParam.put("vNum", Integer.parseInt(visitorNum));
			objParam.put("vTime", visitTime);
			// Reason and car number are read straight from the views here, not in canSubmit; CarNo
			// is sent even when the drive switch is off.
			objParam.put("vReason", etVisitReason.getText().toString().trim());
			objParam.put("IsCar", slipBtnIsDrive.isChecked());
			Log.e(tag, "isCar="+slipBtnIsDrive.isChecked());
			objParam.put("CarNo", etCarNum.getText().toString().trim());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		//将JSON对象转换为字符串
		final String strEntity = objParam.toString();
		Log.e(tag, "param="+objParam.toString());
		nameSpace = "http://tempuri.org/";
		methodName = "CreateVisitBill";
		
		//开启线程
		new Thread(new Runnable() {
			public void run() {
				// A successful reply arrives in the handler as Msg_Submit_Success carrying the
				// pass JSON.
				WebServiceUtil.getServiceResponse(nameSpace, methodName, strEntity, IConstant.Web_Submit_Data, handler);				
			}
		}).start();
	}
	
	/**
	 * 判断是否能提交到服务器
	 * @return
	 */
	private boolean canSubmit(){
		// Checks run in order and only the first failing one shows its toast; room state is
		// checked before any form field.
		boolean canSubmit = false;
		visitorName = etVisitorName.getText().toString().trim();
		visitorNum = etVisitorNum.getText().toString().trim();
		
		visitTime = etVisitTime.getText().toString().trim();
		String changeCodeStr = changeCodeView.getTv_ccode().getText().toString().trim();
		// Removes every space from the displayed code, so "12 34 56" becomes "123456".
		clientCodeId = changeCodeStr.replaceAll(" ", "");
		
		Log.e(tag, "clientCodeId="+clientCodeId+",selectedRoom="+customSpinRoom.getSelectedView());
		
		// A visible progress bar means the room list has not been loaded successfully yet.
		if(pbRoom.getVisibility() == View.VISIBLE){
			ToastUtil.toastShort(this, "房间不能为空");
		}
		else if(!changeCodeView.isRoomChangeSuccess){
			ToastUtil.toastShort(this, "房间还未更新");
		}
		else if(TextUtils.isEmpty(visitTime)){
			ToastUtil.toastShort(this, "来访时间不能为空");
		}
		else if(TextUtils.isEmpty(visitorName)){
			ToastUtil.toastShort(this, "来访姓名不能为空");
		}
		else if(TextUtils.isEmpty(visitorNum)){
			ToastUtil.toastShort(this, "来访人数不能为空");
		}
		else if(Integer.parseInt(visitorNum) < 1){
			ToastUtil.toastShort(this, "人数不能小于1");
		}
		else{
			canSubmit = true;
		}
		return canSubmit;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
		// The client-code view owns a second receiver that is unregistered here as well.
		unregisterReceiver(changeCodeView.getMyBroadCast1());
	}
	
	class MyBroadCastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Both actions do the same work: refresh the name field, then reload the rooms.
			if("finishchange".equals(intent.getAction())){
				//重新获取房间列表
				setOwnerInfo();
				getAllRooms();
			}
			else if("finishbind".equals(intent.getAction())){
				//成功绑定后，获取房间列表
				setOwnerInfo();
				getAllRooms();
			}
		}
		
		
	}
	//房间列表下拉框选择监听器
	private class RoomItemSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Position indexes roomList because the spinner's adapter is built from roomNameList
			// in the same order.
			roomId = roomList.get(position).getRoomid();
			Log.e(tag, "roomId="+roomId);
			roomName = roomList.get(position).getRoomname();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	}
	
	private void startProgressDialog(){
        // Reuses a dialog that is still showing instead of creating another.
        if(progressDialog == null){
            progressDialog = CustomProgressDialog.createDialog(this,0);
            progressDialog.setMessage("正在提交...");
        }
        progressDialog.show();
    }
    
    private void stopProgressDialog(){
        if(progressDialog != null){
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
	
    /**
	 * 显示日期和时间选择器
	 * @param editText
	 * @param cxt
	 * @return
	 */
	protected AlertDialog showDateTimeDialog(final EditText editText, final Context cxt) {
		 // Only editText and cxt come from the caller; the layout is inflated fresh for each
		 // dialog.
		 View layout = getLayoutInflater().inflate(R.layout.jz_date_time_picker_minute, null);
		 final DatePicker datePicker = (DatePicker) layout.findViewById(R.id.datepicker);
		 final TimePicker timePicker = (TimePicker) layout.findViewById(R.id.timepicker);
		 final TextView tvDate = (TextView) layout.findViewById(R.id.tv_date);
		 final TextView tvTime = (TextView) layout.findViewById(R.id.tv_time);
		 
		 Calendar calendar = Calendar.getInstance();
		 final int year = calendar.get(Calendar.YEAR);
		 final int month = calendar.get(Calendar.MONTH);
		 final int day = calendar.get(Calendar.DAY_OF_MONTH);
		 final int hour = calendar.get(Calendar.HOUR_OF_DAY);
		 final int minute = calendar.get(Calendar.MINUTE);
		 
		 // dt holds the date as yyyy-MM-dd and the time as HH:mm; it is an array so the picker
		 // listeners can replace its entries. Calendar.MONTH counts from 0, hence month+1, so 0
		 // becomes "01".
		 final String [] dt = {year+"-"+DateUtil.addZeroForSingleDigit(month+1)+"-"+DateUtil.addZeroForSingleDigit(day)
				 ,DateUtil.addZeroForSingleDigit(hour)+":"+DateUtil.addZeroForSingleDigit(minute)};
		 // Captured once when the dialog opens and used as the lower bound when the user confirms.
		 final String currentTime = dt[0]+" "+dt[1];
		 
		 datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {		
				@Override
				public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {				
					String date = year+"-"+DateUtil.addZeroForSingleDigit((monthOfYear+1))+"-"+DateUtil.addZeroForSingleDigit(dayOfMonth);					
					dt[0] = date;
				}	
	     });
	     // 24-hour mode keeps hourOfDay in the same 00–23 range as the HH part of dt.
	     timePicker.setIs24HourView(true);
	     timePicker.setCurrentHour(hour);
	     timePicker.setCurrentMinute(minute);
	     timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {			
				@Override
				public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {					
					String time = DateUtil.addZeroForSingleDigit(hourOfDay)+":"+DateUtil.addZeroForSingleDigit(minute);			
					dt[1] = time;
				}
		 });
		 
		 // Returns the dialog already shown; onClick ignores the return value.
		 return new AlertDialog.Builder(cxt)
		  .setTitle("选择日期和时间")
		  .setView(layout)
		  .setPositiveButton("设置", new DialogInterface.OnClickListener() {
			
		   @Override
		   public void onClick(DialogInterface dialog, int which) {
			   
			   String setTime = dt[0]+" "+dt[1];
			   //按"yyyy-MM-dd HH:mm"字符串比较，不允许早于打开对话框时的时间
			   if(currentTime.compareTo(setTime) > 0){
				   ToastUtil.toastShort(cxt, "来访时间不能比当前时间早");
			   }
			   else{
				   // Clears any error marker left on the field once a valid time is set.
				   editText.setText(setTime);
				   editText.setError(null);
			   }
		   }
		  })
		  .setNegativeButton("取消", null)
		  .show();
		}

}
