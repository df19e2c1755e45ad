/*
 * An EditText that, after its normal drawing, adds a thin opaque white line along its bottom edge
 * as an underline.
 */
package com.selbetor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.EditText;

import com.selbetor.R;

public class LineEditText extends EditText {
	private Paint mPaint;
	
	public LineEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint();
		//attrs是布局文件中的属性
		TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.LineEditText);
		int color = arr.getResourceId(0, -1);
		Log.d("SIMMON", "paintColor =" + color);
		arr.recycle();//回收TypedArray
		
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(0xFFFFFFFF);
	}
	
	@Override
	public void draw(Canvas canvas) {
		//先绘制edittext，再绘制下划线
		super.draw(canvas);
		// Drawn at height - 1 and out to width - 1 so the line stays inside the view's bounds;
		// with Paint's default stroke width of 0 it is a one-pixel hairline.
		canvas.drawLine(0, getHeight()-1, getWidth()-1, getHeight()-1, mPaint);
	}

}
