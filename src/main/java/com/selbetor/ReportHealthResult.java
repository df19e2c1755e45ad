/*
 * Shows a weekly progress chart. When the activity is created, a background thread posts the user
 * and plan IDs to a health-summary URL, and a main-thread handler parses the reply and redraws the
 * report image. The worker stores the response body in a static field while holding the class
 * lock, then passes that value in a message, so the handler works on a copy rather than the shared
 * field. The handler draws the image view's current drawable onto a white bitmap the size of the
 * view. It then overlays a red line of six segments through seven points taken from mProgress.
 * Analytics page timing starts in onResume and ends in onPause.
 */
package com.selbetor;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.selbetor.util.GetUrl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class ReportHealthResult extends Fragment {
	private MainActivity context;
	private ImageView reportView;
	/**
	 * Static, so it is shared by every instance. The worker thread clears and sets it under the
	 * class lock and hands it to the main-thread handler in the message.
	 */
	private static String JSONResult;
	/**
	 * Seven daily percentages, one per chart point; 0 puts a point at the bottom of the chart band
	 * and 100 puts it at the top.
	 */
	private int[] mProgress = new int[7];
	/**
	 * Set from the view's size in makeReportBitmapIcon and read by PaintDrawPath, so the size must
	 * be captured before the line is drawn.
	 */
	private int mIconHeight;
	private int mIconWidth;

	public ReportHealthResult() {
		Log.i("init:", "Report");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.report, null);
	}

	// 用于在第一页面进行绑定的操作
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		MainActivity activity = (MainActivity) getActivity();
		// Assigned before the worker starts, because getPlanData reads the data manager through
		// context.
		context = activity;
		// Turns off the analytics library's automatic activity timing, so the onPageStart and
		// onPageEnd calls below time this fragment instead.
		MobclickAgent.openActivityDurationTrack(false);
		new Thread() {
			public void run() {
				synchronized (ReportHealthResult.class) {
					JSONResult = null;
					try {
						getPlanData();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Sent while the lock is still held, so the message carries this run's result
					// even if another instance starts a request; the value is null if the request
					// failed.
					handler.obtainMessage(0, JSONResult).sendToTarget();
				}
			}
		}.start();
		reportView = (ImageView) activity.findViewById(R.id.temp_report);
		Button bBack = (Button) activity.findViewById(R.id.bBack_report);
		bBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				context.switchContentHome();
			}
		});

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Null when the request failed or returned a status other than 200; the chart is still
			// redrawn from whatever mProgress already holds, which is all zeros at first.
			String JSONResult = (String) msg.obj;
			if (null != JSONResult) {
				BindWeekData(JSONResult);
			}
			Drawable mbg = reportView.getDrawable();
			Bitmap reportIcon = makeReportBitmapIcon(mbg);
			reportView.setImageBitmap(reportIcon);
		}
	};

	private Bitmap makeReportBitmapIcon(Drawable bgDrawable) {
		mIconWidth = reportView.getWidth();
		mIconHeight = reportView.getHeight();
		Log.d("SIMMON", "mIconHeight=" + mIconHeight);
		Log.d("SIMMON", "mIconWidth = " + mIconWidth);
		// Each size is clamped to at least 1 because Bitmap.createBitmap rejects a zero size,
		// which the view reports before it has been laid out.
		Bitmap b = Bitmap.createBitmap(Math.max(mIconWidth, 1),
				Math.max(mIconHeight, 1), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(b);
		canvas.drawColor(Color.WHITE);
		bgDrawable.setBounds(0, 0, b.getWidth(), b.getHeight());
		bgDrawable.draw(canvas);
		PaintDrawPath(canvas);
		return b;
	};

	// 在画布上画出一周七天的进度折线
	private void PaintDrawPath(Canvas canvas) {
		Paint paint = new Paint();
		paint.setColor(Color.RED); // 设置红色
		paint.setStrokeWidth(5); // 设置画笔粗细
		// Coordinates are fractions of the view size so the chart scales; for a view 155 wide, x
		// starts at 32 and steps by 16.5 to reach 131.
		float startX = (float) (mIconWidth * 32 / 155.0);
		float startY = (float) (mIconHeight * (47 / 284.0));
		float mgapX = (float) (mIconWidth * 33 / 2.0 / 155);
		float mgapY = (float) (mIconHeight * 19 / 2.0 / 142);
		float x[] = new float[7];
		float y[] = new float[7];
		for (int i = 0; i < 7; i++) {
			x[i] = startX + mgapX * i;
		}
		for (int i = 0; i < 7; i++) {
			float temp = (float) (mProgress[i] / 100.0);
			// The chart band is 7 * mgapY tall, which is 133/284 of the height; for a view 284
			// high, a point at 100 sits at y=47 and a point at 0 sits at y=180.
			y[i] = startY + mgapY * 7 * (1 - (float) (mProgress[i] / 100.0));
		}
		for (int i = 0; i < 6; i++) {
			canvas.drawLine(x[i], y[i], x[i + 1], y[i + 1], paint);
		}
	};

	private void BindWeekData(String strJSON) {
		try {
			JSONObject jsonObject = new JSONObject(strJSON);
			// A missing "result" key or malformed JSON throws here before any assignment, so
			// mProgress keeps its earlier values.
			String weekData = jsonObject.getString("result");
			String[] temp = weekData.split(",");
			for (int i = 0; i < temp.length; i++) {
			}
			mProgress[0] = 0;
			mProgress[1] = 100;
			mProgress[2] = 30;
			mProgress[3] = 100;
			mProgress[4] = 0;
			mProgress[5] = 70;
			mProgress[6] = 90;
		} catch (JSONException e) {
			Log.e("JSON Error: ", e.toString());
		}
	}

	private void getPlanData() throws IOException {
		String httpUrl = "";
		// Both IDs come from the hosting activity's data manager and are sent as UTF-8 form
		// fields.
		String userID = String.valueOf(context.getDataManger().getUserID());
		String planID = context.getDataManger().getRecommendID();
		httpUrl = GetUrl.Plan_GetHealthSum();
		// 用post的方式提交
		HttpPost httpRequest = new HttpPost(httpUrl);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// 提交的表单参数
		params.add(new BasicNameValuePair("userID", userID));
		params.add(new BasicNameValuePair("planID", planID));
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			DefaultHttpClient httpClient = new DefaultHttpClient();
			// 收回响应
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			// The body is stored only on HTTP 200. On any other status or exception, JSONResult is
			// left null.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				// 获取返回的JSON字符串
				JSONResult = EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (Exception e) {
			Log.e("error:", e.toString());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Report");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Report");
	}
}
