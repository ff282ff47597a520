/*
 * Builds the shared plain screen with a fixed title and leaves its text view empty; no intent
 * extras are read.
 */
package com.mitevia.polypass.activity;

import android.os.Bundle;


/**
 * 功能说明：欠费明细（从Arrearage_Quiry的"查看欠费明细"进入，extra "type"为"online"）；
 * 调用者没有传入要显示的数据，只有顶栏和标题
 */
public class Arrearage extends ParentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPlainScreen("欠费明细");
	}
}
