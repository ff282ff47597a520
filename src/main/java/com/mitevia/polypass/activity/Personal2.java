/*
 * Shows the signed-in user's profile and saves edits to it through two web-service calls:
 * GetUserInfo when the screen opens and ModifyUserInfo when the user saves. Each call runs on a
 * worker thread in getValue, which writes shared fields such as response, result and the loaded
 * profile values. It then posts a numbered message so the handler updates views on the main
 * thread. getSave checks the edited fields before calling submit, and it judges "no change"
 * against the values getData stored from the first load. A successful save sets flags in
 * StaticBean, returns RESULT_OK and closes the screen.
 */
package com.mitevia.polypass.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.mitevia.polypass.R;
import com.mitevia.polypass.bean.StaticBean;
import com.mitevia.polypass.util.CheckUtil;
import com.mitevia.polypass.util.CommonUtils;
import com.mitevia.polypass.util.CustomProgressDialog;
import com.mitevia.polypass.util.ToastUtil;
import com.mitevia.polypass.webservice.WebServiceUtil;

import org.json.JSONObject;

public class Personal2 extends Activity {
	private static final String tag = "Personal2";
	/**
	 * edtmobile is typed as a TextView, yet getSave and message 10 read its text as the phone
	 * number to save.
	 */
	private TextView tv_menbernum, tv_names, edtmobile, txttitle, tv_cancel,
			tv_edit;
	private EditText edtmail, et_realname;
	private ImageButton btnback;
	/**
	 * mobile, mail, membernum and realname hold the profile as getData last loaded it, and getSave
	 * compares the edited fields against them.
	 */
	private String mobile;
	private String mail;
	private String membernum;
	/**
	 * Filled from the Intent extra "param", which is 0 when absent; only the value 1 makes a
	 * successful save also set StaticBean.SELFCHANGE.
	 */
	private int param;
	private CustomProgressDialog progressDialog;
	private String nameSpace;
	/**
	 * response and result are written by worker threads in getValue and read by the handler for
	 * messages 3 and 4, so they hold whatever the most recent call left there.
	 */
	private String response = null;
	private String methodName;
	private String result = null; // 获取提示信息字段
	/**
	 * suc and values are filled only by getData; getValue uses its own local suc.
	 */
	private String suc = null;
	private String values = null;
	private String emobile = null;
	private String email = null;
	private String realname = null;
	/**
	 * All view updates go through this handler because the web calls run on worker threads.
	 * Messages 1 and 9 show the dialog, 2 fills the fields, 3 and 4 show server text (4 also a network
	 * error), 10 ends a successful save, and 11 and 12 reject a save.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				startProgressDialog();

				break;
			case 2:

				tv_menbernum.setText(membernum);
				// The + "" turns a null nickname into the text "null" rather than passing null to
				// setText.
				tv_names.setText(StaticBean.USERNECHEN + "");
				edtmobile.setText(mobile);
				edtmail.setText(mail);
				et_realname.setText(realname);
				stopProgressDialog();
				break;
			case 3:
				Toast.makeText(Personal2.this, response + "", 3000).show();
				break;
			case 4:

				Toast.makeText(Personal2.this, result + "", 3000).show();
				stopProgressDialog();
				break;
			case 5:
				Toast.makeText(Personal2.this, "邮箱地址未修改", 3000).show();
				break;
			case 6:
				Toast.makeText(Personal2.this, "手机号码未修改", 3000).show();
				break;
			case 7:
				Toast.makeText(Personal2.this, "您输入的手机号码格式不正确", 3000).show();
				break;
			case 8:
				Toast.makeText(Personal2.this, "您输入的邮箱地址格式不正确", 3000).show();
				break;
			case 9:

				startProgressDialogs();
				break;
			case 10:
				StaticBean.UP = true;
				StaticBean.PERSONALE = true;
				// This param is the int field from the Intent, not the JSONObject of the same name
				// in submit.
				if (param == 1) {
					Log.i("cyx", String.valueOf(param));
					StaticBean.SELFCHANGE = true;
				}

				Toast.makeText(Personal2.this, "修改成功！", 3000).show();
				// StaticBean gets the trimmed name and phone from the views; the phone matches
				// what was sent, but FullName was sent untrimmed.
				StaticBean.USERNECHEN = et_realname.getText().toString().trim();
				StaticBean.USERPHONE = edtmobile.getText().toString().trim();
				stopProgressDialog();
				// RESULT_OK is set only on this path, so cancel and back finish without setting a
				// result.
				setResult(RESULT_OK);
				Personal2.this.finish();
				break;
			case 11:
				Toast.makeText(Personal2.this, "手机号码和邮箱地址至少填一项", 3000).show();
				break;
			case 12:
				Toast.makeText(Personal2.this, "资料未修改", 3000).show();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.personal2);
		initviews();
		// Read after initviews and before getService starts the load; a missing extra gives 0.
		param = getIntent().getIntExtra("param", 0);
		getService();

	}

	private void initviews() {
		tv_menbernum = (TextView) findViewById(R.id.tv_menbernum);
		tv_names = (TextView) findViewById(R.id.tv_names);
		edtmobile = (TextView) findViewById(R.id.edtmobile);
		edtmail = (EditText) findViewById(R.id.edtmail);
		btnback = (ImageButton) findViewById(R.id.top_img_back);
		btnback.setImageResource(R.drawable.d_topback);
		btnback.setBackgroundResource(R.drawable.btn_back_bg);
		btnback.setOnClickListener(new Back());
		txttitle = (TextView) findViewById(R.id.txtname);
		txttitle.setText("个人资料");

		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_cancel.setVisibility(View.VISIBLE);
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel hides the keyboard before closing, while the top back button (Back) just
				// finishes.
				CommonUtils.hideInputMethod(Personal2.this);
				Personal2.this.finish();
			}
		});
		tv_edit = (TextView) findViewById(R.id.tv_edit);
		tv_edit.setVisibility(View.VISIBLE);
		tv_edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				getSave();
			}
		});
		et_realname = (EditText) findViewById(R.id.et_realname);
	}

	class Back implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			finish();

		}

	}

	private void getSave() {
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.toastShort(Personal2.this, "没有连接网络");
		} else {
			// The keyboard is hidden only when the window's soft input mode is unspecified, using
			// the window token of the currently focused view.
			if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

			}
			emobile = edtmobile.getText().toString().trim();
			email = edtmail.getText().toString().trim();
			// If both contact fields are blank, the save stops here with message 11, so a name
			// change alone cannot be saved while phone and email are empty.
			if (emobile.equals("") && email.equals("")) {
				handler.sendEmptyMessage(11);
			} else {

				// Phone and email are compared trimmed but the name untrimmed, so adding only a
				// trailing space to the name counts as a change; realname is the value getData
				// loaded.
				if (email.equals(mail)
						&& emobile.equals(mobile)
						&& realname.equals(et_realname.getText().toString())) {
					handler.sendEmptyMessage(12);

				} else {
					// Each non-empty field must pass its check, and a failure toasts and returns
					// without submitting. Example: an empty phone with a valid email reaches the
					// else-if below and submits, while a valid phone with a malformed email stops
					// at checkEmail.
					if (!TextUtils.isEmpty(emobile)) {
						if (!CheckUtil.isMobileNum(emobile)) {
							ToastUtil
									.toastShort(Personal2.this, "手机格式不正确");
						} else if (!TextUtils.isEmpty(email)) {
							if (!CheckUtil.checkEmail(email)) {
								ToastUtil.toastShort(Personal2.this,
										"邮箱格式不正确");
							} else {
								submit();
							}
						} else {
							submit();
						}
					} else if (!TextUtils.isEmpty(email)) {
						if (!CheckUtil.checkEmail(email)) {
							ToastUtil.toastShort(Personal2.this, "邮箱格式不正确");
						} else {
							submit();
						}
					}
				}
			}

		}
	}

	private void submit() {
		// Message 9 creates a dialog with the submit text only if none exists yet; a dialog left
		// over from loading keeps its loading text.
		handler.sendEmptyMessage(9);
		final String userid = StaticBean.USERID;

		// This local param shadows the int field of the same name, which message 10 still reads.
		final JSONObject param = new JSONObject();
		try {
			param.put("UserId", userid);
			param.put("PhoneNumber", emobile);
			param.put("Email", email);
			// FullName is sent untrimmed, while phone and email were trimmed in getSave.
			param.put("FullName", et_realname.getText().toString());
			final String se = param.toString();
			Log.e("Personal2", "param=" + se);
			// The outer thread only sets the shared nameSpace and methodName fields and hands off,
			// because getValue starts its own thread for the call.
			new Thread(new Runnable() {

				@Override
				public void run() {
					nameSpace = "http://tempuri.org/";
					methodName = "ModifyUserInfo";
					getValue(StaticBean.URL, nameSpace, methodName, se, 1);

				}
			}).start();

		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	public void getService() {

		try {
			// Message 1 shows the loading dialog, and message 2 or 4 from the reply closes it.
			handler.sendEmptyMessage(1);
			JSONObject param = new JSONObject();

			param.put("UserId", StaticBean.USERID);
			final String se = param.toString();
			new Thread(new Runnable() {

				@Override
				public void run() {
					nameSpace = "http://tempuri.org/";
					methodName = "GetUserInfo";
					// num 0 routes a successful reply to getData.
					getValue(StaticBean.URL, nameSpace, methodName, se, 0);
				}
			}).start();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Runs the call on its own thread. A reply whose IsSuccess is not "true" sends 4 with
	 * ErrorMessage; a failed call, or an empty or "null" reply, sends 4 with a network error. On
	 * success, num 0 parses the profile and num 1 sends 10.
	 */
	public void getValue(final String url, final String namespace,
			final String method, final String params, final int num) {
		new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					response = WebServiceUtil.CallWebService(url, namespace,
							method, params);
					Log.i("personal", response);
					if (!response.equals("null") && !response.equals("")) {
						JSONObject item = new JSONObject(response);
						String suc = item.optString("IsSuccess");
						result = item.optString("ErrorMessage");
						if (suc.equals("true")) {
							if (num == 0) {
								// getData parses the same reply text a second time to read the
								// profile fields.
								getData(response);
							} else if (num == 1) {
								handler.sendEmptyMessage(10);
							}

						} else {
							handler.sendEmptyMessage(4);
						}

					} else {
						result = "网络通信异常，请稍后再试";
						handler.sendEmptyMessage(4);
					}

				} catch (Exception e) {
					e.printStackTrace();
					result = "网络通信异常，请稍后再试";
					handler.sendEmptyMessage(4);
				}
			}

		}).start();
	}

	// 解析数据
	public void getData(String str) {
		if (str != null) {
			try {

				JSONObject item = new JSONObject(str);
				suc = item.optString("IsSuccess");
				values = item.optString("ErrorMessage");
				Log.e("Personal2", "valcity=" + str);
				// The four profile fields are stored before message 2 is sent, so the handler
				// finds them already set.
				if (suc.equals("true")) {
					mobile = item.optString("PhoneNumber");
					mail = item.optString("Email");
					membernum = item.optString("LoginId");
					realname = item.optString("FullName");
					handler.sendEmptyMessage(2);
				} else {
					handler.sendEmptyMessage(3);
				}

			} catch (Exception e) {
				System.out.println(e + "-e----------------------------");
				e.printStackTrace();
			}

		}
	}

	@Override
	protected void onDestroy() {
		// Dismisses any dialog still showing before the activity goes away, since a reply may
		// still be pending.
		stopProgressDialog();
		super.onDestroy();

	}

	/**
	 * 显示圆形进度条对话框
	 */
	private void startProgressDialog() {
		// A dialog is created only when none exists, so the text set here applies only to a new
		// one; stopProgressDialog nulls the field, so the next start builds a fresh dialog.
		if (progressDialog == null) {
			// 创建对象
			progressDialog = CustomProgressDialog.createDialog(this, 0);
			// 设置提示文本内容
			progressDialog.setMessage("正在加载...");
		}
		progressDialog.show();
	}

	/**
	 * Does the same as startProgressDialog but with the submit text; both methods share the one
	 * progressDialog field.
	 */
	private void startProgressDialogs() {
		if (progressDialog == null) {
			// 创建对象
			progressDialog = CustomProgressDialog.createDialog(this, 0);
			// 设置提示文本内容
			progressDialog.setMessage("提交资料...");
		}
		progressDialog.show();
	}

	/**
	 * 关闭圆形进度条对话框
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

}
