/*
 * Uses the same layout as the prepay screen but binds only the back, menu and confirm controls.
 * Confirm and menu only show a toast, and back hides the keyboard and closes the screen. No
 * request is made, and the spinners and input fields in the layout are left unbound.
 */
package com.mitevia.polypass.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mitevia.polypass.R;
import com.mitevia.polypass.util.CommonUtils;
import com.mitevia.polypass.util.ToastUtil;

public class PrepayPropertyFeeActivityTwo extends Activity implements View.OnClickListener {
    private static final String tag = PrepayPropertyFeeActivityTwo.class.getSimpleName();

    private ImageButton ibBack;
    private TextView tvTitle;
    private ImageButton ibMenu;
    private View layConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The shared layout also contains the room and fee spinners and the amount field. They are
        // inflated here, but nothing binds them.
        setContentView(R.layout.jz_activity_prepay_property_fee);

        initViewAndSetListener();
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
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only shows a toast. There is no validation and no payment, unlike `payMoney` in the
            // other screen.
            case R.id.layConfirm:
                ToastUtil.toastShort(getApplicationContext(), "确认提交");
                break;
            case R.id.ibMenu:
                ToastUtil.toastShort(getApplicationContext(), "预缴物业费记录");
                break;
            case R.id.ibBack:
                // 隐藏输入法后关闭页面
                CommonUtils.hideInputMethod(this);
                finish();
                break;
        }
    }
}
