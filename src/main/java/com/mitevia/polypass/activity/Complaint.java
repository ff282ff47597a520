/*
 * Runs an Android screen for sending a complaint, suggestion or praise with optional photos.
 * Loading starts when a "finishchange" or "finishbind" broadcast arrives: the screen then refills
 * the name and phone, fetches the client code and loads the complaint type list into the spinner.
 * Each web call runs on a background thread, stores its raw reply and message in shared fields,
 * and posts a numbered message to the handler, which updates the views on the main thread.
 * Submitting checks the input, encodes the chosen photos and sends everything in one request.
 */
package com.mitevia.polypass.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.mitevia.polypass.R;
import com.mitevia.polypass.bean.Accessory;
import com.mitevia.polypass.bean.ComplaintBean;
import com.mitevia.polypass.bean.StaticBean;
import com.mitevia.polypass.util.CheckUtil;
import com.mitevia.polypass.util.CommonUtils;
import com.mitevia.polypass.util.CustomProgressDialog;
import com.mitevia.polypass.util.SQTUtil;
import com.mitevia.polypass.webservice.WebServiceUtil;
import com.lanvezo.view.ChangCCodeView;
import com.lanvezo.view.CustomerSpinner;
import com.lanvezo.view.PolyAccessoriesView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Complaint extends Activity {
	public static final String VERSION = Build.VERSION.RELEASE;
	private TextView txttitle, txtac,txtsucmail,txtleft;
	private RadioButton radpop, radcom, radpraised;
	private EditText edtname, edtphone, edtinfo;
	/**
	 * Photos chosen in onActivityResult; on submit each entry's file path is read and
	 * Base64-encoded into PicFiles, in list order.
	 */
	private List<Accessory> accessories =new ArrayList<Accessory>();
	private PolyAccessoriesView polyAccessoriesView;
	private ImageButton btnlist, btnback,btnmenu;
	private Intent intent;
	private Button btnquiry;
	private TextView tvcominfo;
	private TextView tv_photoline;
	private LinearLayout ll_photo;//图片布局
	

	/**
	 * Written by worker threads in getValue and parseResponse and read by the handler (messages 2,
	 * 7, 8, 20), so a message must be posted only after the field it shows has been set.
	 */
	private String response = null,result=null;
	/**
	 * type is "1", "2" or "3" and is sent as TypeID; comtype stays "" until a spinner item is
	 * selected, so a submit before then sends an empty ComplaintTypeNumber.
	 */
	private String type, comtype = "";
	private ArrayAdapter<String> adapter;
	private CustomerSpinner scomp;
	/**
	 * Built in the same order as complist, so a spinner position indexes both lists.
	 */
	private ArrayList<String> listcomp;// 投诉类型名称集合
	private List<ComplaintBean> complist;// 投诉类型集合
	private String methodName, nameSpace;
	private String cname = null, cphone = null;
	private boolean first = true;
	private MyBroadCast changeReceiver;
	private MyBroadCast1 bindReceiver;
	private ChangCCodeView changCCodeView;
	private ProgressBar progres;
	private CustomProgressDialog progressDialog;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any release string other than exactly "2.2" gets a thread policy that allows all disk
		// and network work on the main thread.
		if(!(android.os.Build.VERSION.RELEASE).equals("2.2")){
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.complaint);
		// StaticBean values are static and are lost if the process is killed; the bundle written
		// in onSaveInstanceState refills them and marks the user logged in.
		if(savedInstanceState!=null){
			StaticBean.USERID =  savedInstanceState.getString("userid");
			StaticBean.PHONE = savedInstanceState.getString("phone") ;
			StaticBean.NAME = savedInstanceState.getString("name") ;
			StaticBean.LOGINBOO = true;
		}
		// Only "1" and "2" change the labels below; any other value keeps the layout's defaults.
		type = getIntent().getStringExtra("type");
		
		findViews();
		// onCreate sends no request itself; owner info, client code and type list load only when
		// one of these broadcasts is received. Both receivers are unregistered in onDestroy.
		IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("finishchange");
        changeReceiver = new MyBroadCast();
        this.registerReceiver(changeReceiver, intentFilter);
        
        IntentFilter intentFilter1 = new IntentFilter();
        intentFilter1.addAction("finishbind");
        bindReceiver = new MyBroadCast1();
        this.registerReceiver(bindReceiver, intentFilter1);
        
        
		if ("1".equals(type)) {
			this.txttitle.setText("投诉");
			radcom.setChecked(true);
			radpop.setChecked(false);
			radpraised.setChecked(false);
			btnquiry.setText("投诉历史查询");
			this.tvcominfo.setText("投诉内容");
			tv_photoline.setVisibility(View.VISIBLE);
			ll_photo.setVisibility(View.VISIBLE);
		} else if ("2".equals(type)) {
			this.txttitle.setText("建议");
			radcom.setChecked(false);
			radpop.setChecked(true);
			radpraised.setChecked(false);
			btnquiry.setText("建议历史查询");
			this.tvcominfo.setText("建议内容");
			tv_photoline.setVisibility(View.VISIBLE);
			ll_photo.setVisibility(View.VISIBLE);
		}
		
		// Message codes: 0 shows the dialog, 1 fills the spinner, 2 asks the user to bind a client
		// code, 3 and 20 report no data or an error, 4 to 6 report input errors, 7 shows a
		// failure, 8 shows success and closes, 21 sets the client code.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 0:  //加载动画
					startProgressDialog();
					break;
				case 1:
					changCCodeView.setVisibility(View.VISIBLE);
					// The adapter is attached only when at least one name exists; with an empty
					// list the progress bar stays visible.
					listcomp = new ArrayList<String>();
					for (int i = 0; i < complist.size(); i++) {
				
						listcomp.add(complist.get(i).getComplaintType());
					}
					if(listcomp.size()>0){
						scomp.setList(listcomp);
						adapter = new ArrayAdapter<String>(Complaint.this,
								R.layout.myspinners, listcomp);
						progres.setVisibility(View.GONE);
						scomp.setVisibility(View.VISIBLE);
						scomp.setAdapter(adapter);
					}
					scomp.setOnItemSelectedListener(new GetType());
					break;
				// Sent when the type list request fails with IsRightUser "false". Confirming opens
				// BindClientCode with param 1 and clears activities above it; either button closes
				// this screen. The dialog is skipped once the activity is finishing, since it
				// needs a live window.
				case 2:
					stopProgressDialog();
					if(!isFinishing()){
					new AlertDialog.Builder(Complaint.this)
							.setTitle(result + "")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											stopProgressDialog();
											Intent intent = new Intent(
													Complaint.this,
													BindClientCode.class);
											intent.putExtra("param", 1);
											intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(intent);
											finish();
										}
									})
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}

							}).show();
					}
					break;
				case 3:
					changCCodeView.setVisibility(View.VISIBLE);
					Toast.makeText(Complaint.this, "没有相关的信息！",3000)
							.show();
					stopProgressDialog();
					break;
				case 4:
					Toast
							.makeText(Complaint.this,
									"姓名、电话、内容不能为空！", 3000).show();
					stopProgressDialog();
					break;
				case 5:
					Toast.makeText(Complaint.this, "手机号码不正确！", 3000).show();
					stopProgressDialog();
					break;
				case 6:
					Toast.makeText(Complaint.this,
							"内容不够详细，工作人员可能无法帮您解决！", 3000).show();
					stopProgressDialog();
					break;
				case 7:
					Toast.makeText(Complaint.this, result+"", 3000).show();
					stopProgressDialog();
					break;
				// Successful submit: shows the server's message, then closes the screen.
				case 8:
					Toast.makeText(Complaint.this, result+"", 3000).show();
					stopProgressDialog();
					finish();
					break;
				case 20:
					changCCodeView.setVisibility(View.VISIBLE);
					Toast.makeText(Complaint.this, result + "",
							3000).show();
					break;
				// msg.obj holds the ClientCodeToShow string from getcurrentccode; a null obj
				// leaves the view unchanged.
				case 21:
					if(msg.obj!=null){
						String clientcode = (String) msg.obj;
						changCCodeView.getTv_ccode().setText(clientcode);
					}
					break;
				}

			};
		};

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the static session values so onCreate can restore them after recreation.
		outState.putString("userid", StaticBean.USERID);
		outState.putString("phone", StaticBean.PHONE);
		outState.putString("name", StaticBean.NAME);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	
	/**
	 * Fetches the user's client code on a new thread and posts message 21 only when IsSuccess is
	 * "true"; failures and parse errors are only printed, so the view keeps its old text.
	 */
	private void getcurrentccode() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String nameSpace ="http://tempuri.org/";
			        String methodName="GetUserClientCode";
			        String userid= StaticBean.USERID;
			        
			        JSONObject param=new JSONObject();			  
			       	
			        try {
						param.put("userid", userid);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
			        
			        String params=param.toString();	
			        System.out.println(params+"------------------------------");
			        String response = WebServiceUtil.CallWebService(StaticBean.URL,
			                nameSpace, methodName, params);
					Log.i("currentccode", response);
					if (response != null) {
						JSONObject item;
						try {
							item = new JSONObject(response);
							String suc = item.optString("IsSuccess");
							String errmsg = item.optString("ErrorMessage");
							if (suc.equals("true")) {
								String clientcode = item
										.optString("ClientCodeToShow");
								Message msg = handler.obtainMessage();
								msg.what = 21;
								msg.obj = clientcode;
								handler.sendMessage(msg);
							}
						} catch (Exception e) {
							System.out.println(e +"-e----------------------------");
							e.printStackTrace();
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}).start();
	}


	// 初始化控件
	public void findViews() {
		// setownerInfo runs after edtname and edtphone are found, because its delayed task writes
		// into them.
		changCCodeView = (ChangCCodeView) this.findViewById(R.id.changecode);
		

		scomp = (CustomerSpinner) findViewById(R.id.spinner);
		progres = (ProgressBar) findViewById(R.id.spinners);
		intent = new Intent();
		this.btnback = (ImageButton) this.findViewById(R.id.top_img_back);
		btnback.setImageResource(R.drawable.d_topback);
		btnback.setVisibility(View.VISIBLE);
		btnback.setBackgroundResource(R.drawable.btn_back_bg);
		btnback.setOnClickListener(new ClickBack());
		this.txttitle = (TextView) findViewById(R.id.txtname);
		txttitle.setText(R.string.complaint);
		
		this.txtac = (TextView) findViewById(R.id.a_c_txt);
		this.txtsucmail = (TextView) findViewById(R.id.txt_retrieve_pwd);
		radpop = (RadioButton) findViewById(R.id.rad_proposal);
		radcom = (RadioButton) findViewById(R.id.rad_complaint);
		radpraised = (RadioButton) findViewById(R.id.rad_Praise);
		edtname = (EditText) findViewById(R.id.edtcompname);
		edtphone = (EditText) findViewById(R.id.edtcompphone);
		edtinfo = (EditText) findViewById(R.id.edtcompinfo);
		tvcominfo = (TextView) findViewById(R.id.tvcominfo);
		btnquiry=(Button) findViewById(R.id.comquiry);
		setownerInfo();
		btnlist = (ImageButton) findViewById(R.id.top_img_menu);
		btnlist.setImageResource(R.drawable.ic_work_list);
		btnlist.setVisibility(View.VISIBLE);
		btnlist.setBackgroundResource(R.drawable.btn_back_bg);
		btnlist.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String str="";
				// Both branches give the same text; for type "3" the extra is an empty string.
				if (type.equals("1")) {
					str = "投诉/建议历史查询";
				}else if(type.equals("2")){
					str = "投诉/建议历史查询";
				}
				intent.setClass(Complaint.this, Apply_Complaint.class);
				intent.putExtra("type", str);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				
			}
		});
		
		tv_photoline =(TextView)findViewById(R.id.tv_photoline);
		ll_photo  =(LinearLayout)findViewById(R.id.ll_photo);
		polyAccessoriesView=(PolyAccessoriesView)this.findViewById(R.id.polyaccessories);
		// The list is still empty here; any exception from bind is ignored.
		try{
			polyAccessoriesView.bind(accessories);
		}catch(Exception e){
			
		}
		
	}

	/**
	 * Copies the static name and phone now, but writes them into the fields 200 ms later on the
	 * calling thread's looper; an empty value leaves that field as it is.
	 */
	private void setownerInfo() {
		cname = StaticBean.NAME;
		cphone = StaticBean.PHONE;
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!cname.equals("")) {
					edtname.setText(cname + "");
				}
				if (!cphone.equals(""))
					edtphone.setText(cphone + "");
			}

		}, 200);

	}

	public void getDataCompName() {
		this.getCompName();
	}

	/**
	 * Hides the spinner and shows the progress bar; message 1 reverses this once the list arrives.
	 */
	public void getCompName() {
		scomp.setVisibility(View.GONE);
		progres.setVisibility(View.VISIBLE);
		nameSpace = "http://tempuri.org/";
		methodName = "GetComplaintTypeList";
		String userid = StaticBean.USERID;
		
		JSONObject param=new JSONObject();			  
       	
        try {
			param.put("userid", userid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String params=param.toString();	
		System.out.println(params+"-----------------------------");
		getValue(StaticBean.URL, nameSpace, methodName, params, 1);
	}

	/**
	 * num selects the request kind. 1 loads the complaint type list and 2 submits a complaint. The
	 * worker thread writes response and result into shared fields, which the handler later reads on
	 * the main thread.
	 */
	public void getValue(final String url, final String namespace,
			final String method, final String params, final int num) {
		// Outcomes: null reply, bad JSON or any exception sends 3. For num 1, IsSuccess "true"
		// goes to parseResponse; otherwise IsRightUser "false" sends 2, anything else 20. For
		// other num, success goes to parseResponse, otherwise 7. Example:
		// {"IsSuccess":"false","IsRightUser":"false"} with num 1 sends 2.
		new Thread(new Runnable() {
			public void run() {
				try {
					response = WebServiceUtil.CallWebService(url, namespace,
							method, params);
					if (response != null) {
						try {
							JSONObject item = new JSONObject(response);
							String suc = item.optString("IsSuccess");
							// Set before branching so messages 2, 7 and 20 can show it; a
							// successful submit later overwrites it with "Message".
							result = item.optString("ErrorMessage");
							
							if (num == 1) {
								if (suc.equals("true"))
									parseResponse(response, num);
								else{
									if ("false".equals(item.optString("IsRightUser"))) {							
										handler.sendEmptyMessage(2);
									} else {
										handler.sendEmptyMessage(20);
									}
								}
							} else {
								if (suc.equals("true"))
									parseResponse(response, num);
								else
									handler.sendEmptyMessage(7);
							}
						} catch (Exception e) {
							System.out.println(e +"-e----------------------------");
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

	/**
	 * Parses on yet another thread. For num 1, a non-empty type list sends 1 and an empty one 3; a
	 * JSONException sends nothing, so the progress bar stays visible.
	 */
	public void parseResponse(final String str, final int num) {
		new Thread(new Runnable() {
			public void run() {
				switch (num) {
				case 1:
					try {
						complist = new ArrayList<ComplaintBean>();
						complist = SQTUtil.getComplaintTypeList(str);
						
						if (complist.size() > 0){
							handler.sendEmptyMessage(1);
						}
						else
							handler.sendEmptyMessage(3);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					break;
				case 2:

					// This reparses the field response rather than str, so it depends on getValue
					// having just stored the submit response there. It reads "State" and
					// "Message", while the type list uses "IsSuccess" and "ErrorMessage".
					try {
						JSONObject item = new JSONObject(response);
						String suc = item.optString("State");
						result = item.optString("Message");
						// State "true" sends 8 (show and close); anything else sends 7. Both show
						// result.
						if (suc.equals("true"))
							handler.sendEmptyMessage(8);
						else
							handler.sendEmptyMessage(7);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					break;
				}

			}
		}).start();

	}

	/**
	 * Hides the soft keyboard using the focused view's window token, then closes the screen.
	 */
	class ClickBack implements View.OnClickListener {
		public void onClick(View v) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			Complaint.this.finish();
		}
	}

	/**
	 * These three radio handlers take a single View, the signature used by android:onClick; each
	 * sets the checked button, the history label and the TypeID value.
	 */
	public void getComplaint(View v) {
		radcom.setChecked(true);
		radpop.setChecked(false);
		radpraised.setChecked(false);
		btnquiry.setText("投诉历史查询");
		type = "1";
	}

	public void getProposal(View v) {

		this.radcom.setChecked(false);
		this.radpop.setChecked(true);
		radpraised.setChecked(false);
		btnquiry.setText("建议历史查询");
		type = "2";
	}

	public void getPraise(View v) {
		this.radcom.setChecked(false);
		this.radpop.setChecked(false);
		radpraised.setChecked(true);
		btnquiry.setText("表扬历史查询");
		type = "3";
	}

	/**
	 * Works only after checkInput passes. Message 0 is posted from a short thread, so the dialog
	 * appears on the main thread while this method goes on to read and encode every photo before
	 * starting the request.
	 */
	public void clickSubmit(View v) {
		if (checkInput()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					handler.sendEmptyMessage(0);
				}
			}).start();
			nameSpace = "http://tempuri.org/";
			methodName = "CreateComplaintBill";
			String userid = StaticBean.USERID;
			
			JSONArray jsonArray=new JSONArray();
			// Example: two accessories give a PicFiles array of two Base64 strings, in the order
			// they were added.
			if(accessories!=null&&accessories.size()>0){
				for (int i = 0; i < accessories.size(); i++) {
					String path =accessories.get(i).getFileUrl();
					jsonArray.put(CommonUtils.getBase64(path));
				}
			}
			
			
			JSONObject param=new JSONObject();	
			try {
				param.put("userid", userid);
				param.put("TypeID", type);
				param.put("ComplaintTypeNumber", comtype);
				// The fields are sent untrimmed, although checkInput trims them for its checks.
				param.put("ContactName", this.edtname.getText().toString());
				param.put("Phone", this.edtphone.getText().toString());
				param.put("Description", this.edtinfo.getText().toString());
				param.put("PicFiles",jsonArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}	      	
			
			
			String params=param.toString();		
	        Log.e("Complaint","param="+params);
			getValue(StaticBean.URL, nameSpace, methodName, params, 2);
		}
	}

	/**
	 * Stores the type id at the selected position; this is valid because listcomp was built from
	 * complist in the same order.
	 */
	class GetType implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> adapter, final View view,
				final int position, long id) {
			comtype = complist.get(position).getComplaintTypeId();

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	}

	/**
	 * Checks run in order and only the first failure is reported: any empty trimmed field sends 4,
	 * a phone rejected by CheckUtil sends 5, text of five characters or fewer sends 6. Example:
	 * "hello" (5) is rejected, "hello!" (6) passes. Returns true only when all checks pass.
	 */
	public boolean checkInput() {
		boolean ok = false;
		String name = edtname.getText().toString().trim();
		String phone = edtphone.getText().toString().trim();
		String info = edtinfo.getText().toString().trim();
		
		if (name.equals("") || phone.equals("") || info.equals("")) {
			handler.sendEmptyMessage(4);
		} else {
			CheckUtil check = new CheckUtil();
			if (check.checkMobileNO(phone)) {
				if (info.length() > 5) {
					ok=true;
				} else {						
					handler.sendEmptyMessage(6);
				
				}
			} else {					
				handler.sendEmptyMessage(5);				
			}
		}
		return ok;
	}

	public void setNull() {
		edtinfo.setText("");
		edtname.setText("");
		edtphone.setText("");
	}

	/**
	 * Reuses the shared intent field and passes the button's current label as the "type" extra.
	 */
	public void clickComplaint(View v) {
		intent.setClass(Complaint.this, Apply_Complaint.class);
		intent.putExtra("type", this.btnquiry.getText().toString());
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);

	}

	@Override
	protected void onDestroy() {
                // Also unregisters the receiver owned by changCCodeView, along with the two
                // registered in onCreate.
                this.unregisterReceiver(this.changCCodeView.getMyBroadCast1());
		this.unregisterReceiver(changeReceiver);
		this.unregisterReceiver(bindReceiver);
		super.onDestroy();
	}
	/**
	 * Assigned in onCreate; worker threads post to it so view changes run on the main thread.
	 */
	private Handler handler;

	private static final String tag="Complaint";
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled: request 1 resolves a gallery Uri, request 2 takes the camera
		// path kept in CommonUtils.theLarge. Any other code leaves the path empty, so no photo is
		// added.
		if (resultCode == RESULT_OK) {
			String pathStr="";
			if(requestCode==1) {
				//获取相册照片的路径
				Uri uri = data.getData();
				pathStr = getUploadTempFile(uri);
			}else if(requestCode==2){
				pathStr = CommonUtils.theLarge;
			}
			try{
				if(!TextUtils.isEmpty(pathStr)){
					Log.i("path",pathStr);
					
					File f = new File(pathStr);
					// Only files that exist are added; the name is the text after the last "/",
					// e.g. "/sdcard/DCIM/a.jpg" gives "a.jpg". Exceptions here are swallowed.
					if(f.exists()){
						Accessory file=new Accessory();
						String fname =pathStr.substring(pathStr.lastIndexOf("/")+1,pathStr.length());
						file.setFileUrl(pathStr);
						file.setFileSize(f.length());
						file.setFileName(fname);
						accessories.add(file);
					}
				}

				//在接收到新的图片时候，将图片展示在面板上
				if(accessories!=null&&accessories.size()>0){
					Log.i("size",String.valueOf(accessories.size()));
					polyAccessoriesView.bind(accessories);
				}
			}catch(Exception e){
			}

		}
	}


	/**
	 * Tries the non-standard Uri lookup first and falls back to the standard lookup when that
	 * returns empty. Example: "/x/img" becomes "/x/img.jpg" if getFileFormat finds no extension;
	 * "/x/img.png" is returned as is.
	 */
	private String  getUploadTempFile(Uri uri){
		String thePath = CommonUtils.getAbsolutePathFromNoStandardUri(uri);
		//如果是标准Uri
		if (CommonUtils.isEmpty(thePath)) {
			thePath = CommonUtils.getAbsoluteImagePath(this, uri);
		}
		String ext = CommonUtils.getFileFormat(thePath);
		// 无扩展名时追加 .jpg，有扩展名时不追加
		ext = CommonUtils.isEmpty(ext) ? ".jpg" : "";
		return thePath+ext;
	}
	
	/**
	 * Registered for "finishchange"; refreshes owner info, client code and the type list.
	 */
	private class MyBroadCast extends BroadcastReceiver {
		 
        @Override
        public void onReceive(Context context, Intent intent) {
    			setownerInfo();
    			getcurrentccode();
    			getDataCompName();
        }
    }
	/**
	 * Registered for "finishbind"; does the same refresh as MyBroadCast.
	 */
	private class MyBroadCast1 extends BroadcastReceiver {
		 
        @Override
        public void onReceive(Context context, Intent intent) {
        	setownerInfo();
			getcurrentccode();
			getDataCompName();
    		
        }
    }
	
 	/**
 	 * Creates the dialog on first use; stopProgressDialog drops it, so the next call builds a new
 	 * one.
 	 */
 	private void startProgressDialog(){
		if (progressDialog == null){
			progressDialog = CustomProgressDialog.createDialog(this,0);
			progressDialog.setMessage("正在提交...");
		}	
		progressDialog.show();
	}
	/**
	 * Safe to call repeatedly: later calls find the field null and do nothing.
	 */
	private void stopProgressDialog(){
		if (progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

}
