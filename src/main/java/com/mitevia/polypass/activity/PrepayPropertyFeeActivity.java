/*
 * Runs the screen for prepaying a property fee. The user picks a room, then a fee item for that
 * room, enters an amount and an optional remark, and starts payment. Every server call runs on a
 * new thread and reports back through `handler`, which updates the spinners and toasts on the UI
 * thread. The requests share the `nameSpace` and `methodName` fields and feed `roomid`, `feeid`,
 * `roomlist`, `feelist` and `aliPayType`, which `payMoney` later reads. The first `onResume` skips
 * loading. Rooms are loaded on later resumes and whenever a "finishchange" broadcast arrives.
 * Loading rooms then drives loading the fee items.
 */
package com.mitevia.polypass.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mitevia.polypass.R;
import com.mitevia.polypass.alipay.AliPayUtils;
import com.mitevia.polypass.bean.EstateBean;
import com.mitevia.polypass.bean.RoomBean;
import com.mitevia.polypass.bean.StaticBean;
import com.mitevia.polypass.util.CommonUtils;
import com.mitevia.polypass.util.CustomProgressDialog;
import com.mitevia.polypass.util.IConstant;
import com.mitevia.polypass.util.SQTUtil;
import com.mitevia.polypass.util.ToastUtil;
import com.mitevia.polypass.webservice.WebServiceUtil;
import com.lanvezo.view.ChangCCodeView;
import com.lanvezo.view.CustomerSpinner;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预缴物业费
 */
public class PrepayPropertyFeeActivity extends Activity implements View.OnClickListener {
    /**
     * Used as the log tag when `getValue` prints each request and response.
     */
    private static final String tag = PrepayPropertyFeeActivityTwo.class.getSimpleName();

    private ImageButton ibBack;
    private TextView tvTitle;
    private ImageButton ibMenu;
    private View layConfirm;
    private CustomerSpinner roomsp;
    private CustomerSpinner projectsp;
    private ArrayAdapter<String> adapter;
    private ArrayAdapter<String> projectAdapter;
    private ProgressBar projectProgress;
    private ProgressBar pbRoom;
    private String methodName;
    private String nameSpace;
    private List<RoomBean> roomlist;
    private List<RoomBean> feelist;
    private ArrayList<String> listroom;
    private ArrayList<String> listfee;
    /**
     * Both ids stay "0" until a spinner selection replaces them with the chosen room's or fee
     * item's id, and both are sent with every payment request.
     */
    private String roomid = "0";
    private String feeid = "0";
    private String guid;
    private CustomProgressDialog progressDialog;
    private EditText etMoneyNum;
    private EditText mRemark;
    private ChangCCodeView changCCodeView;
    private TextView tvNotice;

    private Handler handler;

    /**
     * Set only from a successful or failed fee-item response in `getValue`, and it is 0 until
     * then. `payMoney` treats the value 2 as quick pay and any other value as the web payment
     * page.
     */
    private int aliPayType;

