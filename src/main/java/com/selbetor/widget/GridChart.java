/*
 * Draws a weekly chart: a dashed grid of 7 vertical and 21 horizontal lines, day labels beneath,
 * value labels at the left and, once data is set, a red line through seven points. Each onDraw
 * first works out the bottom edge and the row and column spacing from the current size and stores
 * them in public fields, which the draw helpers and subclasses then read. setResultValues stores
 * the data and calls invalidate, so the next onDraw plots it.
 */
package com.selbetor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

import com.selbetor.R;

/**
 * 网格统计图
 */
public class GridChart extends View {
	private static final String TAG = "GridChart";

	/**
	 * One dash pattern, built once in initView and shared by the grid paints: 10 px drawn, 2 px
	 * skipped, starting 1 px into the pattern.
	 */
	private PathEffect mPaintPathEffect;

	/**默认左侧文字空白宽度（后期可修改）**/
	public float default_left_text_space_width;
	/**默认底部文字空白高度（后期可修改）**/
	public float default_bottom_text_space_height;
	/**默认统计图表左右边距宽度**/
	public float default_left_right_margin_width;
	/**默认统计图表margintop**/
	public float default_margin_top;
	
	/**默认左侧文字空白宽度（不可修改）**/
	public static final int DEFAULT_LEFT_TEXT_SPACE_WIDTH = 3;
	/**默认底部文字空白高度（不可修改）**/
	public static final int DEFAULT_BOTTOM_TEXT_SPACE_WIDTH = 50;
	/**默认统计图表纬线个数**/
	public static final int DEFAULT_LATITUDE_NUM = 21;
	/**默认统计图表经线个数**/
	public static final int DEFAULT_LOGITUDE_NUM = 7;

	public float uper_chart_bottom;//统计图表上部分（非文字部分）底部（横坐标）
	public float longitudeSpacing;//经线间距
	public float latitudeSpacing;//纬线间距
	public float chart_height;//统计图表显示高度（纬线总高度）

	public GridChart(Context context) {
		this(context, null);
	}

