/*
 * Rules an EditText with a blue line under each text line, filling down to the view's bottom when
 * the text is shorter, and draws the text over the lines.
 */
package com.fenravio.ebikeapp3.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

import com.fenravio.ebikeapp3.R;

/**
 * 自定义文本编辑框类，重写系统文本编辑框 
 */
public class LinedEditText extends EditText {
	private Rect mRect;
	private Paint mPaint;
 
	public LinedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRect = new Rect();//画出每行的参照框
		mPaint = new Paint();//画笔，画出每行的横线
		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mPaint.setColor(context.getResources().getColor(R.color.main_blue));
	}
	/**
	 * onDraw()方法中主要作用是获取当前行数，再绘制行数 
	 */
	@Override
	public void onDraw(Canvas canvas) {
		int count;
		//这一个判断语句是为了使EditText的初始画面中具有横线(判断是否有多行)
		if (getHeight()/this.getLineHeight() > getLineCount()) {
			//这个count是为了使所有的线都不会超过屏幕
			count = getHeight()/this.getLineHeight();
		} else {
			//这个count是为了跟随着EditText动态增长
			count = this.getLineCount();
		}
		Rect r = mRect;
		Paint paint = mPaint;
		//getLineBounds中的第一个参数是指字符的行数，第二个参数是每个返回的边框
		int baseline = getLineBounds(0, r);
		// Each rule sits 15 pixels below a baseline, starting at the first line's and stepping by
		// the line height; a 300 px box with 50 px lines and 2 lines of text draws 6 rules.
		for (int i = 0; i < count; i++) {
			canvas.drawLine(r.left, baseline + 15, r.right, baseline + 15, paint);
			//baseline是对于原矩形而言的
			baseline += getLineHeight();
		}
		super.onDraw(canvas);
	}
}
