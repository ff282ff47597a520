/*
 * Shows the signed-in user's unpaid property charges for one of their rooms and starts payment,
 * either through a quick-pay order handed to AliPayUtils or through a web payment page opened in
 * ZfbPay. Each server call runs on a worker thread and reports back by sending a numbered message
 * to the main-thread Handler `handlers`, which updates the views. That handler forwards the
 * per-bill list to `MyHandler`, which fills the ListView. The usual path is getRooms →
 * getValue(num 1) → parseResponse → message 1 or 20 (room spinner), then room selection → getData
 * → getValue(num 2) → parseResponse → message 4 (totals and list). Reloads of client code and
 * rooms are started from onRestart, from the two broadcast receivers and from a successful payment
 * result. `roomlist`, `arrelist`, `arrelists`, `roomid`, `amountTotal`, `canpay`, `reason` and
 * `aliPayType` are written on worker threads and read later on the UI thread.
 */
package com.mitevia.polypass.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.mitevia.polypass.R;
import com.mitevia.polypass.adapter.Arrearage_Quiry_Adapter;
import com.mitevia.polypass.alipay.AliPayUtils;
import com.mitevia.polypass.bean.ArrearageBean;
import com.mitevia.polypass.bean.RoomBean;
import com.mitevia.polypass.bean.StaticBean;
import com.mitevia.polypass.util.CommonUtils;
import com.mitevia.polypass.util.CustomProgressDialog;
import com.mitevia.polypass.util.IConstant;
import com.mitevia.polypass.util.MessageUtil;
import com.mitevia.polypass.util.SQTUtil;
import com.mitevia.polypass.util.ToastUtil;
import com.mitevia.polypass.webservice.Http;
import com.mitevia.polypass.webservice.WebServiceUtil;
import com.lanvezo.view.ChangCCodeView;
import com.lanvezo.view.CustomerSpinner;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 欠费查询界面
 * Arrearage_Quiry
 */
public class Arrearage_Quiry extends ParentActivity {
    /**
     * Log tag used by most Log calls in this class; `TAG` below holds the full class name and is
     * used by the payment paths.
     */
    private static final String tag = Arrearage_Quiry.class.getSimpleName();
    private TextView txttitle;
    private CustomerSpinner roomsp;
    private ChangCCodeView changCCodeView;
    /**
     * Kept index-aligned with `listroom`, so a spinner position can be used directly to look up
     * the room id in GetRoom.
     */
    private List<RoomBean> roomlist;
    /**
     * `arrelist` holds the individual bills and feeds the ListView. `arrelists` holds the totals,
     * and only its first element is ever read. Both are rebuilt on each fee query in parseResponse
     * case 2.
     */
    private List<ArrearageBean> arrelist, arrelists;
    /**
     * Taken from the first totals entry by message 4. clickPay refuses to pay while this is false,
     * and before any fee query it keeps its default of false.
     */
    private boolean canpay;
    private String reason;
    /**
     * Sent as HouseId in fee and quick-pay requests. Message 20 pairs the single "all rooms" entry
     * with the id "0".
     */
    private String roomid = "0";
    private Button bt_pay;
    private ImageButton btnlist;
    private ListView lvArrearage;
    private LinearLayout llRemark, rl_tmount;
    private EditText mRemark;
    private TextView txtmoney, txtmoney1, txtmoney2, txtsucmail, txtmoney3, txtleft;
    private TextView txt_totalmoney, txt_totalmoney1, txt_discount;
    private ProgressBar progres;
    private ImageButton btnback;
    private ArrayAdapter<String> adapter;
    private ArrayList<String> listroom;
    private String room = null;
    private Intent intent;
    private MyBroadCast changeReceiver;
    private MyBroadCast1 bindReceiver;
    private TextView tv_hint;
    /**
     * Last raw server reply. Several worker threads overwrite it, so its value is only meaningful
     * inside the call that just set it.
     */
    private String response = null;
    private CustomProgressDialog progressDialog;
    /**
     * ErrorMessage from the most recent getValue or parseResponse case 3 reply. The handler shows
     * it in messages 2 and 17.
     */
    private String result = null;
    /**
     * The amount sent as Total in the quick-pay request. Message 4 sets it from TotalRealAmount,
     * and parseLateFeeInfo replaces it when the poly-coin checkbox changes.
     */
    private double amountTotal = 0.0;
    public final String TAG = getClass().getName();
    /**
     * Set, together with `paytotal`, `seller` and `tn`, only by parseResponse case 3 from a
     * successful payment reply.
     */
    private String paymentid = null;
    private String paytotal = null;
    private String seller = null;
    private String tn = null;
    private ImageButton btnmenu;
    /**
     * Built on the main thread in onCreate, so every message code below is handled on the UI
     * thread whichever worker thread sent it.
     */
    private Handler handlers;
    /**
     * Receives only the per-bill list that message 4 forwards, and renders it into `lvArrearage`.
     */
    private MyHandler handler;
    Arrearage_Quiry_Adapter adapters;
    private String nameSpace;
    private String methodName;
    private boolean first = true;
    private LinearLayout ll_detail;
    private ImageView imagebutton;
    /**
     * Tracks the detail panel's toggle: false while `ll_detail` is shown, true while it is hidden.
     */
    private boolean isPull = false;
    public static final int RequestCode = 1;//支付宝
    /**
     * Read from AliPayType in the fee-query reply. clickPay takes the quick-pay path when it
     * equals 2 and the web-pay path otherwise.
     */
    private int aliPayType;//支付方式
    /**
     * CreditId returned by GetLoginCredit. It is placed in the web payment URL as uid.
     */
    private String guid;//智能化返回的guid
    private ScrollView scrollView;
    private TextView tvPolyMoneyNum;//使用保利币抵扣￥XX
    private TextView tvLockedPolyMoney;//你有X保利币被锁定，请到我的缴费订单解锁
    private CheckBox cbUsePolyMoney;//使用保利币
    private TextView tvUsePolyMoneyPercent;//最多可抵扣缴费金额的X%

    /**
     * Message code for a successful quick-pay order reply. handlers passes the reply on to
     * AliPayUtils.parseOrderInfo.
     */
    private static final int Msg_Get_Order_Info_Success = 100;
    /**
     * Request code that onActivityResult accepts without any action.
     */
    private static final int RQF_PAY = 1;
    public static final String VERSION = Build.VERSION.RELEASE;  //获取系统的版本号

