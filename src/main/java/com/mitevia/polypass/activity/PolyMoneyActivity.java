/*
 * Shows the user's point balance and a paged list of point records fetched with the
 * GetIntegralRecord web call. getSomeIntegralInfo sends the request for the current pageIndex on a
 * worker thread and passes the handler along. The handler closes the progress dialog and hands the
 * reply to parseIntegralInfo or to refreshFailed. Header pulls reload from the first page and
 * footer pulls fetch the next one. Depending on pageIndex, showPayBillInfo either replaces or
 * extends the shared integralList behind the adapter.
 */
package com.mitevia.polypass.activity;

import android.app.Activity;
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
import com.mitevia.polypass.adapter.IntegralAdapter;
import com.mitevia.polypass.bean.IntegralBean;
import com.mitevia.polypass.bean.StaticBean;
import com.mitevia.polypass.util.CommonUtils;
import com.mitevia.polypass.util.CustomProgressDialog;
import com.mitevia.polypass.util.IConstant;
import com.mitevia.polypass.util.ToastUtil;
import com.mitevia.polypass.webservice.WebServiceUtil;
import com.lanvezo.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PolyMoneyActivity extends Activity implements View.OnClickListener {

    private static final String tag = "PolyMoneyActivity";
    private ImageButton ibBack;
    private TextView tvTitle;
    private TextView tvTotalIntegral;        //显示总的保利币
    private ListView lvIntegralInfo;
    /**
     * Keeps the balance from the last parsed reply; a null reply leaves it unchanged, so the label
     * repeats the previous value, which is 0 before any reply.
     */
    private int totalIntegral;

    private String methodName;
    private String nameSpace;
    private Handler handler;
    private CustomProgressDialog progressDialog;

    /**
     * 0 is the first page, which replaces the list; higher values append. A header pull resets it
     * to 0, and each footer pull adds 1, e.g. 0, 1, 2 across two footer pulls; a failed one takes
     * it back (see refreshFailed).
     */
    private int pageIndex = 0;

    private PullToRefreshView pullToRefresh;
    /**
     * Marks a load started by a header pull, so that showPayBillInfo closes the header indicator
     * only for that load; it is cleared once used.
     */
    private boolean isHeaderRefresh = false;
    /**
     * The one list the adapter holds: page 0 clears and refills it and later pages append to it,
     * and notifyDataSetChanged then shows the additions.
     */
    private List<IntegralBean> integralList = new ArrayList<>();
    private IntegralAdapter integralAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.jz_poly_money);
        initViewAndSetListener();
        getSomeIntegralInfo();
    }

    /**
     * Builds a fresh page list, which shadows the field. A null reply gives an empty page. A reply
     * without a "Records" array throws: nothing is displayed and the load counts as failed.
     * CustomerIntegral becomes 0 when absent.
     */
    private void parseIntegralInfo(String filterResult) {
        try {
            List<IntegralBean> integralList = new ArrayList<>();
            if (filterResult != null) {
                JSONObject result = new JSONObject(filterResult);
                // The balance is read before Records, so a reply missing Records still updates
                // totalIntegral, although the throw skips the label update.
                totalIntegral = result.optInt("CustomerIntegral");
                JSONArray records = result.getJSONArray("Records");
                for (int i = 0; i < records.length(); i++) {
                    JSONObject item = records.getJSONObject(i);
                    IntegralBean integral = new IntegralBean();
                    integral.setIntegralNo(item.optString("Number"));
                    integral.setBillType(item.optString("NumberType"));
                    integral.setIntegralCount(item.optInt("IntegralCount"));
                    integral.setBigType(item.optInt("BigType"));
                    integral.setSmallType(item.optInt("SmallType"));
                    integral.setCreateTime(item.optString("CreateTime"));
                    integralList.add(integral);
                }
            }
            tvTotalIntegral.setText(totalIntegral + " 个");
            showPayBillInfo(integralList);
        } catch (JSONException e) {
            e.printStackTrace();
            refreshFailed();
        }
    }

    /**
     * A load that failed closes the pull indicator, and a footer pull's page goes back to the last
     * page shown, so the next pull asks for it again.
     */
    private void refreshFailed() {
        if (pageIndex > 0) {
            pageIndex--;
        }
        pullToRefresh.onHeaderRefreshComplete();
    }

    private void showPayBillInfo(List<IntegralBean> integralDataList) {
        // Example: after a header pull pageIndex is 0, so the list is rebuilt and a new adapter
        // set; after two footer pulls it is 2, and the new records are appended.
        if (pageIndex == 0) {
            integralList.clear();
            if (integralDataList != null && integralDataList.size() != 0) {
                pullToRefresh.setVisibility(View.VISIBLE);
                integralList.addAll(integralDataList);
                integralAdapter = new IntegralAdapter(this, integralList);
                lvIntegralInfo.setAdapter(integralAdapter);
            } else {
                // An empty first page hides the whole pull view and shows a toast instead of an
                // empty list.
                pullToRefresh.setVisibility(View.GONE);
                ToastUtil.toastShort(this, "暂无保利币");
            }
            if (isHeaderRefresh) {
                pullToRefresh.onHeaderRefreshComplete();
                isHeaderRefresh = false;
            }
        } else {
            if (integralDataList != null && integralDataList.size() != 0) {
                integralList.addAll(integralDataList);
                integralAdapter.notifyDataSetChanged();
            } else {
                // An empty later page leaves pageIndex where it is, so after page 2 comes back
                // empty the next footer pull asks for page 3.
                ToastUtil.toastShort(this, "所有数据已加载完毕");
            }
            // The footer indicator closes on every later-page reply, empty or not.
            pullToRefresh.onFooterRefreshComplete();
        }
    }

    private void getSomeIntegralInfo() {
        if (!CommonUtils.isNetworkAvailable(this)) {
            ToastUtil.toastShort(this, "没有连接网络");
            // With no network the load counts as failed, so a footer pull's increment is taken
            // back before any request is made.
            refreshFailed();
            return;
        }
        // Passing null picks the default loading text.
        startProgressDialog(null);
        nameSpace = "http://tempuri.org/";
        methodName = "GetIntegralRecord";
        JSONObject param = new JSONObject();
        try {
            // USERID must be numeric here and goes out as a JSON number, whereas Personal2 puts it
            // into its requests as a string.
            int customerId = Integer.parseInt(StaticBean.USERID);
            param.put("UserId", customerId);
            // pageIndex is read on the main thread before the worker starts, so the request
            // carries the page as it stood when the pull fired.
            param.put("PageIndex", pageIndex);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String strEntity = param.toString();
        Log.e(tag, "param=" + strEntity);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The worker only makes the call and is handed the handler, whose cases below deal
                // with the outcome.
                WebServiceUtil.getServiceResponse(nameSpace, methodName, strEntity, IConstant.Web_Request_Info, handler);
            }
        }).start();
    }

    //初始化控件
    private void initViewAndSetListener() {
        ibBack = (ImageButton) findViewById(R.id.ibBack);
        ibBack.setImageResource(R.drawable.d_topback);
        ibBack.setVisibility(View.VISIBLE);
        ibBack.setBackgroundResource(R.drawable.btn_back_bg);
        ibBack.setOnClickListener(this);

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("保利币");
        tvTotalIntegral = (TextView) findViewById(R.id.tvTotalIntegral);
        lvIntegralInfo = (ListView) findViewById(R.id.lvRealList);

        pullToRefresh = (PullToRefreshView) findViewById(R.id.pullToRefresh);
        pullToRefresh.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // A header pull restarts at page 0 and sets its flag so that showPayBillInfo
                // closes the header indicator.
                pageIndex = 0;
                isHeaderRefresh = true;
                getSomeIntegralInfo();
            }
        });
        pullToRefresh.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // The page is advanced before the request is sent, and refreshFailed undoes the
                // step if the load fails.
                pageIndex++;
                getSomeIntegralInfo();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibBack:
                finish();
                break;
            default:
                break;
        }
    }

    {
        // Built in an instance initializer, so the handler exists from construction, before
        // onCreate starts the first request.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Every message closes the dialog first, whatever its code, including codes the
                // switch ignores.
                stopProgressDialog();
                switch (msg.what){
                    case IConstant.Msg_Not_Bind_Client_Code:
                        ToastUtil.toastShort(PolyMoneyActivity.this, "没有绑定客户号");
                        refreshFailed();
                        break;
                    case IConstant.Msg_Request_Info_Success:
                        // On success msg.obj carries the reply text, and parseIntegralInfo treats
                        // a null there as an empty page.
                        parseIntegralInfo((String) msg.obj);
                        break;
                    case IConstant.Msg_Server_Error:
                        // The "" + turns a null msg.obj into the text "null" before it is shown.
                        ToastUtil.toastShort(PolyMoneyActivity.this, "" + msg.obj);
                        refreshFailed();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    private void startProgressDialog(String msg) {
        // The text applies only when a new dialog is made; an existing dialog keeps its text.
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(this, 0);
            if (msg == null) {
                msg = "努力加载数据中...";
            }
            progressDialog.setMessage(msg);
        }
        progressDialog.show();
    }

    /**
     * 关闭圆形进度条对话框
     */
    private void stopProgressDialog() {
        // Nulling the field lets the next startProgressDialog create a dialog with fresh text.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