	public GridChart(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GridChart(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		initView();
	}


	/**
	 * 初始化，读取尺寸并设置虚线效果
	 * */
	private void initView() {
		// getDimension returns pixels already scaled for screen density, so all layout math below
		// works in pixels.
		default_left_text_space_width = getResources().getDimension(R.dimen.grid_chart_defualt_left_space_size);
		default_bottom_text_space_height = getResources().getDimension(R.dimen.grid_chart_defualt_bottom_space_size);
		default_left_right_margin_width = getResources().getDimension(R.dimen.grid_chart_left_right_space_size);
		default_margin_top = getResources().getDimension(R.dimen.grid_chart_margin_top);
		
		// 虚线效果
		mPaintPathEffect = new DashPathEffect(new float[] { 10, 2, 10, 2 }, 1);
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
		//uper_chart_bottom为统计图表上部分（非文字部分）底边
		uper_chart_bottom = height - default_bottom_text_space_height;
		// 经线间距
		longitudeSpacing = (width - default_left_text_space_width - 2 * default_left_right_margin_width) / 6;
		
		//纬线间间距
		chart_height = height - default_margin_top - default_bottom_text_space_height;
		// 21 latitudes leave 20 gaps, so a chart height of 400 px gives rows 20 px apart. Likewise
		// 7 longitudes leave 6 gaps: a 1000 px width with 40 px text space and 30 px margins gives
		// (1000 - 40 - 60) / 6 = 150 px.
		latitudeSpacing = chart_height / (DEFAULT_LATITUDE_NUM - 1);
		
		// This order sets the layering: grid and day labels first, then the red result line over
		// them, then the left value labels.
		drawLongitudes(canvas, height, longitudeSpacing);
		drawTextWeek(canvas,height,longitudeSpacing);
		drawLatitudes(canvas, height, width, latitudeSpacing);
		drawResultLine(canvas);
		drawLineValue(canvas,height,latitudeSpacing);
	}

	/**
	 * <p>功能描述：画经线（总经线：7根）</p> 
	 */
	private void drawLongitudes(Canvas canvas, int height, float longitudeSpacing) {
		// 画经线
		Paint paint = new Paint();
		paint.setPathEffect(mPaintPathEffect);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		paint.setColor(getResources().getColor(R.color.text_color_grey));
		
		//画经线
		Path path = new Path();
		// Each line starts 1 px below the top margin, level with the top latitude, and ends at
		// uper_chart_bottom, where the day-label strip begins.
		for (int i = 0; i < 7; i++) {
			//从统计图表上部分（非文字部分）顶短到底部
			path.moveTo(default_left_text_space_width + default_left_right_margin_width+ i * longitudeSpacing, default_margin_top + 1);
			path.lineTo(default_left_text_space_width + default_left_right_margin_width + i * longitudeSpacing, uper_chart_bottom);
			canvas.drawPath(path, paint);
		}
	}

	/**
	 * <p>功能描述：画纬线（总纬线：21根）</p> 
	 */
	private void drawLatitudes(Canvas canvas, int height, int width,float latitudeSpacing) {
		// 画纬线
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		paint.setPathEffect(mPaintPathEffect);
		
		Path path = new Path();
		// The top line is drawn here so the loop can start at row 1; rows at multiples of 5 go
		// through drawLine and the rest through the path.
		canvas.drawLine(default_left_text_space_width, default_margin_top + 1, width, default_margin_top + 1, paint);
		for (int i = 1; i < DEFAULT_LATITUDE_NUM; i++) {
			int result = i % 5;
			if (result == 0) {
				canvas.drawLine(default_left_text_space_width, i * latitudeSpacing + (default_margin_top + 1), width, i * latitudeSpacing + (default_margin_top + 1), paint);
			} else {
				paint.setColor(getResources().getColor(R.color.text_color_grey));
				//用path画虚线
				path.moveTo(default_left_text_space_width, default_margin_top + 1+ i * latitudeSpacing);
				path.lineTo(width, default_margin_top + 1 + i* latitudeSpacing);
				canvas.drawPath(path, paint);
			}
		}
	}
	/**
	 * <p>功能描述：画经线下方的文字（总经线：7根）</p> 
	 */
	private void drawTextWeek(Canvas canvas, int height, float longitudeSpacing) {
		// 画文字
		Paint paint = new Paint();
		float text_size = getResources().getDimension(R.dimen.grid_chart_week_text_size);
		paint.setTextSize(text_size);
		
		int len = 7;
		String[] weeks = getResources().getStringArray(R.array.grid_chart_weeks);
		for (int i = 0; i < len; i++) {
			// The string array must hold at least 7 entries. Each label sits 25 px left of its
			// line, with its baseline half a text size below the middle of the bottom strip,
			// roughly centring it there.
			canvas.drawText(weeks[i], default_left_text_space_width + default_left_right_margin_width + i * longitudeSpacing - 25, height - default_bottom_text_space_height/ 2 + text_size/2 , paint);
		}
	}
	
	//结果点
	private String[] resultValue;
	private int valuesum;
	//结果纵坐标
	private String[] valuesStr;
	/**
	 * Stores the given arrays and schedules a redraw. vaules needs at least 7 numeric strings, one
	 * per day, or parsing in drawResultLine fails; sum is the value that reaches the top grid
	 * line, and valuesAll supplies the left labels.
	 */
	public void setResultValues(String[] vaules,int sum,String[] valuesAll){
		resultValue = vaules;
		valuesum = sum;
		valuesStr = valuesAll;
		invalidate();
	}

	/**
	 * <p>功能描述：画结果线［红色］</p> 
	 */
	private void drawResultLine(Canvas canvas){
		// Nothing is plotted until setResultValues supplies a non-empty array.
		if(resultValue != null && resultValue.length > 0){
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(3);
			paint.setColor(getResources().getColor(R.color.red));
			Paint paintCircle = new Paint();
			paintCircle.setStyle(Paint.Style.FILL);
			paintCircle.setColor(getResources().getColor(R.color.red));
			
			//计算x,y坐标
			int days = 7;//7天数据
			float[] x = new float[days];
			float[] y = new float[days];
			for(int i = 0;i<days;i++){
				x[i] = default_left_text_space_width + default_left_right_margin_width + longitudeSpacing * i;
			}
			for(int i = 0;i<days;i++){
				float realvalues = Float.valueOf(resultValue[i]);
				// Divided as floats, so a sum of 30 gives times 1.5 and a sum below 20 stays above 0.
				float times = valuesum/(float)(DEFAULT_LATITUDE_NUM - 1);
				// Values above sum land above the top grid line and negative values below the
				// baseline; nothing clamps them.
				float values = realvalues/times;
				// y is measured down from the top grid line: the integer part of values picks the
				// row from the bottom and the fraction lifts the point above it, so a value of 25
				// on a chart of 20 rows with 10 units per row gives 2.5 rows, row 18 from the top
				// less half a row.
				y[i] = default_margin_top + 1 + latitudeSpacing * (DEFAULT_LATITUDE_NUM - 1 - (int)values) - latitudeSpacing * (values - (int)values);
			}
			
			//画线
			int count = days - 1;
			for(int i = 0;i< count;i++){
				canvas.drawLine(x[i], y[i], x[i+1], y[i+1], paint);
				// Each dot is drawn after the segment leaving it, so it covers the line end; the
				// loop makes six segments, so the last dot is drawn after it.
				canvas.drawCircle(x[i], y[i], 10, paintCircle);
			}
			canvas.drawCircle(x[days - 1], y[days - 1], 10, paintCircle);
			}
	}
	
	//结果纵坐标显示
	private void drawLineValue(Canvas canvas, int height, float latitudeSpacing){
		if(valuesStr != null && valuesStr.length > 0){
			Paint paint = new Paint();
			float text_size = getResources().getDimension(R.dimen.grid_chart_week_text_size);
			paint.setTextSize(text_size);
			int len = valuesStr.length;
			int m = 0;
			// Only rows 0, 5, 10, 15 and 20 get a label, so at most five entries are used and
			// valuesStr[0] labels the top line; extra entries are ignored and fewer leave lower
			// rows blank.
			for(int i = 0;i < DEFAULT_LATITUDE_NUM;i++){
				int result = i % 5;
				if(result == 0 && m < len){
					canvas.drawText(valuesStr[m], 0 , default_margin_top + i* latitudeSpacing + text_size/2 , paint);
					m++;
				}
			}
		}
	}
	
}