    /**
     * The receivers registered here are unregistered in onDestroy. Both handlers are created here,
     * and `handler` must exist before message 4 is handled, because message 4 sends to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.arrearage_quiry);

        findViews();
        IntentFilter filter = new IntentFilter();
        filter.addAction("finishchange");
        changeReceiver = new MyBroadCast();
        this.registerReceiver(changeReceiver, filter);
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("finishbind");
        bindReceiver = new MyBroadCast1();
        this.registerReceiver(bindReceiver, filter1);

        // Message codes used here: 0 shows the loading dialog, 1 fills the room spinner, 2 reports
        // a wrong user, 3 reports no data, 4 renders the bills, 5 and 19 stop loading, 6 shows the
        // order-submission dialog, 17 shows a server error message, 20 falls back to an "all
        // rooms" entry, and 21 shows the client code.
        handlers = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    case 0://显示加载框
                    	startProgressDialog(null);
                    	break;
                    // Room names are added in `roomlist` order, which keeps spinner positions
                    // aligned with `roomlist` for GetRoom.
                    case 1://加载房间列表
                        listroom = new ArrayList<String>();
                        for(int i=0;i<roomlist.size(); i++){
                            listroom.add(roomlist.get(i).getRoomname());
                        }
                        if (listroom.size() > 0) {
                            roomsp.setList(listroom);
                            adapter = new ArrayAdapter<String>(Arrearage_Quiry.this, R.layout.myspinner, listroom);
                            progres.setVisibility(View.GONE);
                            roomsp.setVisibility(View.VISIBLE);
                            roomsp.setAdapter(adapter);
                        }
                        changCCodeView.setVisibility(View.VISIBLE);
                        roomsp.setOnItemSelectedListener(new GetRoom());
                        break;
                    case 2://获取房间列表失败的处理
                        // Skips the dialog when the activity is already finishing, because showing
                        // a dialog on a finishing activity can fail with a bad window token.
                        if (!isFinishing()) {
                            new AlertDialog.Builder(Arrearage_Quiry.this)
                            .setTitle(result + "")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    stopProgressDialog();
                                    //跳到企业版绑定或个人版注册用户
                                    Intent intent = new Intent(Arrearage_Quiry.this, BindClientCode.class);
                                    // param 1 tells BindClientCode where it was opened from.
                                    // CLEAR_TOP removes activities above an existing instance, and
                                    // finish closes this screen.
                                    intent.putExtra("param", 1);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).show();
                        }
                        break;
                    // Sent when a server reply is null or the room list parsed to empty. It keeps
                    // the client-code view visible and tells the user nothing was found.
                    case 3:
                        changCCodeView.setVisibility(View.VISIBLE);
                        Toast.makeText(Arrearage_Quiry.this, "没有相关的信息！", 3000).show();
                        stopProgressDialog();
                        break;
                    // Runs after a fee query whose bill list is non-empty. The totals all come
                    // from the first element of `arrelists`.
                    case 4://欠费查询
                        bt_pay.setVisibility(View.VISIBLE);
                        llRemark.setVisibility(View.VISIBLE);
                        mRemark.setText("");
                        if(arrelists!=null && arrelists.size()>0){
                            rl_tmount.setVisibility(View.VISIBLE);
                            String lateFee =arrelists.get(0).getTotalLateFree().toString().trim();	//滞纳金
                            String baseAmount=arrelists.get(0).getTotalBaseAmount().toString().trim();//欠费
                            String handlingcharges =arrelists.get(0).getTotalhandlingCharges().toString().trim();//手续费
                            // Adds the three amount strings. Double.parseDouble throws
                            // NumberFormatException for a non-numeric value, and nothing in this
                            // handler catches it.
                            String money=CommonUtils.getRemainTwoDecimal(Double.parseDouble(lateFee)+Double.parseDouble(baseAmount)+Double.parseDouble(handlingcharges));
                            // A first value that is replaced a few lines below by the server's
                            // TotalRealAmount, which already accounts for the discount.
                            amountTotal=Double.parseDouble(money);
                            canpay = arrelists.get(0).isCanpay();
                            // Calling toString on the reason means a null reason throws
                            // NullPointerException here.
                            reason = arrelists.get(0).getReason().toString();
                            if(!canpay){
                                tv_hint.setVisibility(View.VISIBLE);
                                tv_hint.setText(reason);
                            }else{
                                tv_hint.setVisibility(View.GONE);
                            }
                            // Example: with base 12.00, late fee 1.50 and charge 0.30 the string
                            // is "欠费￥12.00+滞纳金￥1.50+手续费￥0.30=￥13.80".
                            String moneys = "欠费￥"+baseAmount+"+滞纳金￥"+lateFee+"+手续费￥"+handlingcharges+"=￥"+money;

                            SpannableStringBuilder builder = new SpannableStringBuilder(moneys);
                            ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
                            ForegroundColorSpan redSpan1 = new ForegroundColorSpan(Color.RED);
                            ForegroundColorSpan redSpan2 = new ForegroundColorSpan(Color.RED);
                            ForegroundColorSpan redSpan3 = new ForegroundColorSpan(Color.RED);


                            // The span bounds are found from marker characters. In the example
                            // above, 滞 is at 9, 续 at 19, = at 26 and the length is 33.
                            int ones = moneys.indexOf("滞");
                            int twos = moneys.indexOf("续");
                            int threes = moneys.indexOf("=");
                            int fours = moneys.length();

                            // With the example, the spans cover [2,8) "￥12.00", [12,17) "￥1.50",
                            // [21,26) "￥0.30" and [27,33) "￥13.80". Each span starts at a ￥ and
                            // stops before the next + or =.
                            builder.setSpan(redSpan, 2, ones-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            builder.setSpan(redSpan1, ones+3, twos-2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            builder.setSpan(redSpan2, twos+2, threes, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            builder.setSpan(redSpan3, threes+1, fours, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            // Each amount is shown as the trimmed string the server sent, with
                            // only a ￥ added in front.
                            txtmoney.setText("￥"+baseAmount);
                            txtmoney1.setText("￥" + lateFee);
                            txtmoney2.setText("￥" + handlingcharges);
                            txtmoney3.setText("￥" + money);

                            //总优惠，总计金额
                            if(arrelists.get(0).getTotalDiscount() > 0) {
                                // A discount of zero or less is shown as the fixed text "￥0.00".
                                txt_discount.setText("￥" + CommonUtils.getRemainTwoDecimal(arrelists.get(0).getTotalDiscount()));
                            }else {
                                txt_discount.setText("￥0.00");
                            }

                            // From here on, the amount displayed and the amount used for payment
                            // is the server's TotalRealAmount.
                            money = CommonUtils.getRemainTwoDecimal(arrelists.get(0).getTotalRealAmount());
                            amountTotal = arrelists.get(0).getTotalRealAmount();

                            String money1 = "";
                            String money2 = "";
                            // Splits the amount so the integer part and the fraction can use
                            // separate views. For example, "13.80" becomes "13" and ".80". Without
                            // a dot, both views are set to empty strings.
                            if(money.indexOf(".")>-1) {
                                money1 = money.substring(0, money.indexOf("."));
                                money2 = money.substring(money.indexOf("."), money.length());
                            }

                            txt_totalmoney.setText(money1);
                            txt_totalmoney1.setText(money2);

                            //使用保利币抵扣
                            String polyMoneyNum =  String.format("使用%1$d保利币抵扣￥%2$s", arrelists.get(0).getPolyMoneyNum(),
                                CommonUtils.getRemainTwoDecimal(arrelists.get(0).getExChangeMoney()));
                            // The %1$d conversion needs an integral poly-coin count. The
                            // deductible amount is formatted through getRemainTwoDecimal.
                            tvPolyMoneyNum.setText(polyMoneyNum);

                            // The locked-coin notice appears only when the count is positive, and
                            // is hidden otherwise.
                            if(arrelists.get(0).getLockedPolyMoneyNum() > 0) {
                                String lockedPolyMoney = String.format("你有%1$d保利币被锁定，请到我的缴费订单解锁",
                                    arrelists.get(0).getLockedPolyMoneyNum());
                                tvLockedPolyMoney.setVisibility(View.VISIBLE);
                                tvLockedPolyMoney.setText(lockedPolyMoney);
                            }else {
                                tvLockedPolyMoney.setVisibility(View.GONE);
                            }

                            // The fraction is turned into a whole percent, so 0.5 becomes 50. The
                            // "%" sign is appended outside the format call, because a bare %
                            // inside the pattern would be read as a conversion.
                            String usePolyMoneyPercent = String.format("最多可抵扣缴费金额的%1$d",
                                (int)(arrelists.get(0).getUsePolyMoneyPercent() * 100));
                            tvUsePolyMoneyPercent.setText(usePolyMoneyPercent + "%");

                            // Hands the per-bill list to MyHandler through a Bundle. The cast
                            // requires the list from SQTUtil to be Serializable.
                            Message message = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("list", (Serializable) arrelist);
                            message.setData(bundle);
                            handler.sendMessage(message);
                        }
                        break;
                    case 5:
                        stopProgressDialog();
                        break;
                    case 6:
                        startProgressDialogs();
                        break;
                    case 17:
                        Toast.makeText(Arrearage_Quiry.this, result + "", 3000).show();
                        stopProgressDialog();
                        break;
                    case 18:
                        // Clears any further queued messages with code 18.
                        handlers.removeMessages(msg.what);
                        break;
                    case 19:
                        stopProgressDialog();
                        break;
                    // Used when the room request fails but the user is still valid. A single
                    // "全部房间" entry is paired with a RoomBean whose id is "0", so selecting it
                    // queries with HouseId "0".
                    case 20:
                        changCCodeView.setVisibility(View.VISIBLE);
                        listroom = new ArrayList<String>();
                        listroom.add("全部房间");
                        if (listroom.size() > 0) {
                            roomsp.setList(listroom);
                            adapter = new ArrayAdapter<String>(Arrearage_Quiry.this, R.layout.myspinner, listroom);
                            progres.setVisibility(View.GONE);
                            roomsp.setVisibility(View.VISIBLE);
                            roomsp.setAdapter(adapter);
                        }
                        roomlist = new ArrayList<RoomBean>();
                        RoomBean bea = new RoomBean();
                        bea.setRoomid("0");
                        roomlist.add(bea);
                        roomsp.setOnItemSelectedListener(new GetRoom());
                        break;
                    case 21:
                        // Client code sent by getcurrentccode. A null object leaves the displayed
                        // code unchanged.
                        Object obj = msg.obj;
                        if (obj != null) {
                            String clientcode = (String) obj;
                            changCCodeView.getTv_ccode().setText(clientcode);
                        }
                        break;
                    case Msg_Get_Order_Info_Success:
                        AliPayUtils.parseOrderInfo(Arrearage_Quiry.this, msg.obj.toString());
                        break;
                    // The JSON for the recomputed amount after the poly-coin checkbox changes.
                    // getLateFeeAmount gives this handler to WebServiceUtil.
                    case IConstant.Msg_Request_Info_Success:
                        parseLateFeeInfo((String)msg.obj);
                        break;
                    // Server or network failure text: shown as a short toast, and the loading
                    // dialog is closed.
                    case IConstant.Msg_Server_Error:
                        ToastUtil.toastShort(Arrearage_Quiry.this, msg.obj+"");
                        stopProgressDialog();
                        break;
                }
            }
        };

        handler = new MyHandler();
    }

    /**
     * Updates only the grand total and the handling charge after a recalculation. The per-bill
     * list and the other totals stay as message 4 left them.
     */
    private void parseLateFeeInfo(String objs) {
        try {
            JSONObject json = new JSONObject(objs);
            // optDouble gives NaN for a missing key, and that NaN would then be passed to
            // getRemainTwoDecimal and stored in amountTotal.
            String money = CommonUtils.getRemainTwoDecimal(json.optDouble("TotalRealAmount"));
            amountTotal = json.optDouble("TotalRealAmount");
            // If the formatted amount has no dot, substring throws
            // StringIndexOutOfBoundsException. The catch below does not cover that exception, but
            // the finally block still closes the dialog.
            txt_totalmoney.setText(money.substring(0,money.indexOf(".")));
            txt_totalmoney1.setText(money.substring(money.indexOf("."), money.length()));

            // A positive charge makes `txtmoney2` visible, but nothing here hides it again. The
            // text is set to the raw double, so 0.3 shows as "￥0.3".
            double handlingCharge = json.optDouble("TotalHandlingCharge");
            if(handlingCharge > 0) {
                txtmoney2.setVisibility(View.VISIBLE);
            }
            txtmoney2.setText ("￥" + handlingCharge);

        } catch (JSONException e) {
            e.printStackTrace();
        }finally {
            stopProgressDialog();
        }
    }

