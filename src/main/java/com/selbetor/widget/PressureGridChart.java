/*
 * Draws the same grid, labels and red line as GridChart, then a blue line for a second series on
 * top. onDraw calls super first because the blue plot reads longitudeSpacing, latitudeSpacing and
 * the margins that GridChart's onDraw recomputes for the current size. The blue series keeps its
 * own data and scale, set through setResultValuesBlue.
 */
package com.selbetor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.selbetor.R;

/**
 * 网格统计图
 */
public class PressureGridChart extends GridChart {
	private static final String TAG = "PressureGridChart";

	public PressureGridChart(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

	}
	public PressureGridChart(Context context) {
		this(context, null);
	}

	public PressureGridChart(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		//设置背景图片
		setBackgroundResource(R.drawable.bg_white_cirecle);
		
		// 获得高度
		int height = getHeight();
		// 获得宽度
		int width = getWidth();

		//画血压结果线(血压:蓝)
		drawResultLineBlue(canvas);
	}

	
	//结果点
	private String[] resultValue;
	/**
	 * Private to this class and separate from GridChart's fields of the same names, so the red and
	 * blue series scale independently.
	 */
	private int valuesum = 20;
	/**
	 * As with setResultValues, vaules needs at least 7 numeric strings, and sum is the value that
	 * reaches the top grid line.
	 */
	public void setResultValuesBlue(String[] vaules,int sum){
		resultValue = vaules;
		valuesum = sum;
		invalidate();
	}
	/**
	 * <p>功能描述：画血压结果线［蓝色］</p> 
	 */
	private void drawResultLineBlue(Canvas canvas){
		if(resultValue != null && resultValue.length > 0){
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2);
			paint.setColor(getResources().getColor(R.color.color_blue_health_chart));
			Paint paintCircle = new Paint();
			paintCircle.setStyle(Paint.Style.FILL);
			paintCircle.setColor(getResources().getColor(R.color.color_blue_health_chart));
			
			//计算x,y坐标
			int days = 7;//7天数据
			float[] x = new float[days];
			float[] y = new float[days];
			for(int i = 0;i<days;i++){
				x[i] = default_left_text_space_width + default_left_right_margin_width + longitudeSpacing * i;
			}
			for(int i = 0;i<days;i++){
				float realvalues = Float.valueOf(resultValue[i]);
				// Same float division as in GridChart. The default of 20 maps one unit to one row.
				float times = valuesum/(float)(DEFAULT_LATITUDE_NUM - 1);
				float values = realvalues/times;
				y[i] = default_margin_top + 1 + latitudeSpacing * (DEFAULT_LATITUDE_NUM - 1 - (int)values) - latitudeSpacing * (values - (int)values);
			}
			
			//画线
			int count = days - 1;
			// A thinner stroke and smaller dots than the red line (2 and 8 against 3 and 10) keep
			// the two series apart where they overlap.
			for(int i = 0;i< count;i++){
				canvas.drawLine(x[i], y[i], x[i+1], y[i+1], paint);
				canvas.drawCircle(x[i], y[i], 8, paintCircle);
			}
			canvas.drawCircle(x[days - 1], y[days - 1], 8, paintCircle);
			}
	}
}
