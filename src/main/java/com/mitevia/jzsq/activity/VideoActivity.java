/*
 * Shows a plain intercom call screen listing the call's intent extras and the shared signaling
 * server, and on destroy gives back any keyguard lock held in the static field.
 */
package com.mitevia.jzsq.activity;

import android.app.KeyguardManager;
import android.os.Bundle;

import com.mitevia.polypass.activity.ParentActivity;
import com.mitevia.polypass.bean.StaticBean;

/**
 * 
 * 类名称：VideoActivity
 *
 * 功能说明：门禁可视对讲的通话界面。通话本身由门禁设备和信令服务器完成，这里没有该设备，
 * 本界面只是它的替身：显示推送带来的这次呼叫（门禁destId、描述description、是否回拨isback、
 * 是否只有语音isJustAudio）和StaticBean中的信令服务器
 *
 */
public class VideoActivity extends ParentActivity {
	/** 推送唤醒时为显示本界面而解除的锁屏，本界面关闭时恢复 */
	public static KeyguardManager.KeyguardLock keyguardLock;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPlainScreen("可视对讲").setText(getIntent().getStringExtra("description")
				+ "\n门禁：" + getIntent().getStringExtra("destId")
				+ "\n" + (getIntent().getBooleanExtra("isJustAudio", false) ? "语音通话" : "视频通话")
				+ (getIntent().getBooleanExtra("isback", false) ? "（回拨）" : "")
				+ "\n信令服务器：" + StaticBean.SignalingServer);
	}

	@Override
	protected void onDestroy() {
		reenableKeyguard();
		super.onDestroy();
	}

	/** 恢复推送唤醒时解除的锁屏 */
	public static void reenableKeyguard() {
		if (keyguardLock != null) {
			keyguardLock.reenableKeyguard();
			// Clearing the field means a later call, from onDestroy or elsewhere, has no further
			// effect.
			keyguardLock = null;
		}
	}
}
