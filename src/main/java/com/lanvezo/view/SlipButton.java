/*
 * Draws a toggle switch: a rounded track colored by the checked state and a white knob at the left
 * or right end. Each touch ending in ACTION_UP flips the state through performClick, which redraws
 * and reports the new state with the stored name.
 */
package com.lanvezo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mitevia.polypass.R;

/**
 * 
 * 类名称：SlipButton
 *
 * 功能说明：开关按钮：开时底色为蓝色、圆钮在右，关时底色为灰色、圆钮在左；点击切换开关并通知OnChangedListener
 *
 */
public class SlipButton extends View {

	private boolean checked = false;
	private String name;
	private OnChangedListener listener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();

	public SlipButton(Context context) {
		super(context);
	}

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 设置开关切换时的监听，strName原样传给OnChanged */
	public void SetOnChangedListener(String strName, OnChangedListener listener) {
		this.name = strName;
		this.listener = listener;
	}

	public boolean isChecked() {
		return checked;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// wrap_content 时为 52dp x 30dp
		float density = getResources().getDisplayMetrics().density;
		// resolveSize keeps an exact size from the layout and otherwise uses these defaults,
		// capped by any at-most limit.
		setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float w = getWidth();
		float h = getHeight();
		float radius = h / 2;
		// 底色
		paint.setColor(getResources().getColor(checked ? R.color.top_bar : R.color.line));
		rect.set(0, 0, w, h);
		canvas.drawRoundRect(rect, radius, radius, paint);
		// 圆钮
		float knobRadius = radius - 3;
		float cx = checked ? w - radius : radius;
		paint.setColor(getResources().getColor(R.color.white));
		canvas.drawCircle(cx, radius, knobRadius, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			performClick();
		}
		return true;
	}

	@Override
	public boolean performClick() {
		checked = !checked;
		invalidate();
		if (listener != null) {
			listener.OnChanged(name, checked);
		}
		// The superclass call still runs any attached OnClickListener after the toggle.
		return super.performClick();
	}

	public interface OnChangedListener {
		void OnChanged(String strName, boolean CheckState);
	}
}
