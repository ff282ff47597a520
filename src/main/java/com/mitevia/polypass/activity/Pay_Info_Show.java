/*
 * Shows the details of one payment record, passed in as intent extras by the payment history list.
 * getData copies the extras into fields and posts code 2 to the main-thread handler. The handler
 * fills the TextViews, formats server dates as yyyy-MM-dd, and hides the three receivable rows
 * when type is "预收". Because the message is handled only after onCreate returns, findViews has
 * already looked up every view by then.
 */
package com.mitevia.polypass.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mitevia.polypass.R;
import com.mitevia.polypass.util.CustomProgressDialog;
import com.mitevia.polypass.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Pay_Info_Show extends Activity {
	/**
	 * Platform release string, compared exactly with "2.2" in onCreate.
	 */
	public static final String VERSION = Build.VERSION.RELEASE;
	private Intent intent;

	private Handler handler;
	private ImageButton btnback;
	private ImageButton btnmenu;
	private TextView txtleft;
	private TextView txttitle;
	private CustomProgressDialog progressDialog = null;
	private TextView txtbillNo;
	private TextView txthouse;
	private TextView txttollItem;
	private TextView txtdate;
	private TextView txtamount;
	private TextView txttype;
	private TextView txtsettleType;
	private TextView txtshouldDate;
	private TextView txtcalcDate;
	private TextView txttotalAmount;
	private View layShouldPayDate;
	private View layCalculateFeeDate;
	private View layShouldPayAmount;
	private String billNo=null;
	private String house=null;
	private String tollItem=null;
	private String date=null;
	private String amount=null;
	private String type=null;
	private String settleType=null;
	private String shouldDate=null;
	private String calcDate=null;
	private double totalAmount;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On every release string except exactly "2.2", the thread policy permits all operations
		// on the main thread, including network and disk access. StrictMode only exists from API
		// level 9, so 2.2 skips it.
		if(!VERSION.equals("2.2")){
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();  
	        StrictMode.setThreadPolicy(policy);  
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pay_history_info_item);
		findViews();
		// Bound to the main thread; code 2 fills the views and code 1 shows the progress dialog.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					startProgressDialog();
					break;
				case 2:
					// Calling equals on the literal keeps a missing type extra from throwing.
					if("预收".equals(type))
					{
						layShouldPayDate.setVisibility(View.GONE);
						layCalculateFeeDate.setVisibility(View.GONE);
						layShouldPayAmount.setVisibility(View.GONE);
					}
					// Prefixing "" turns a missing extra into the text "null" rather than failing.
					txtbillNo.setText(""+billNo);
					txthouse.setText(""+house);
					txttollItem.setText(""+tollItem);
					// Handles dates like "/Date(1500000000000+0800)/" or "/Date(1500000000000)/". The
					// digits after "(" are epoch milliseconds, here 1500000000000. An offset after
					// them is ignored, and the date is formatted in the device time zone.
					if(date.indexOf("(")>0 || date.indexOf("+")>0)
					{
				        long time = DateUtil.getMillis(date);
				        Date d = new Date();  
				        d.setTime(time);
				        SimpleDateFormat  format = new SimpleDateFormat("yyyy-MM-dd");  
				        txtdate.setText(""+format.format(d));
					}else
					{
						txtdate.setText(date);
					}
					// Parsed the same way as date. The test is >0, so a "(" or "+" at position 0
					// does not count.
					if(shouldDate.indexOf("(")>0 || shouldDate.indexOf("+")>0)
					{
				        long time = DateUtil.getMillis(shouldDate);
				        Date d = new Date();  
				        d.setTime(time);
				        SimpleDateFormat  format = new SimpleDateFormat("yyyy-MM-dd");  
				        txtshouldDate.setText(""+format.format(d));
					}else
					{
						txtshouldDate.setText(""+shouldDate);
					}
					
					txtcalcDate.setText(""+calcDate);
					// totalAmount is a double, so 12.5 shows as "￥12.5" and the default 0 shows as
					// "￥0.0".
					txttotalAmount.setText("￥"+totalAmount);
					// amount is a string and is shown exactly as received.
					txtamount.setText("￥"+amount);
					txttype.setText(""+type);
					txtsettleType.setText(""+settleType);
					break;
				}
			}
		};
		getData();
	}
	
	public void findViews()
	{
		btnback = (ImageButton) findViewById(R.id.top_img_back);
		btnback.setImageResource(R.drawable.d_topback);
		btnback.setVisibility(View.VISIBLE);
		btnback.setBackgroundResource(R.drawable.btn_back_bg);
		btnback.setOnClickListener(new ClickBack());
		txttitle = (TextView) findViewById(R.id.txtname);
		txttitle.setText("缴费详情");
		txtbillNo=(TextView)findViewById(R.id.txt_four_01);
		txthouse=(TextView)findViewById(R.id.txt_four_02);
		txttollItem=(TextView)findViewById(R.id.txt_four_03);
		txtdate=(TextView)findViewById(R.id.txt_four_04);
		txtamount=(TextView)findViewById(R.id.txt_four_05);
		txttype=(TextView)findViewById(R.id.txt_four_06);
		txtsettleType=(TextView)findViewById(R.id.txt_four_07);
		txtshouldDate=(TextView)findViewById(R.id.txt_four_001);
		txtcalcDate=(TextView)findViewById(R.id.txt_four_002);
		txttotalAmount=(TextView)findViewById(R.id.txt_four_004);
		layShouldPayDate=findViewById(R.id.layShouldPayDate);//应收发生日期
		layCalculateFeeDate=findViewById(R.id.layCalculateFeeDate);//计费日期
		layShouldPayAmount=findViewById(R.id.layShouldPayAmount);//应收金额
	}
	public void getData()
	{
		intent = getIntent();
		billNo=intent.getStringExtra("billNo");
		house=intent.getStringExtra("house");
		tollItem=intent.getStringExtra("tollItem");
		date=intent.getStringExtra("date");
		amount=intent.getStringExtra("amount");
		type=intent.getStringExtra("type");
		settleType=intent.getStringExtra("settleType");
		shouldDate=intent.getStringExtra("shouldDate");
		calcDate=intent.getStringExtra("calcDate");
		// Defaults to 0 when the extra is missing or was not stored as a double.
		totalAmount=intent.getDoubleExtra("totalAmount",0);
		if(intent!=null){
		// Posted rather than applied directly; onCreate assigns handler before calling getData, so
		// it is ready here.
		handler.sendEmptyMessage(2);
		}
	}
	@Override
	protected void onDestroy() {
		stopProgressDialog();
		super.onDestroy();
	}
	private void startProgressDialog() 
	{
		// The dialog is built once and reused until stopProgressDialog clears it.
		if (progressDialog == null) 
		{
			progressDialog = CustomProgressDialog.createDialog(this,0);
			progressDialog.setMessage("正在提交...");
		}
		progressDialog.show();
	}

	private void stopProgressDialog() 
	{
		if (progressDialog != null) 
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	class ClickBack implements View.OnClickListener {
		public void onClick(View v) {
			finish();
		}
	}

}
