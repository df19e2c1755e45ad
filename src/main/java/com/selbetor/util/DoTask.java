/*
 * Fetches the first URL given to execute with an HTTP GET on a background thread. The body is
 * decoded as UTF-8 and passed to the handler in a Message whose data bundle holds it under "msg".
 * A non-200 status or any exception yields the text "1" instead.
 */
package com.selbetor.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 后台用 GET 取 URL 的内容, 完成后把结果放在 "msg" 中发给 handler; 失败时 "msg" 为 "1"
 */
public class DoTask extends AsyncTask<String, Void, String> {
	private Handler handler;

	public DoTask(Context context, Handler handler) {
		this.handler = handler;
	}

	@Override
	protected String doInBackground(String... urls) {
		String result = "1";
		try {
			HttpGet httpRequest = new HttpGet(urls[0]);
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			}
		} catch (Exception e) {
			Log.e("error:", e.toString());
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		Message msg = new Message();
		Bundle bData = new Bundle();
		bData.putString("msg", result);
		msg.setData(bData);
		// onPostExecute runs on the main thread; what is never set, so it stays 0.
		handler.sendMessage(msg);
	}
}
