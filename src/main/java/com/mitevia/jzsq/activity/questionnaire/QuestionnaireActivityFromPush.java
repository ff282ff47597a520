package com.mitevia.jzsq.activity.questionnaire;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lanvezo.activity.R;

/**
 * 
 * 类名称：QuestionnaireActivityFromPush
 *
 * 功能说明：从推送打开的满意度调查：显示推送带来的问卷编号QnaireID
 *
 */
public class QuestionnaireActivityFromPush extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.plain_screen);
		((TextView) findViewById(R.id.txtname)).setText("满意度调查");
		((TextView) findViewById(R.id.tvContent)).setText("问卷编号：" + getIntent().getIntExtra("QnaireID", 0));
		findViewById(R.id.top_img_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
