/*
 * Shows the user's fee payment orders in a pull-to-refresh list, loaded page by page from a web
 * service, and lets an order be paid or cancelled. Each request fills a JSON parameter object,
 * runs the service call on a new thread and hands the reply to the main-thread handler, which
 * dismisses the progress dialog and then parses or reports it. The fields nameSpace and methodName
 * are shared by every request, and pageIndex decides whether a reply replaces or extends payList.
 * Payment uses the flags from the last list reply: gotoPay picks aliQuickPay or getguid, and a
 * RESULT_OK return from ZfbPay reloads the first page.
 */
package com.mitevia.polypass.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.mitevia.polypass.R;
import com.mitevia.polypass.adapter.PayBillAdapter;
import com.mitevia.polypass.alipay.AliPayUtils;
import com.mitevia.polypass.bean.PayBean;
import com.mitevia.polypass.bean.StaticBean;
import com.mitevia.polypass.util.CommonUtils;
import com.mitevia.polypass.util.CustomProgressDialog;
import com.mitevia.polypass.util.IConstant;
import com.mitevia.polypass.util.SQTUtil;
import com.mitevia.polypass.util.ToastUtil;
import com.mitevia.polypass.webservice.WebServiceUtil;
import com.lanvezo.view.PullToRefreshView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentBillActivity extends Activity implements View.OnClickListener{
	/**
	 * Passed as the message code in aliQuickPay, so the handler sends that reply to
	 * AliPayUtils.parseOrderInfo.
	 */
	private static final int Msg_Submit_Alipay = 10;
	private static final String tag = "PaymentBillActivity";
	
	private ImageButton ibBack;
	private TextView tvTitle;
	private ListView lvPayBillInfo;
	private PullToRefreshView pullToRefresh;
	private CustomProgressDialog progressDialog;
	
	/**
	 * Each request method sets these just before starting its thread, and the thread reads the
	 * fields when it runs, not a copy taken at start.
	 */
	private String nameSpace;
	private String methodName;
	private Handler handler;
	/**
	 * Zero means the first page, whose reply replaces payList; higher values append to it.
	 */
	private int pageIndex = 0;//当前页
	/**
	 * Set only by the header pull, so showPayBillInfo knows to end the header refresh animation.
	 */
	private boolean isHeaderRefresh = false;//列表是否下拉刷新
	private PayBillAdapter payAdapter;
	private List<PayBean> payList = new ArrayList<PayBean>(); 
	/**
	 * These four and aliPayType come from the latest list reply; before one arrives they are false
	 * or null.
	 */
	private boolean lateCanPay;//是否可以滞纳支付
	private String lateCanNotPayReason;//不能滞纳支付的理由
	private boolean preCanPay;//是否可以提前支付
	private String preCanNotPayReason;//不能提前支付的理由
	/**
	 * 2 selects aliQuickPay, 1 selects the web page flow through getguid, and any other value,
	 * including optInt's default 0, shows a notice.
	 */
	private int aliPayType;//支付宝支付方式
	private String guid="";
	private String response="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jz_pull_to_refresh_list_activity);
		initViewAndSetListener();
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Runs for every message, the Alipay reply included; stopProgressDialog does
				// nothing when no dialog exists.
				stopProgressDialog();
				switch (msg.what) {
					case IConstant.Msg_Request_Info_Success:
						parsePayBillInfo((String) msg.obj);
						break;
						
					case IConstant.Msg_Server_Error:
						ToastUtil.toastShort(PaymentBillActivity.this, "" + msg.obj);
						break;
						
					case IConstant.Msg_Submit_Success:
						ToastUtil.toastShort(PaymentBillActivity.this, "订单取消成功");
						// Removes the row at the index the adapter last recorded, so that index
						// must still point at the cancelled order.
						payAdapter.payList.remove(payAdapter.position);
						payAdapter.notifyDataSetChanged();
						break;
						
					case Msg_Submit_Alipay://支付宝跳转回调
						AliPayUtils.parseOrderInfo(PaymentBillActivity.this, msg.obj.toString());//解析
						break;
						
				}
			}
		};
		getSomePayBillInfo();
	}
	
	//去缴费
	public void gotoPay(){
		// Pay type 1 is a late fee and 2 is a prepayment; any other type falls through with no
		// action.
		if (payList.get(payAdapter.position).getPayType() == 1) {//滞纳金
			if (lateCanPay) {
				if (aliPayType==2) {
					aliQuickPay(payList.get(payAdapter.position));//支付宝支付
				}else if(aliPayType==1){
					getguid();
					
				}else {
					ToastUtil.toastShort(getApplicationContext(), "物业公司暂不支持缴费业务，敬请期待");
				}
				
			}else {
				ToastUtil.toastShort(getApplicationContext(), lateCanNotPayReason);
			}
		} else if(payList.get(payAdapter.position).getPayType() == 2){//提前缴费
			if (preCanPay) {
				if (aliPayType==2) {
					aliQuickPay(payList.get(payAdapter.position));//支付宝支付
				}else if(aliPayType==1){
					getguid();
					
				}else {
					ToastUtil.toastShort(getApplicationContext(), "物业公司暂不支持缴费业务，敬请期待");
				}
				
			}else {
				ToastUtil.toastShort(getApplicationContext(), preCanNotPayReason);
			}
		}
	}
	
	//支付宝快速支付
	private void aliQuickPay(final PayBean pay){
		if(!CommonUtils.isNetworkAvailable(this)){
			ToastUtil.toastShort(this, "没有连接网络");
		}else{
			nameSpace = "http://tempuri.org/";
			methodName = "GetFeePaymentByAliQuickPay";
			final JSONObject param = new JSONObject();
			try {
				// A non-numeric USERID throws NumberFormatException, which this JSONException
				// catch does not handle.
				param.put("UserId", Integer.parseInt(StaticBean.USERID));
				param.put("PayMethod", 1);
				param.put("PaymentId", pay.getPaymentNo());
				param.put("Type", pay.getPayType());
				param.put("Subject", "乐居通订单支付");
				param.put("Body", "您正在通过乐居通支付缴费订单");
				param.put("AppId", "");
				param.put("AppEnv", "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// No progress dialog is shown for this request.
			new Thread(new Runnable() {
				@Override
				public void run() {
					WebServiceUtil.getServiceResponse(nameSpace,methodName,param.toString(),Msg_Submit_Alipay,handler);
				}
			}).start();
		}
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		//从第一页刷新账单信息
		pageIndex = 0;
		getSomePayBillInfo();
	}
	
	public void cancelBillById(final int paymentId) {
		if(!CommonUtils.isNetworkAvailable(this)){
			ToastUtil.toastShort(this, "没有连接网络");
		}else{
			// The reply comes back with the Web_Submit_Data code given below; on success the
			// handler drops the row from the list.
			startProgressDialog("取消订单中...");
			nameSpace = "http://tempuri.org/";
			methodName = "CancelFeePayment";
			final JSONObject param = new JSONObject();
			try {
				param.put("UserId", Integer.parseInt(StaticBean.USERID));
				param.put("PaymentId", paymentId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			final String strEntity = param.toString();
			Log.e(tag, "param=" + strEntity);
			new Thread(new Runnable() {
				@Override
				public void run() {
					WebServiceUtil.getServiceResponse(nameSpace,methodName,strEntity,IConstant.Web_Submit_Data,handler);
				}
			}).start();
		}
	}

	private void showPayBillInfo(List<PayBean> list) {
		// For example, page 0 with three orders clears payList, fills it and sets a new adapter;
		// page 2 with no orders shows the "all loaded" notice and stops the footer animation,
		// leaving pageIndex at 2 so the next footer pull asks for page 3.
		if (pageIndex == 0) {
			payList.clear();
			if (list == null || list.size() == 0) {
				pullToRefresh.setVisibility(View.GONE);
				ToastUtil.toastShort(PaymentBillActivity.this, "暂无缴费订单");
			} else {
				pullToRefresh.setVisibility(View.VISIBLE);
				payList.addAll(list);
				// payAdapter stays null until a first page returns at least one order.
				payAdapter = new PayBillAdapter(PaymentBillActivity.this, payList);
				lvPayBillInfo.setAdapter(payAdapter);
			}
			if (isHeaderRefresh) {
				pullToRefresh.onHeaderRefreshComplete();
				isHeaderRefresh = false;
			}
		} else {
			if (list == null || list.size() == 0) {
				ToastUtil.toastShort(PaymentBillActivity.this, "所有数据已加载完毕");
			} else {
				payList.addAll(list);
				payAdapter.notifyDataSetChanged();
			}
			pullToRefresh.onFooterRefreshComplete();
		}
	}
	// 解析缴费订单信息
	private void parsePayBillInfo(String obj) {
		try {
			// If any JSON step throws, the payment flags are not updated and the list is not
			// redrawn.
			List<PayBean> list = SQTUtil.getPayBillList(obj);
			JSONObject jsonObject = new JSONObject(obj);
			// The opt methods fall back to 0, false or an empty string when a key is missing.
			aliPayType = jsonObject.optInt("AliPayType");
			lateCanPay = jsonObject.optBoolean("LateCanPay");
			lateCanNotPayReason = jsonObject.optString("LateReason");
			preCanPay = jsonObject.optBoolean("PreCanPay");
			preCanNotPayReason = jsonObject.optString("PreReason");
			showPayBillInfo(list);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	// 获取缴费订单信息
	private void getSomePayBillInfo() {
		if (!CommonUtils.isNetworkAvailable(PaymentBillActivity.this)) {
			ToastUtil.toastShort(PaymentBillActivity.this, "没有连接网络");
		} else {
			// A null text makes startProgressDialog use its default loading message.
			startProgressDialog(null);
			nameSpace = "http://tempuri.org/";
			methodName = "GetFeePaymentList";
			// 设置参数
			final JSONObject param = new JSONObject();
			try {
				param.put("UserId", Integer.parseInt(StaticBean.USERID));
				param.put("PageIndex", pageIndex);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					WebServiceUtil.getServiceResponse(nameSpace, methodName,
							param.toString(), IConstant.Web_Request_Info,handler);
				}
			}).start();
		}
	}
	
	// 初始化View、设置监听
	private void initViewAndSetListener() {
		ibBack = (ImageButton) findViewById(R.id.ibBack);
		ibBack.setImageResource(R.drawable.d_topback);
		ibBack.setVisibility(View.VISIBLE);
		ibBack.setBackgroundResource(R.drawable.btn_back_bg);
		ibBack.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("缴费订单");
		lvPayBillInfo = (ListView) findViewById(R.id.lvRealList);
		pullToRefresh = (PullToRefreshView) findViewById(R.id.pullToRefresh);
		pullToRefresh
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						// A header pull restarts paging at the first page.
						pageIndex = 0;
						isHeaderRefresh = true;
						getSomePayBillInfo();
					}
				});
		pullToRefresh.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// A footer pull asks for the next page; the reply is appended.
				pageIndex = pageIndex + 1;
				getSomePayBillInfo();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ibBack:
				finish();
				break;
		}
	}

	private void startProgressDialog(String str) {
		// A dialog is only built when none exists, so its message is set once; reusing an open
		// dialog keeps its first text.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this,0);
			if (str == null) {
				progressDialog.setMessage("加载数据中...");
			}else {
				progressDialog.setMessage(str);
			}
			
		}
		progressDialog.show();
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Cleared so the next start builds a fresh dialog.
			progressDialog = null;
		}
	}
	
	/**
	 * Asks for a login credential on a background thread, then getzfbValue turns it into the
	 * payment page URL.
	 */
	public void getguid() {
		new Thread() {
			public void run() {
				nameSpace = "http://tempuri.org/";
				methodName = "GetLoginCredit";
				JSONObject param = new JSONObject();
				try {
					param.put("userid", Integer.valueOf(StaticBean.USERID));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.e("userid", StaticBean.USERID);
				getzfbValue(StaticBean.URL,nameSpace, methodName ,param.toString(), 1);
			};
		}.start();
	}

	/**
	 * Blocks the calling thread for the web call; num 1 is the only case handled, and exceptions
	 * are printed without telling the user.
	 */
	private void getzfbValue(String serviceUrl,String nameSpace,String method,String param,int num){
		try {
			response = WebServiceUtil.CallWebService(serviceUrl, nameSpace,method,param);
			if (response != null) {
				try {
					JSONObject item = new JSONObject(response);
					String isSuccess = item.optString("IsSuccess");
					// Compared as text, so a JSON boolean true also matches, because optString
					// turns it into "true".
					if (isSuccess.equals("true")) {
						if(num == 1){
							guid=item.optString("CreditId");
							if (guid!=null) {
								// The return path is percent-encoded so its own ? and & stay
								// inside the returnurl value;
								// "/pay/pay.aspx?online=true&paymentid=7" becomes
								// "%2Fpay%2Fpay.aspx%3Fonline%3Dtrue%26paymentid%3D7".
								String baseurl = StaticBean.baseurl1 + "jump.html?" + "uid=" + guid +"&" +"returnurl"+"=";
								String url = "/pay/pay.aspx?online=true&paymentid=" + payAdapter.payList.get(payAdapter.position).getPaymentNo();
								String to = URLEncoder.encode(url, "utf-8");
								baseurl +=to;
								Intent intent = new Intent(PaymentBillActivity.this, ZfbPay.class);
								intent.putExtra("url", baseurl);
								// The result arrives in onActivityResult under this request code.
								startActivityForResult(intent,IConstant.RequestCode_GoToPay);
							}
						}
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Only a null reply is reported to the user, through the handler's server error
				// case.
				handler.obtainMessage(IConstant.Msg_Server_Error,"服务器异常").sendToTarget();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the payment page reloads the first page; other results
		// leave the list as it is.
		if(resultCode == RESULT_OK && requestCode == IConstant.RequestCode_GoToPay){
			pageIndex=0;
			getSomePayBillInfo();
		}
	}
}