    //获取滞纳金
    private void getLateFeeAmount(final Handler hand){
        // Requires a completed fee query, because it reads the first element of `arrelists`.
        // Without a network connection it only shows a toast and sends no request.
        if(!CommonUtils.isNetworkAvailable(this)){
            ToastUtil.toastShort(this, "没有连接网络");
            return;
        }
        startProgressDialog("数据加载中...");

        nameSpace = "http://tempuri.org/";
        methodName = "ComputeLateFeeAmount";

        JSONObject ob = new JSONObject();
        // -1 is sent when no user id is stored. A non-numeric id throws NumberFormatException,
        // which the JSONException catch does not cover.
        int userId = -1;
        try {
            if (!TextUtils.isEmpty(StaticBean.USERID)) {
                userId = Integer.parseInt(StaticBean.USERID);
            }
            ob.put("UserId", userId);
            ob.put("TotalAmount", arrelists.get(0).getTotalAmount());
            ob.put("TotalDiscount", arrelists.get(0).getTotalDiscount());
            // Sends the checkbox state so the server can recompute the payable amount with or
            // without poly coins.
            ob.put("IsUseIntegral", cbUsePolyMoney.isChecked());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String  strEntity = ob.toString();//拼接成字符串
        Log.e(tag, "param=" + strEntity);

        // The request runs on its own thread, since Android does not allow network calls on the
        // main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                WebServiceUtil.getServiceResponse(nameSpace, methodName, strEntity, IConstant.Web_Request_Info, hand);

            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        // Hides the previous results and unchecks the poly-coin box before reloading, so stale
        // totals are not shown for data that may have changed.
        bt_pay.setVisibility(View.GONE);
        llRemark.setVisibility(View.GONE);
        rl_tmount.setVisibility(View.GONE);
        lvArrearage.setVisibility(View.GONE);
        // If the box was checked, this change fires its listener, which starts a recalculation
        // request through getLateFeeAmount.
        cbUsePolyMoney.setChecked(false);
        startProgressDialog("正在加载中...");
        getcurrentccode();
        getDataRoom();
        super.onRestart();
    }

    private void getcurrentccode() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    String NAMESPACE = "http://tempuri.org/";
                    String METHOD_NAME = "GetUserClientCode";
                    String userid = StaticBean.USERID;
                    JSONObject ob = new JSONObject();
                    try {
                        ob.put("userid", userid);// 传入用户ID
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    final String strEntity = ob.toString();
                    System.out.println(strEntity + "------------------------------");// 控制台打日志
                    // A blocking call on this worker thread. Any exception it throws is caught by
                    // the outer catch and only printed.
                    String response = WebServiceUtil.CallWebService(StaticBean.URL, NAMESPACE, METHOD_NAME, strEntity);
                    Log.i("currentccode", response);
                    if (response != null) {
                        try {
                            JSONObject item = new JSONObject(response);
                            String suc = item.optString("IsSuccess");// 判断 返回值
                            item.optString("ErrorMessage");
                            if (suc.equals("true")) {
                                String clientcode = item.optString("ClientCodeToShow");
                                // The message is obtained from `handler`, but handlers.sendMessage
                                // sets `handlers` as its target, so code 21 is handled by
                                // `handlers`.
                                Message msg = handler.obtainMessage();
                                msg.what = 21;
                                msg.obj = clientcode;
                                handlers.sendMessage(msg);

                            }
                        } catch (Exception e) {
                            System.out.println(e + "-e----------------------------");// 控制台打日志
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void filldata() {
        Intent intent = getIntent();
        if (intent != null) {
            // Loads rooms only when the launching intent carries param 1. Any other value, or a
            // missing extra, does nothing.
            int m_flag = intent.getIntExtra("param", 0);
            if (m_flag == 1) {
                getDataRoom();
            }

        }
    }

    public void findViews() {
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        llRemark = (LinearLayout) findViewById(R.id.ll_remark); // 备注
        mRemark = (EditText) findViewById(R.id.mRemark);
        roomsp = (CustomerSpinner) findViewById(R.id.spinnerpuiry);
        progres = (ProgressBar) findViewById(R.id.spinnerpuirys);
        // This one Intent object is reused by the history button, clickArrearage and ClickItem.
        // Each use changes its target class and adds extras, so extras from earlier uses stay on
        // it.
        intent = getIntent();
        intent.getStringExtra("type");
        btnback = (ImageButton) findViewById(R.id.top_img_back);
        btnback.setImageResource(R.drawable.d_topback);
        btnback.setVisibility(View.VISIBLE);
        btnback.setBackgroundResource(R.drawable.btn_back_bg);
        btnback.setOnClickListener(new ClickBack());
        txttitle = (TextView) findViewById(R.id.txtname);
        txttitle.setText("费用查缴");
        txtmoney = (TextView) findViewById(R.id.txt_money);
        txtmoney1 = (TextView) findViewById(R.id.txt_money1);
        txtmoney2 = (TextView) findViewById(R.id.txt_money2);
        txtmoney3 = (TextView) findViewById(R.id.txt_money3);
        txt_totalmoney = (TextView) findViewById(R.id.txt_totalmoney);
        txt_totalmoney1 = (TextView) findViewById(R.id.txt_totalmoney1);
        txt_discount = (TextView) findViewById(R.id.txt_discount);

        // Converts 15dp into pixels for the gap between bill rows. For example, at density 2.0
        // this gives 30px.
        int dividerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());

        lvArrearage = (ListView) findViewById(R.id.gridview);
        lvArrearage.setSelector(new ColorDrawable(Color.TRANSPARENT));
        lvArrearage.setDivider(null);
        lvArrearage.setDividerHeight(dividerHeight);
        lvArrearage.setOnItemClickListener(new ClickItem());
        // The poly-coin controls are inflated as a list footer, so they scroll with the bills and
        // are counted by the list's adapter.
        View footerView = LayoutInflater.from(this).inflate(R.layout.jz_payment_poly_coin_footer, null);
        tvPolyMoneyNum = (TextView) footerView.findViewById(R.id.tvPolyMoneyNum);
        tvLockedPolyMoney = (TextView) footerView.findViewById(R.id.tvLockedPolyMoney);
        cbUsePolyMoney = (CheckBox) footerView.findViewById(R.id.cbUsePolyMoney);
        // Each check or uncheck asks the server to recompute the payable amount, and the reply
        // updates the totals through parseLateFeeInfo.
        cbUsePolyMoney.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getLateFeeAmount(handlers);//获取滞纳金
            }
        });
        tvUsePolyMoneyPercent = (TextView) footerView.findViewById(R.id.tvUsePolyMoneyPercent);
        lvArrearage.addFooterView(footerView);

        tv_hint = (TextView) findViewById(R.id.tv_hint);
        bt_pay = (Button) findViewById(R.id.bt_pay);
        changCCodeView = (ChangCCodeView) findViewById(R.id.changecode);
        rl_tmount = (LinearLayout) findViewById(R.id.rl_tmount); // 总金额
        btnlist = (ImageButton) findViewById(R.id.top_img_menu);
        btnlist.setImageResource(R.drawable.ic_work_list);
        btnlist.setVisibility(View.VISIBLE);
        btnlist.setBackgroundResource(R.drawable.btn_back_bg);
        btnlist.setOnClickListener(new View.OnClickListener() {// 历史缴费记录
                    @Override
                    public void onClick(View v) {
                        // Opens the payment history screen, carrying any extras already on the
                        // shared intent.
                        intent.setClass(Arrearage_Quiry.this, Arr_pay_Quiry.class);
                        intent.putExtra("name", "缴费历史");
                        startActivity(intent);
                    }
                });
        ll_detail = (LinearLayout) findViewById(R.id.ll_detail);
        imagebutton = (ImageView) findViewById(R.id.imagebutton);
        imagebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap hides the details, because `isPull` starts as false. Each later
                // tap flips between shown and hidden.
                if (isPull) {
                    ll_detail.setVisibility(View.VISIBLE);
                    imagebutton.setImageResource(R.drawable.shang);
                    isPull = false;
                } else if (!isPull) {
                    ll_detail.setVisibility(View.GONE);
                    imagebutton.setImageResource(R.drawable.xia);
                    isPull = true;
                }
            }
        });
    }

    /**
     * Opens Arrearage with type "online" and CLEAR_TOP, reusing the shared intent.
     */
    public void clickArrearage(View v) {
        intent.setClass(this, Arrearage.class);
        intent.putExtra("type", "online");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    class ClickBack implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Arrearage_Quiry.this.finish();
        }
    }

    /**
     * Entry point for reloading rooms from the receivers, onRestart, filldata and
     * onActivityResult.
     */
    public void getDataRoom() {
        getRooms();
    }

    // 获取用户房间
    public void getRooms() {
        // The progress bar takes the spinner's place until message 1 or 20 swaps them back.
        roomsp.setVisibility(View.GONE);
        progres.setVisibility(View.VISIBLE);
        nameSpace = "http://tempuri.org/";
        methodName = "GetUserHouses";
        String userid = StaticBean.USERID;
        JSONObject ob = new JSONObject();
        try {
            ob.put("userid", userid);// 传入用户ID
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getValue(StaticBean.URL, nameSpace, methodName, ob.toString(), 1);
    }
    // 业务处理

    public void getValue(final String url, final String namespace,
                         final String method, final String params, final int num) {

        // num picks the reply handling: 1 means a rooms request, any other value means a fee
        // query. The "IsSuccess" flag is compared as the string "true".
        new Thread(new Runnable() {

            public void run() {
                try {
                    response = WebServiceUtil.CallWebService(url, namespace,
                            method, params);
                    // A null reply sends message 3. A reply that is not valid JSON is only
                    // printed, and no message is sent for it.
                    if (response != null) {
                        Log.e(tag, "param=" + params + "\nvalcity=" + response);
                        try {
                            JSONObject item = new JSONObject(response);
                            String suc = item.optString("IsSuccess");// 判断 返回值
                            result = item.optString("ErrorMessage");// 返回错误信息
                            if (num == 1) {// 获取房间

                                if (suc.equals("true")) {// 成功
                                    parseResponse(response, num);
                                } else {// 失败
                                    // A failed rooms reply with IsRightUser "false" prompts the
                                    // user to bind. Any other failure falls back to the "all
                                    // rooms" entry.
                                    if ("false".equals(item.optString("IsRightUser"))) {// 判断用户
                                        // 是否继续
                                        handlers.sendEmptyMessage(2);
                                    } else {
                                        handlers.sendEmptyMessage(20);
                                    }
                                }
                            } else {
                                if (suc.equals("true")) {// 成功
                                    // The payment method is chosen from each successful fee reply,
                                    // so clickPay follows whichever room was queried last.
                                    aliPayType = item.optInt("AliPayType");
                                    parseResponse(response, num);
                                } else {
                                    handlers.sendEmptyMessage(17);
                                }
                            }
                        } catch (Exception e1) {
                            System.out.println(e1 + "-e----------------------------");// 控制台打日志
                            e1.printStackTrace();
                        }
                    } else {//欠费查询或缴费，服务器没有数据
                        handlers.sendEmptyMessage(3);
                    }
                } catch (Exception e) {
                    // A thrown exception, as opposed to a null reply, is reported through the
                    // server-error message.
                    Log.e(tag, "出现异常：" + e.toString());
                    e.printStackTrace();
                    handlers.obtainMessage(IConstant.Msg_Server_Error, "网络通信异常，请稍后再试").sendToTarget();
                }

            }
        }).start();
    }

    // 服务器获取数据
    public void parseResponse(final String json, final int num) {
        // Parsing runs on a further worker thread. Results are stored in the shared fields before
        // the message that reads them is sent.
        new Thread(new Runnable() {
            public void run() {
                switch (num) {
                    case 1:
                        try {
                            roomlist = new ArrayList<RoomBean>();
                            // SQTUtil's list replaces the empty one created on the line before, so
                            // only its size decides between message 1 and message 3.
                            roomlist = SQTUtil.getRoom(json);
                            if (roomlist.size() > 0) {
                                handlers.sendEmptyMessage(1);
                            } else {// 用户房间信息为空
                                handlers.sendEmptyMessage(3);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:// 获得欠费信息
                        // Both lists come from the same reply. Only the size of the per-bill list
                        // decides between message 4 and message 19, so message 4 assumes the
                        // totals list is also non-empty.
                        arrelist = new ArrayList<ArrearageBean>();// 得到返回的账单信息列表及多房间总账单
                        arrelists = new ArrayList<ArrearageBean>();
                        try {
                            arrelist = SQTUtil.getArrearageInfo(json);
                            arrelists = SQTUtil.getArrearageInfos(json);

                            if (arrelist.size() > 0) {
                                handlers.sendEmptyMessage(4);
                            } else {
                                handlers.sendEmptyMessage(19);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 3://欠费缴费
                        try {
                            JSONObject item = new JSONObject(json);// 把返回的json字符串转换成json格式
                            String suc = item.optString("IsSuccess");// 判断 返回值
                            result = item.optString("ErrorMessage");
                            if (suc.equals("true")) {// 成功

                                // Order fields from a successful payment reply. A failure reuses
                                // message 2, the wrong-user dialog.
                                paymentid = item.optString("PaymentId");
                                paytotal = item.optString("PayTotal");
                                seller = item.optString("Seller");
                                tn = item.optString("TN");
                                Log.i("tn", tn);
                                stopProgressDialog();
                            } else {
                                handlers.sendEmptyMessage(2);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        }).start();
    }

    /**
     * Gives a ListView inside a ScrollView a fixed height equal to all of its rows, so it does not
     * collapse to a single row.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();

        // With no adapter set, the height is left unchanged.
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        int len = listAdapter.getCount();
        // The count includes the footer view, because a ListView with a footer reports a wrapping
        // adapter.
        for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) asks for the natural size, because a zero MeasureSpec means
            // unspecified in both directions.
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Example: three rows of 100px with a 30px divider give 300 + 30 × 2 = 360px.
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);

        // 最后这个方法只是针对ListView嵌套到ScrollView中显示时才调用，如果不是嵌套的显示时是不需要调用的
    }

    class ClickItem implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // 点击后界面跳转
            intent.setClass(Arrearage_Quiry.this,Arrearage_Quiry_Info_Show.class);
            // The position is used as an index into `arrelist`, which works because the list has
            // no header and row i shows bill i.
            intent.putExtra("houseNumber", arrelist.get(position).getHouseNumber());
            intent.putExtra("tollItem", arrelist.get(position).getTollItem());
            intent.putExtra("shouldDate", arrelist.get(position).getShouldDate());
            intent.putExtra("calcDate", arrelist.get(position).getCalcDate());
            intent.putExtra("baseAmount", arrelist.get(position).getBaseAmount());
            intent.putExtra("lateFee", arrelist.get(position).getLateFee());
            intent.putExtra("amount", arrelist.get(position).getAmount());
            intent.putExtra("billno", arrelist.get(position).getBillNo());
            intent.putExtra("title", "欠费详情");

            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    class GetRoom implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,
                                   long id) {
            // Uses the same position in `listroom` and `roomlist`, relying on them being built in
            // the same order.
            room = listroom.get(position);
            roomid = roomlist.get(position).getRoomid();
            Log.e(tag, "roomId=" + roomid);

            // Hides the old room's results before the new fee query starts.
            lvArrearage.setVisibility(View.GONE);
            bt_pay.setVisibility(View.GONE);
            llRemark.setVisibility(View.GONE);
            rl_tmount.setVisibility(View.GONE);// 总金额不显示
            getData();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Sends message 0 through the handler to show the loading dialog, then queries the bills for
     * `roomid` with num 2.
     */
    public void getData() {
        handlers.sendEmptyMessage(0);
        nameSpace = "http://tempuri.org/";
        methodName = "GetLateFee";
        String userid = StaticBean.USERID;
        JSONObject ob = new JSONObject();
        try {
            ob.put("userid", userid);// 传入用户ID
            ob.put("HouseId", roomid);// 传入roomid
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getValue(StaticBean.URL, nameSpace, methodName, ob.toString(), 2);
    }

    /**
     * Posts command 1001 with the screen title as order description and the first total's amount
     * as order amount. It returns null when the post gives no reply, and otherwise the map
     * MessageUtil parses from the reply.
     */
    private Callable<Map<String, String>> call = new Callable<Map<String, String>>() {
        @Override
        public Map<String, String> call() throws Exception {
            Map<String, String> map = new HashMap<String, String>();
            map.put("orderDesc", txttitle.getText() + "");
            map.put("orderAmt", CommonUtils.getRemainTwoDecimal(arrelists.get(0).getTotalAmount()));
            String datas = MessageUtil.assemblyParams(map);

            String commands = "command=1001&data=" + datas;
            String httpResult = Http.post("http://203.0.113.10/splugin/interface", commands);
            Log.d(TAG, "http return: " + httpResult);
            return httpResult != null ? MessageUtil.resolveParams(httpResult) : null;
        }

    };

    // 支付宝快捷支付
    private void getAliPay() {
        // Does nothing unless both the bill list and the totals list are non-empty.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Builds a bracketed list of quoted bill numbers. For example, bills A1 and A2
                // give "['A1','A2',", and the trailing comma is then replaced by "]".
                String billnos = "[";
                if (arrelist.size() > 0 && arrelists.size() > 0) {
                    handlers.sendEmptyMessage(6);
                    nameSpace = "http://tempuri.org/";
                    methodName = "GetLateFeePaymentByAliQuickPay";
                    for (int i = 0; i < arrelist.size(); i++) {
                        billnos = billnos + "'" + arrelist.get(i).getBillNo()
                                + "',";
                        System.out.println(arrelist.get(i).getBillNo());
                    }
                    billnos = billnos.substring(0, billnos.length() - 1) + "]";
                    String userid = StaticBean.USERID; // 传入用户ID
                    JSONObject ob = new JSONObject();
                    try {
                        // Integer.parseInt on the user id throws NumberFormatException for an
                        // empty or non-numeric id, and the JSONException catch does not cover it.
                        ob.put("UserId", Integer.parseInt(userid));
                        ob.put("HouseId", roomid);
                        ob.put("PayMethod", 1);
                        // Total is the latest `amountTotal`, set by message 4 or by a poly-coin
                        // recalculation.
                        ob.put("Total", amountTotal);
                        ob.put("HandlingCharge", Double.parseDouble(arrelists.get(0).getTotalhandlingCharges()));//手续费
                        // Remark is included only when the user typed something.
                        if (!mRemark.getText().toString().equals("")) {
                            Log.e(TAG,"支付宝快捷支付Remark = "+mRemark.getText());
                            ob.put("Remark", mRemark.getText());
                        }
                        ob.put("BillNos", billnos);// 传入billnos
                        ob.put("Subject", "物业缴费");
                        ob.put("Body", "您正在通过保利悠悦荟进行物业缴费");
                        ob.put("AppId", "");
                        ob.put("AppEnv", "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // JSONObject stores `billnos` as a quoted string, so "\"['A1','A2']\"" appears
                    // in the output. The two replacements drop the quote before "[" and after "]",
                    // so the server receives an array literal.
                    String strEntity = ob.toString();// 拼接成字符串
                    // 去掉账单数组两侧的引号，使其作为JSON数组传递
                    strEntity = strEntity.replaceAll("\"\\[", "\\[").replaceAll(
                            "\\]\"", "\\]");
                    // Runs synchronously on this worker thread. Flag 1 turns a successful reply
                    // into an order-info message.
                    getvalue(StaticBean.URL, nameSpace, methodName, strEntity, 1);
                }
            }
        }).start();
    }

    // 业务处理
    protected void getvalue(final String url, final String namespace,
                            final String method, final String params, final int flag) {
        // Blocks the calling thread, so it must be called from a worker thread as getAliPay does.
        // Failures go to `mHandler`, which also closes the loading dialog.
        try {
            response = WebServiceUtil.CallWebService(url, namespace,
                    method, params);
            if (response != null) {
                Log.e(tag, "param=" + params + "\nvalcity=" + response);
                try {
                    JSONObject item = new JSONObject(response);
                    String suc = item.optString("IsSuccess");// 判断 返回值
                    if (suc.equals("true")) {
                        switch (flag) {
                            case 1:
                                handlers.obtainMessage(Msg_Get_Order_Info_Success, response).sendToTarget();
                                break;
                        }

                    } else {
                        mHandler.obtainMessage(IConstant.Msg_Server_Error, item.optString("ErrorMessage")).sendToTarget();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } else {
                mHandler.obtainMessage(IConstant.Msg_Server_Error, "网络通信错误").sendToTarget();
            }
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.obtainMessage(IConstant.Msg_Server_Error, "网络通信异常，请稍后再试").sendToTarget();
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so its messages are handled on
     * the UI thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message closes the loading dialog first, whatever its code.
            stopProgressDialog();
            switch (msg.what) {
                case IConstant.Msg_Server_Error:
                    ToastUtil.toastShort(getApplicationContext(), msg.obj.toString());
                    break;
            }
        }
    };

    /**
     * Builds key="value" pairs joined by &, in a fixed order, for a quick-pay order string.
     */
    private String getNewOrderInfo(String partner, String paynumber, String subject, String body,
                                   Double paytotal, String notifyurl, String service, String charset, String paymenttype, String sellerid) {
        StringBuilder sb = new StringBuilder();
        sb.append("partner=\"");
        sb.append(partner);
        sb.append("\"&out_trade_no=\"");
        sb.append(paynumber);
        sb.append("\"&subject=\"");
        sb.append(subject);
        sb.append("\"&body=\"");
        sb.append(body);
        sb.append("\"&total_fee=\"");
        // The Double is appended using its toString form, so 12.5 becomes "12.5".
        sb.append(paytotal);
        sb.append("\"&notify_url=\"");
        // The notify URL is percent-encoded before it is placed between the quotes.
        sb.append(URLEncoder.encode(notifyurl));
        sb.append("\"&service=\"mobile.securitypay.pay");
        sb.append("\"&_input_charset=\"");
        sb.append(charset);
        sb.append("\"&return_url=\"");
        sb.append(URLEncoder.encode("http://m.alipay.com"));
        sb.append("\"&payment_type=\"");
        sb.append(paymenttype);
        sb.append("\"&seller_id=\"");
        sb.append(sellerid);
        sb.append("\"&it_b_pay=\"1m");
        sb.append("\"");

        return sb.toString();
    }

    /**
     * Returns the sign_type pair with the value RSA in quotes.
     */
    private String getSignType() {
        return "sign_type=\"" + "RSA" + "\"";
    }

    // 支付
    public void clickPay(View v) {
        // Before any fee query `canpay` is false, so the toast branch is taken.
        if(canpay) {
            if (aliPayType == 2) {
                getAliPay();
            } else {
                getzfbpay();
            }
        }else{
            Toast.makeText(this, reason, Toast.LENGTH_LONG).show();
        }
    }

    // 智能化支付
    private void getzfbpay() {
        // Web payment starts by fetching a login credit, whose id is put into the payment URL.
        getguid();
    }

    /**
     * Shows the "submitting order" dialog. If a dialog already exists, it keeps whatever message
     * it was showing.
     */
    protected void getguid() {
        startProgressDialogs();
        new Thread(new Runnable() {

            @Override
            public void run() {
                nameSpace = "http://tempuri.org/";
                methodName = "GetLoginCredit";
                JSONObject ob = new JSONObject();
                try {
                    ob.put("userid", Integer.valueOf(StaticBean.USERID));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.i("userid", StaticBean.USERID);
                getzfbValue(StaticBean.URL, nameSpace, methodName, ob.toString(), 1);
            }

        }).start();
    }

    // 业务处理
    public void getzfbValue(final String serviceUrl, final String namespace,
                            final String method, final String params, final int num) {
        // Blocks its caller and is called from the worker thread in getguid. A null reply sends
        // message 3.
        try {
            response = WebServiceUtil.CallWebService(serviceUrl, namespace,
                    method, params);
            if (response != null) {
                Log.i("cyx", response);
                try {
                    JSONObject item = new JSONObject(response);
                    String suc = item.optString("IsSuccess");// 判断 返回值
                    if (suc.equals("true")) {
                        switch (num) {
                            case 1:// 获取订单
                                guid = item.optString("CreditId");
                                Log.i("guid", guid);
                                // The checkbox becomes 1 or 0 for the IsUseIntegral query
                                // parameter.
                                int usePolyMoneyFlag = 0;
                                if(cbUsePolyMoney.isChecked()){
                                    //转为int 1 使用保利币
                                    usePolyMoneyFlag = 1;
                                }
                                if (guid != null) {
                                    String billnos = "";
                                    // Joins bill numbers with commas, so A1 and A2 become "A1,A2".
                                    // With no bills, the substring below throws, and the inner
                                    // catch only prints it.
                                    for (int i = 0; i < arrelist.size(); i++) {
                                        billnos = billnos + arrelist.get(i).getBillNo() + ",";
                                        System.out.println(arrelist.get(i).getBillNo());
                                    }
                                    billnos = billnos.substring(0, billnos.length() - 1);

                                    // The payment path is appended to this base as the value of
                                    // returnurl.
                                    String baseurl = StaticBean.baseurl1
                                            + "jump.html?" + "uid=" + guid + "&"
                                            + "returnurl" + "=";
                                    String url="";
                                    // The two URLs differ only in the Remark parameter, which is
                                    // added when the remark box is not empty.
                                    if(mRemark.getText().toString().equals("")){
                                        url = "/pay/pay.aspx?billnos="
                                                + billnos
                                                + "&roomid="
                                                + roomid
                                                + "&IsUseIntegral="
                                                + usePolyMoneyFlag
                                                + "&IsOnlinePay=false"
                                                + "&online=true"
                                                + "&prePay="
                                                + "false"
                                                + "&inlatefee="
                                                + "true"
                                                + "&fromApp=wyf";
                                    }else{
                                        Log.e(TAG,"支付宝网页Remark = "+mRemark.getText());
                                        url = "/pay/pay.aspx?billnos="
                                                + billnos
                                                + "&roomid="
                                                + roomid
                                                + "&IsUseIntegral="
                                                + usePolyMoneyFlag
                                                + "&Remark="
                                                + mRemark.getText()
                                                + "&IsOnlinePay=false"
                                                + "&online=true"
                                                + "&prePay="
                                                + "false"
                                                + "&inlatefee="
                                                + "true"
                                                + "&fromApp=wyf";
                                    }

                                    // Encoding the whole path makes it a single query value. For
                                    // example, "/pay/pay.aspx?billnos=A1,A2&roomid=5" becomes
                                    // "%2Fpay%2Fpay.aspx%3Fbillnos%3DA1%2CA2%26roomid%3D5".
                                    url = URLEncoder.encode(url, "utf-8");
                                    url = baseurl + url;
                                    Log.i("url", url);
                                    stopProgressDialog();
                                    // `this` is the activity here, because this method is a member
                                    // of the activity and not of the Runnable.
                                    Intent it = new Intent(this, ZfbPay.class);
                                    it.putExtra("url", url);
                                    startActivityForResult(it, IConstant.RequestCode_GoToPay);
                                }
                                break;
                        }
                    } else {
                        mHandler.obtainMessage(IConstant.Msg_Server_Error, item.optString("ErrorMessage")).sendToTarget();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } else {
                handlers.sendEmptyMessage(3);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.obtainMessage(IConstant.Msg_Server_Error, "网络通信异常，请稍后再试").sendToTarget();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a successful web or quick payment, the client code and rooms are reloaded, which
        // refreshes the bills.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case IConstant.RequestCode_GoToPay:
                case IConstant.RequestCode_GoToAliQuickPay://延时获取
                    getcurrentccode();
                    getDataRoom();
                    break;
                case RQF_PAY:
                    break;
                default:
                    break;
            }

        }

        // A result without data returns here and shows no dialog.
        if (data==null) {
            return;
        }
        // Every result with data reaches this code, whatever its request or result code, and it
        // requires a pay_result extra. A value other than success, fail or cancel gives an empty
        // message.
        String msg = "";
        // 根据返回的支付结果显示提示
        String ret = data.getExtras().getString("pay_result");
        if (ret.equalsIgnoreCase("success")) {
            msg = "支付成功！";
        } else if (ret.equalsIgnoreCase("fail")) {
            msg = "支付失败！";
        } else if (ret.equalsIgnoreCase("cancel")) {
            msg = "用户取消了支付";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("支付结果通知");
        builder.setMessage(msg);
        builder.setInverseBackgroundForced(true);
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // Confirming the result dialog also closes this screen.
                finish();
            }
        });
        builder.create().show();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver held by `changCCodeView` together with the two receivers
        // registered in onCreate.
        unregisterReceiver(changCCodeView.getMyBroadCast1());
        unregisterReceiver(changeReceiver);
        unregisterReceiver(bindReceiver);
        super.onDestroy();
    }

    /**
     * 广播接收者：更换客户代码后刷新客户代码和房间列表
     */
    private class MyBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Both refreshes start independent background requests, so the client code and the
            // room list may arrive in either order.
            getcurrentccode();
            getDataRoom();
        }

    }

    /**
     * 广播接收者：绑定客户代码后刷新客户代码和房间列表
     */
    private class MyBroadCast1 extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Same refresh as MyBroadCast, triggered by the bind broadcast instead of the change
            // broadcast.
            getcurrentccode();
            getDataRoom();
        }

    }

    /**
     * Reads the list from the message Bundle under the key "list". An empty or missing list leaves
     * the ListView as it is but still closes the dialog.
     */
    class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            List<ArrearageBean> list = (List<ArrearageBean>) msg.getData()
                    .getSerializable("list");
            if (list != null && list.size() > 0) {
                lvArrearage.setVisibility(View.VISIBLE);
                adapters = new Arrearage_Quiry_Adapter(Arrearage_Quiry.this, list);
                lvArrearage.setAdapter(adapters);
                // The ListView sits inside `scrollView`, so it is given its full height after the
                // new adapter is set.
                setListViewHeightBasedOnChildren(lvArrearage);
                // The scroll is posted so it runs after the layout change from setLayoutParams,
                // which puts the view back at the top.
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        //ScrollView滚动的方法
                        scrollView.fullScroll(ScrollView.FOCUS_UP);
                    }
                });
            }
            stopProgressDialog();
        }

    }


// ============================加载进度条====================================


    private void startProgressDialog(String message) {
        // Reuses the existing dialog if there is one. A null message shows the default "加载中...".
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(this, 0);
        }

        if (message == null) {
            progressDialog.setMessage("加载中...");
        } else {
            progressDialog.setMessage(message);
        }
        progressDialog.show();
    }

    private void startProgressDialogs() {
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(this, 0);
            // The message is set only when a new dialog is created.
            progressDialog.setMessage("订单提交中...");
        }
        progressDialog.show();
    }

    private void stopProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the field makes the next start create a new dialog, and makes repeated
            // stops do nothing.
            progressDialog = null;
        }
    }
    // ============================加载进度条end====================================
}
