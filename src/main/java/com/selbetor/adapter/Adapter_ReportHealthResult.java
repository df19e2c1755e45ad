/*
 * Renders health-result rows showing a title and an extra title. It also holds a private routine
 * that turns a background drawable into a bitmap with a red seven-point line drawn over it, with
 * points taken from mProgress as percentages and geometry scaled by mIconWidth and mIconHeight.
 */
package com.selbetor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selbetor.R;
import com.selbetor.dm.DM_ReportHealthResult;

import java.util.List;

public class Adapter_ReportHealthResult extends BaseAdapter {
	private Context ctx = null;
	private List<DM_ReportHealthResult> mList = null;
	/**
	 * Seven percentage values, one per point of the drawn line; 100 places a point at the top of
	 * the plot and 0 at the bottom.
	 */
	private int mProgress[] = new int[7]; 
	private int mIconWidth = 0;
	private int mIconHeight = 0;
	
	public Adapter_ReportHealthResult(Context context,List<DM_ReportHealthResult> aList ){
		super();
		this.ctx = context;
		this.mList = aList;
	}
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int pos) {
		// Item and id are both the position itself, with getItem returning it boxed.
		return pos;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View arg1, ViewGroup arg2) {
		TextView title = null;
		TextView titleEx = null;
		View view = LayoutInflater.from(ctx).inflate(R.layout.reporthealthresult, null);
		title = (TextView) view.findViewById(R.id.result_title);
		titleEx = (TextView) view.findViewById(R.id.result_title_ex);
		title.setText(mList.get(pos).getResult_title());
		titleEx.setText(mList.get(pos).getResult_titleEx());
		return view;
	}
	private Bitmap makeReportBitmapIcon(Drawable bgDrawable) {

        Log.d("SIMMON","mIconHeight="+mIconHeight);
        Log.d("SIMMON","mIconWidth = "+mIconWidth); 
        // Math.max keeps both sides at least 1 pixel because createBitmap rejects a zero width or
        // height; while both sizes are still 0 the bitmap is 1x1.
        Bitmap b = Bitmap.createBitmap(Math.max(mIconWidth, 1), Math.max(mIconHeight, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        canvas.drawColor(Color.WHITE);
        bgDrawable.setBounds(0, 0, b.getWidth(), b.getHeight());
        bgDrawable.draw(canvas);

        //draw path 
        PaintDrawPath(canvas);

        return b;
    }
   
    //draw path 
    private void PaintDrawPath(Canvas canvas){
            Paint paint = new Paint();
            paint.setColor(Color.RED);
            paint.setStrokeWidth(5);
            //draw path 
            float startX = (float) (32*mIconWidth/155.0);
            float startY = (float) (mIconHeight*(23.5/142.0));
            float mgapX = (float) (16.5*mIconWidth/155.0);
            float mgapY = (float) (9.5*mIconHeight/142.0);
            float [] x 	= new float[7];
            float [] y 	= new float[7];
            
            for(int i=0;i<7;i++){
            	x[i] = i*mgapX+startX;
            }
            
            for(int i=0;i<7;i++){
            	float progress = (float)(mProgress[i]/100.0);
            	// For a 155x142 icon, startY is 23.5 and mgapY*7 is 66.5, so 100% maps to y 23.5,
            	// 50% to 56.75 and 0% to 90, while x runs from 32 to 131 in steps of 16.5.
            	y[i] = (1-(float)(mProgress[i]/100.0))*mgapY*7 + startY;
            }
            
            for(int i=0;i<6;i++)
            	canvas.drawLine(x[i], y[i], x[i+1], y[i+1], paint);
          
    }

}
