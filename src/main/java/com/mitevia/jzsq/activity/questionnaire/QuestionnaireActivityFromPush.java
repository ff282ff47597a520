/*
 * Shows a plain satisfaction-survey screen with the questionnaire number from the QnaireID extra,
 * or 0 when the extra is absent.
 */
package com.mitevia.jzsq.activity.questionnaire;

import android.os.Bundle;

import com.mitevia.polypass.activity.ParentActivity;

/**
 * 
 * 类名称：QuestionnaireActivityFromPush
 *
 * 功能说明：从推送打开的满意度调查：显示推送带来的问卷编号QnaireID
 *
 */
public class QuestionnaireActivityFromPush extends ParentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPlainScreen("满意度调查").setText("问卷编号：" + getIntent().getIntExtra("QnaireID", 0));
	}
}