    private MyBroadCastReceiver mReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jz_activity_prepay_property_fee);
        initViewAndSetListener();
        // Each "finishchange" broadcast reloads the room list through `MyBroadCastReceiver`. The
        // matching unregister is in `onDestroy`.
        IntentFilter itf = new IntentFilter();
        itf.addAction("finishchange");
        mReceiver = new MyBroadCastReceiver();
        registerReceiver(mReceiver, itf);

        // Created on the main thread, so `handleMessage` runs there even though the worker threads
        // send the messages.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Every message dismisses the dialog first, including messages that no dialog went
                // with. `stopProgressDialog` tolerates that.
                stopProgressDialog();
                switch (msg.what) {
                    case 10:
                        CommonUtils.showNotBindClientCodeDialog(PrepayPropertyFeeActivity.this);
                        break;
                    // Sent by `parseResponse` only after `roomlist` is assigned and only when it
                    // is not empty. Names are copied in list order, so a spinner position indexes
                    // `roomlist` directly.
                    case 11:
                        listroom = new ArrayList<String>();
                        for (int i = 0; i < roomlist.size(); i++) {
                            listroom.add(roomlist.get(i).getRoomname());
                        }

                        if (listroom.size() > 0) {
                           roomsp.setList(listroom);
                            adapter = new ArrayAdapter<String>(PrepayPropertyFeeActivity.this, R.layout.myspinner, listroom);
                            pbRoom.setVisibility(View.GONE);
                            roomsp.setVisibility(View.VISIBLE);
                            roomsp.setAdapter(adapter);
                        }
                        // The listener is attached after the adapter, so choosing a room sets
                        // `roomid` and then requests that room's fee items.
                        roomsp.setOnItemSelectedListener(new GetRoom());
                        break;
                    case 12:
                        ToastUtil.toastShort(getApplicationContext(), "没有找到相关信息！");
                        break;
                    case 13:
                        // Same pattern as the room case, and again spinner positions line up with
                        // `feelist`.
                        listfee = new ArrayList<String>();
                        for (int i = 0; i < feelist.size(); i++) {
                            listfee.add(feelist.get(i).getFeename());
                        }

                        if (listfee.size() > 0) {
                            projectsp.setList(listfee);
                            projectAdapter = new ArrayAdapter<String>(PrepayPropertyFeeActivity.this, R.layout.myspinner, listfee);
                            projectProgress.setVisibility(View.GONE);
                            projectsp.setVisibility(View.VISIBLE);
                            projectsp.setAdapter(projectAdapter);
                        }
                        // `EstateBean.canpay` and `reason` are static values read when the fee
                        // list is shown. When paying is not allowed, the reason stays visible
                        // under the form.
                        if (!EstateBean.canpay) {
                            tvNotice.setVisibility(View.VISIBLE);

                            tvNotice.setText(EstateBean.reason);
                        } else {
                            tvNotice.setVisibility(View.GONE);
                        }
                        projectsp.setOnItemSelectedListener(new GetProjectType());
                        break;
                    case 14:
                        ToastUtil.toastShort(getApplicationContext(), "支付失败");
                        break;
                    // Reply to the quick-pay request from `aliQuickPay`. The order text is handed
                    // to `AliPayUtils`.
                    case IConstant.Msg_Request_Info_Success:
                        AliPayUtils.parseOrderInfo(PrepayPropertyFeeActivity.this, msg.obj.toString());
                        break;
                    // Carries the server's error text or a fixed network-error text from any
                    // request in this class.
                    case IConstant.Msg_Server_Error:
                        ToastUtil.toastShort(getApplicationContext(), msg.obj.toString());
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Starts a quick payment with a JSON body built from the form and the selected ids. For
     * example, amount "12.5", room "8" and fee "3" give Total 12.5, HouseId 8 and TollItemId 3.
     * `payMoney` has already rejected a blank amount or a lone ".".
     */
    private void aliQuickPay() {
        // 没有网络时不发起请求
        if (!CommonUtils.isNetworkAvailable(this)) {
            ToastUtil.toastShort(this, "没有连接网络");
            return;
        }
        startProgressDialog();
        nameSpace = "http://tempuri.org/";
        methodName = "GetPrePaymentByAliQuickPay";
        JSONObject param = new JSONObject();
        try {
            // The user id and room id are strings that must parse as integers. Before any room is
            // chosen, `roomid` is "0".
            param.put("UserId", Integer.parseInt(StaticBean.USERID));
            param.put("HouseId", Integer.parseInt(roomid));
            // The payment method and the zero handling charge are fixed values here, not taken
            // from the form.
            param.put("PayMethod", 1);
            if (!mRemark.getText().toString().equals(""))
                param.put("Remark", mRemark.getText());
            param.put("Total", Double.parseDouble(etMoneyNum.getText().toString()));
            param.put("TollItemId", Integer.parseInt(feeid));
            param.put("HandlingCharge", (double) 0);
            param.put("Subject", "预缴物业费");
            if (!mRemark.getText().toString().equals(""))
                param.put("Remark", mRemark.getText());
            param.put("Body", "您正在通过示例社区预缴物业费");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Serialised here, on the UI thread, so the worker thread captures a finished string.
        final String strEntity = param.toString();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The outcome arrives on `handler` under the request code passed here.
                WebServiceUtil.getServiceResponse(nameSpace, methodName, strEntity, IConstant.Web_Request_Info, handler);
            }
        }).start();
    }

    /**
     * Set to false by the first `onResume`, so the room list is only reloaded when the screen
     * comes back into view.
     */
    private boolean isFirstLoad = true;

    @Override
    protected void onResume() {
        if (isFirstLoad) {
            isFirstLoad = false;
        } else {// 非首次显示时重新获取房间信息
            getRoomList();
        }
        super.onResume();
    }

    /**
     * 初始化各控件及点击监听
     */
    private void initViewAndSetListener() {
        ibBack = (ImageButton) findViewById(R.id.ibBack);
        ibBack.setImageResource(R.drawable.d_topback);
        ibBack.setVisibility(View.VISIBLE);
        ibBack.setBackgroundResource(R.drawable.btn_back_bg);
        ibBack.setOnClickListener(this);

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("预缴物业费");

        ibMenu = (ImageButton) findViewById(R.id.ibMenu);
        ibMenu.setImageResource(R.drawable.ic_work_list);
        ibMenu.setVisibility(View.VISIBLE);
        ibMenu.setBackgroundResource(R.drawable.btn_back_bg);
        ibMenu.setOnClickListener(this);

        layConfirm = findViewById(R.id.layConfirm);
        layConfirm.setOnClickListener(this);

        roomsp = (CustomerSpinner) findViewById(R.id.csRoom);
        pbRoom = (ProgressBar) findViewById(R.id.pbRoom);
        projectsp = (CustomerSpinner) findViewById(R.id.csProject);
        projectProgress = (ProgressBar) findViewById(R.id.pbProject);
        etMoneyNum = (EditText) findViewById(R.id.etMoneyNum);
        mRemark = (EditText) findViewById(R.id.mRemark);
        tvNotice = (TextView) findViewById(R.id.tvNotice);
        changCCodeView = (ChangCCodeView) findViewById(R.id.changeCodeView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layConfirm:
                payMoney();

                break;
            case R.id.ibMenu:
                Intent mIntent = new Intent(this, Arr_Prepay_Quiry.class);
                mIntent.putExtra("name", "预缴费历史");
                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.startActivity(mIntent);
                break;
            case R.id.ibBack:
                // 隐藏输入法后关闭页面
                CommonUtils.hideInputMethod(this);
                finish();
                break;
        }
    }

    /**
     * Unregisters both receivers. The code-view receiver comes from `changCCodeView` and the other
     * from `onCreate`, and unregistering stops broadcasts from arriving after the screen is gone.
     */
    protected void onDestroy() {
        unregisterReceiver(
                changCCodeView.getMyBroadCast1());

        unregisterReceiver(mReceiver);

        super.onDestroy();
    }

    /**
     * The dialog is created lazily and is discarded by `stopProgressDialog`, so each show after a
     * dismiss builds a new one.
     */
    private void startProgressDialog() {
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(this, 0);
            progressDialog.setMessage("请稍候...");
        }

        progressDialog.show();
    }

    private void stopProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Changing the room invalidates the fee items, so the fee list is fetched again for the new
     * `roomid`.
     */
    class GetRoom implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            roomid = roomlist.get(position).getRoomid();
            getFeeTypeList();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

    }

    class GetProjectType implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Only records the chosen fee item's id, which both payment routes read when the user
            // confirms.
            feeid = feelist.get(position).getFeeid();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

    }

    /**
     * Hides the fee spinner behind its progress bar and asks for the items of the current
     * `roomid`. The body uses unquoted keys; user 5 and room 12 give {userid:5,houseId:12}.
     */
    public void getFeeTypeList() {
        projectProgress.setVisibility(View.VISIBLE);
        projectsp.setVisibility(View.GONE);
        nameSpace = "http://tempuri.org/";
        methodName = "GetTollItemList";
        String userid = StaticBean.USERID;
        String str = "{userid:" + userid + ",houseId:" + roomid + "}";
        getValue(StaticBean.URL, nameSpace, methodName, str, 2);
    }

    /**
     * Resets the amount and remark and hides both spinners, because the fee items depend on the
     * room that is about to be reloaded.
     */
    private void getRoomList() {
        etMoneyNum.setText("");
        mRemark.setText("");

        pbRoom.setVisibility(View.VISIBLE);
        roomsp.setVisibility(View.GONE);
        projectProgress.setVisibility(View.VISIBLE);
        projectsp.setVisibility(View.GONE);
        nameSpace = "http://tempuri.org/";
        methodName = "GetUserHouses";
        String userid = StaticBean.USERID;
        String str = "{userid:" + userid + "}";
        getValue(StaticBean.URL, nameSpace, methodName, str, 1);
    }

    /**
     * num 1 is the room list and num 2 the fee items; other values take only the success or error
     * text path. A null response sends 3. An exception sends 107 with a network error; the
     * progress bars stay as they are.
     */
    private void getValue(final String url,
                          final String namespace, final String method, final String params, final int num) {
        // Every call starts a new thread. Nothing cancels an earlier thread, so replies are
        // handled in whatever order they arrive.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    final String response = WebServiceUtil.CallWebService(url,
                            namespace, method, params);
                    if (response != null) {
                        try {
                            JSONObject item = new JSONObject(response);
                            final String suc = item.optString("IsSuccess");
                            final String error = item.optString("ErrorMessage");

                            // The pay type is recorded whether or not the fee request succeeded.
                            if (num == 2) {
                                aliPayType = item.optInt("AliPayType");
                            }

                            Log.e(tag, "param=" + params
                                    + "\nvalcity=" + response);
                            // Room and fee requests also check `IsRightUser` when they fail. All
                            // other request codes only separate success from error text.
                            if (num == 1 || num == 2) {
                                if (suc.equals("true")) {
                                    parseResponse(response, num);
                                } else {
                                    // For the room list, a wrong user opens the bind dialog. For
                                    // fee items, no message is sent, so the fee progress bar stays
                                    // up.
                                    if ("false".equals(item.optString("IsRightUser"))) {
                                        if (num == 1)
                                            handler.sendEmptyMessage(10);
                                    } else {
                                        Message msg = handler.obtainMessage(IConstant.Msg_Server_Error, error);
                                        msg.sendToTarget();
                                    }
                                }
                            } else {
                                if (suc.equals("true")) {
                                    parseResponse(response, num);
                                } else {
                                    Message msg = handler.obtainMessage(IConstant.Msg_Server_Error, error);
                                    msg.sendToTarget();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.obtainMessage(IConstant.Msg_Server_Error, "网络通信异常，请稍后再试").sendToTarget();
                        }
                    } else {
                        handler.sendEmptyMessage(3);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    handler.obtainMessage(IConstant.Msg_Server_Error, "网络通信异常，请稍后再试").sendToTarget();
                }
            }
        }).start();

    }

    /**
     * Runs on the worker thread. Each list is assigned before its message is sent, so the handler
     * reads the new list.
     */
    private void parseResponse(String str, int num) {
        switch (num) {
            case 1:
                try {
                    // If this throws `JSONException`, it is only logged, no message is sent and
                    // the room progress bar stays visible.
                    roomlist = SQTUtil.getRoomList(str);
                    if (roomlist.size() > 0) {
                        handler.sendEmptyMessage(11);
                    } else {
                        handler.sendEmptyMessage(12);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    // An empty fee list shows an error instead of message 13, so the fee spinner
                    // stays hidden.
                    feelist = SQTUtil.getFeeList(str);
                    if (feelist.size() > 0) {
                        handler.sendEmptyMessage(13);
                    } else {
                        handler.obtainMessage(IConstant.Msg_Server_Error, "未找到您的预缴项目，请联系管理处！").sendToTarget();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }

    }

    /**
     * Checks run in this order: the amount is not blank (nor a lone decimal point), fee items are
     * loaded, canpay is set, then the pay route is chosen by aliPayType.
     */
    private void payMoney() {
        String money = etMoneyNum.getText().toString().trim();
        String remark = mRemark.getText().toString().trim();
        if ("".equals(money) || ".".equals(money)) {
            ToastUtil.toastShort(getApplicationContext(), "请输入预缴金额！");
        } else {
            if (feelist == null || feelist.size() == 0) {
                ToastUtil.toastShort(getApplicationContext(), "未找到您的预缴项目，请联系管理处！");
                return;
            }
            // `canpay` is read again at click time, so a change made by a later fee-list load
            // takes effect.
            if (EstateBean.canpay) {
                if (aliPayType == 2) {// 阿里支付类型为2时走快付
                    aliQuickPay();
                } else {
                    getzfbpay();
                }
            } else {
                ToastUtil.toastShort(getApplicationContext(), EstateBean.reason);
            }
        }
    }

    private void getzfbpay() {
        // 支付宝支付
        getguid();
    }

    /**
     * Shows the dialog, then fetches a login credit on a worker thread. `nameSpace` and
     * `methodName` are overwritten from that thread.
     */
    protected void getguid() {
        startProgressDialog();
        new Thread(new Runnable() {

            @Override
            public void run() {
                nameSpace = "http://tempuri.org/";
                methodName = "GetLoginCredit";
                JSONObject param = new JSONObject();
                try {
                    param.put("userid", StaticBean.USERID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.i("userid", StaticBean.USERID);
                // Called directly rather than through `getValue`, so the whole credit call, URL
                // build and activity start run on this worker thread.
                getzfbValue(StaticBean.URL, nameSpace, methodName, param.toString(), 1);
            }
        }).start();
    }

    /**
     * With `num` 1 and a successful reply, builds baseurl1 + "jump.html?uid=<CreditId>&returnurl="
     * + encoded pay path. For room 12, total "100", no remark and fee 3, the path is
     * /pay/pay.aspx?roomid=12&total=100&feetype=1&...&billnos=3. Other `num` values do nothing on
     * success.
     */
    public void getzfbValue(final String serviceUrl,
                            final String namespace, final String method,
                            final String params, final int num) {
        try {
            final String response = WebServiceUtil.CallWebService(serviceUrl,
                    namespace, method, params);
            if (response != null) {
                try {
                    JSONObject item = new JSONObject(response);
                    final String suc = item.optString("IsSuccess");
                    if (suc.equals("true")) {
                        if (num == 1) {
                            guid = item.optString("CreditId");
                            if (guid != null) {
                                String baseurl = StaticBean.baseurl1
                                        + "jump.html?";
                                baseurl += "uid=" + guid + "&";
                                baseurl += "returnurl" + "=";
                                String url;
                                // The remark goes into the path as typed, and only when it is not
                                // empty. It is encoded only as part of the whole path below.
                                if (mRemark.getText().toString().equals(""))
                                    url = "/pay/pay.aspx?roomid=" + roomid
                                            + "&total="
                                            + etMoneyNum.getText().toString().trim()
                                            + "&feetype=1&IsOnlinePay=false&online=true&prepay=true&fromApp=yj&billnos="
                                            + feeid;
                                else
                                    url = "/pay/pay.aspx?roomid=" + roomid
                                            + "&total="
                                            + etMoneyNum.getText().toString().trim()
                                            + "&Remark="
                                            + mRemark.getText()
                                            + "&feetype=1&IsOnlinePay=false&online=true&prepay=true&fromApp=yj&billnos="
                                            + feeid;
                                // Encodes the whole pay path so that its ? and & stay inside the
                                // single `returnurl` value instead of splitting the outer query.
                                url = URLEncoder.encode(url);// 转码
                                url = baseurl + url;
                                Intent mintent = new Intent(this,
                                        yjZfbPay.class);
                                mintent.putExtra("url", url);
                                startActivity(mintent);
                                // The handler has no case for 9. It is sent only so that
                                // `handleMessage` dismisses the progress dialog.
                                handler.sendEmptyMessage(9);
                            }

                        }
                    } else {
                        handler.obtainMessage(IConstant.Msg_Server_Error, item.optString("ErrorMessage")).sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // A null reply to the credit request shows the payment-failed toast through
                // message 14.
                handler.sendEmptyMessage(14);
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.obtainMessage(IConstant.Msg_Server_Error, "网络通信异常，请稍后再试").sendToTarget();
        }

    }

    /**
     * Registered in `onCreate` for "finishchange". Every broadcast clears the form and reloads
     * rooms, and through them the fee items.
     */
    private class MyBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            getRoomList();
        }
    }
}
