/*
 * Shows a user's payment history for one house and date range, and opens the detail screen for a
 * tapped entry. findViews reads the house id and the start and end dates from the launching
 * intent. getData then shows a progress dialog and hands a JSON request to getValue, which calls
 * the web service on a background thread. A successful reply goes to getComp, which parses it on
 * another thread into paylist. The result travels back through the status codes of handlers and
 * then MyHandler, which binds it to the ListView on the main thread, while ClickItem later reads
 * the same paylist by row position.
 */
package com.mitevia.polypass.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mitevia.polypass.R;
import com.mitevia.polypass.adapter.Pay_History_Show_Adapter;
import com.mitevia.polypass.bean.ArrearageBean;
import com.mitevia.polypass.bean.StaticBean;
import com.mitevia.polypass.util.CustomProgressDialog;
import com.mitevia.polypass.util.SQTUtil;
import com.mitevia.polypass.webservice.WebServiceUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Pay_History_Quiry extends Activity{

	private Intent intent;

	private MyHandler handler;
	private ImageButton btnback;
	private ImageButton btnmenu;
	private TextView txtleft;
	private TextView txtsucmail;
	private TextView txttitle;
	/**
	 * Main-thread receiver for status codes posted by the worker threads: 0 shows the progress
	 * dialog, 2 and 3 show a toast and close it, and 4 forwards paylist to MyHandler.
	 */
	private Handler handlers;
	private CustomProgressDialog progressDialog = null;
	private String response=null;
	private String methodName,nameSpace;
	/**
	 * Holds the ErrorMessage text of the last reply, which code 2 shows as a toast.
	 */
	private String result=null;
	private String ymd=null;
	private String endymd=null;
	/**
	 * The default "0" is replaced in findViews by the "roomid" extra, which is null when the extra
	 * is absent.
	 */
	private String roomid="0";
	Pay_History_Show_Adapter adapters;
	ListView lvPayHistory;
	private List<ArrearageBean> paylist;
	private List<ArrearageBean> listshow=new ArrayList<ArrearageBean>();
	private ArrearageBean arr;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pay_history_quiry);
		findViews();
		// Created with no Looper argument, so it is bound to the main thread running onCreate;
		// workers post codes here instead of touching views from their own threads.
		handlers = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					startProgressDialog();
					break;
				case 1:
					onDestroy();
					break;
				case 2:
					Toast.makeText(Pay_History_Quiry.this, result + "",3000).show();
					onDestroy();
					break;
				case 3:
					Toast.makeText(Pay_History_Quiry.this, "没有相关的信息！",3000).show();
					onDestroy();
					break;
				case 4:
					// Code 4 wraps paylist in a Bundle and passes it to MyHandler, which builds
					// the adapter from it.
					Message message=new Message();
					Bundle bundle=new Bundle();
					bundle.putSerializable("list",(Serializable)paylist);
					message.setData(bundle);  
					handler.sendMessage(message);
					break;
				}
			}
		};
		// Must be assigned before getData starts the request, because code 4 uses it once the
		// reply has been parsed.
		handler=new MyHandler();
		getData();
	}
	public void findViews()
	{
		intent = getIntent();
		intent.getStringExtra("type");
		ymd=intent.getStringExtra("ymd");
		endymd=intent.getStringExtra("endymd");
		// These three extras become HouseId, StartDate and EndDate of the request built in
		// getData.
		roomid=intent.getStringExtra("roomid");
		btnback = (ImageButton) findViewById(R.id.top_img_back);
		btnback.setImageResource(R.drawable.d_topback);
		btnback.setVisibility(View.VISIBLE);
		btnback.setBackgroundResource(R.drawable.btn_back_bg);
		btnback.setOnClickListener(new ClickBack());
		txttitle = (TextView) findViewById(R.id.txtname);
		txttitle.setText("缴费历史");
		// Converts 15 dp to pixels for the current screen; at density 2.0 this gives 30 px between
		// rows.
		int dividerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
		lvPayHistory=(ListView)findViewById(R.id.gridview);
		lvPayHistory.setSelector(new ColorDrawable(Color.TRANSPARENT));// 去黑点
		lvPayHistory.setDivider(null);
		lvPayHistory.setDividerHeight(dividerHeight);
		lvPayHistory.setOnItemClickListener(new ClickItem());
	}
	public void getValue(final String url, final String namespace,final String method, final String params) 
	{
		new Thread(new Runnable() {
			public void run() {
				try {
					// Runs off the main thread because the web service call blocks until the reply
					// arrives.
					response = WebServiceUtil.CallWebService(url, namespace,method,params);
					if (response != null) {
						Log.i("cyx", response);
						try {
							JSONObject comuobj = new JSONObject(response);
							String suc = comuobj.optString("IsSuccess");
							result  = comuobj.optString("ErrorMessage");
							// Only the exact text "true" counts as success; anything else,
							// including a missing field (optString gives ""), shows ErrorMessage
							// through code 2.
							if (suc.equals("true")) {

								getComp(response);
							} else {
								handlers.sendEmptyMessage(2);
							}
						} catch (Exception e) {
							System.out.println(e+"-e----------------------------");
							e.printStackTrace();
						}
					} else {
						// A null reply posts code 3, the "no related information" toast.
						handlers.sendEmptyMessage(3);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	public void getComp(final String json){
		new Thread(new Runnable() {
			public void run() {
			try {
				paylist=new ArrayList<ArrearageBean>();
				// paylist is replaced by the parsed list; an empty list posts code 2, which toasts
				// the ErrorMessage text taken from the same reply.
				paylist=SQTUtil.getPaymentHistory(json);
				if(paylist.size()>0)
				{
						handlers.sendEmptyMessage(4);
				}else
				{
					handlers.sendEmptyMessage(2);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			}
		}).start();
	}
	/**
	 * Sets the ListView height to fit every row, so it shows in full without scrolling on its own.
	 * For example, three rows measured at 100 px with 30 px dividers give 3*100 + 30*2 = 360 px.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {   
        // 获取ListView对应的Adapter   
        ListAdapter listAdapter = listView.getAdapter();    
        // Without an adapter there is nothing to measure, and the height is left unchanged.
        if (listAdapter == null) {   
            return;   
        }   
   
        int totalHeight = 0;   
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目   
            View listItem = listAdapter.getView(i, null, listView);   
            listItem.measure(0, 0); // 计算子项View 的宽高   
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度   
        }   
   
        ViewGroup.LayoutParams params = listView.getLayoutParams();   
        params.height = totalHeight  + (listView.getDividerHeight() * (listAdapter.getCount() - 1));   
        // listView.getDividerHeight()获取子项间分隔符占用的高度   
        // params.height最后得到整个ListView完整显示需要的高度   
        listView.setLayoutParams(params);   
	}
	
	public void getData()
	{
		new Thread(new Runnable() {
			public void run() {
				// Code 0 is posted from a worker, so the dialog opens when the main thread next
				// processes its queue.
				handlers.sendEmptyMessage(0);
			}
		}).start();
		nameSpace="http://tempuri.org/";
		methodName="GetPaymentHistory";
		String userid=StaticBean.USERID;
		JSONObject param = new JSONObject();
		try {
			// The keys must match the parameter names that GetPaymentHistory expects; userid comes
			// from the shared StaticBean state.
			param.put("userid",userid);
			param.put("HouseId",roomid);
			param.put("StartDate",ymd);
			param.put("EndDate",endymd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String se=param.toString();
		System.out.println(se+"-------------------------------");
		getValue(StaticBean.URL, nameSpace,methodName,se);
	}
	@Override
	protected void onDestroy() {
		// The handlers call this method directly to close the progress dialog once loading ends,
		// which also runs Activity's onDestroy.
		stopProgressDialog();
		super.onDestroy();
	}

	private void startProgressDialog() 
	{
		// The dialog is built once and reused until stopProgressDialog sets it back to null.
		if (progressDialog == null) 
		{
			progressDialog = CustomProgressDialog.createDialog(this,0);
			progressDialog.setMessage("加载中...");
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
	class MyHandler extends Handler
	{				 
		/**
		 * Runs on the main thread and receives the list that code 4 placed in the Bundle.
		 */
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			List<ArrearageBean> list=(List<ArrearageBean>)msg.getData().getSerializable("list");
			// A missing or empty list leaves the ListView as it was; either way the dialog is
			// closed afterwards.
			if(list!=null && list.size()>0)
			{
				adapters = new Pay_History_Show_Adapter(Pay_History_Quiry.this,list);
				lvPayHistory.setAdapter(adapters);
			}
			onDestroy();
		}			
	}
	class GetRoom implements AdapterView.OnItemSelectedListener{

		@Override
		public void onItemSelected(AdapterView<?> parent,
				View view, int position, long id) {
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
		
		
	}
	class ClickItem implements AdapterView.OnItemClickListener
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
		{
			// Reuses the launching intent, so its extras (ymd, endymd, roomid, type) travel along
			// with the bill fields. Rows map to paylist by position because the adapter was built
			// from that same list.
			intent.setClass(Pay_History_Quiry.this, Pay_Info_Show.class);
		    intent.putExtra("billNo", paylist.get(position).getBillNo());
			intent.putExtra("house", paylist.get(position).getHouse());
			intent.putExtra("tollItem", paylist.get(position).getTollItem());
			intent.putExtra("date", paylist.get(position).getDate());
			intent.putExtra("amount", paylist.get(position).getAmount());
			intent.putExtra("type", paylist.get(position).getType());
			intent.putExtra("settleType", paylist.get(position).getSettleType());
			intent.putExtra("shouldDate", paylist.get(position).getShouldDate());
			intent.putExtra("calcDate", paylist.get(position).getCalcDate());
			// Pay_Info_Show reads this with getDoubleExtra and a default of 0, so it shows 0
			// unless the value is stored as a double.
			intent.putExtra("totalAmount", paylist.get(position).getTotalAmount());
			// If Pay_Info_Show is already in the task, the activities above it are finished
			// instead of a new copy being stacked.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);	
		}
		
	}

}
