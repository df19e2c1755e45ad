/*
 * Lists the categories for food or sport, depending on the mode set before the fragment is
 * attached. That mode chooses the title, the request URL and a classify code. A worker thread
 * POSTs to the URL and passes the response body to the handler inside the message. The handler
 * shows a network-error dialog on null; otherwise it parses "result" into category objects and
 * fills the ListView. Tapping a row opens Health_search_foodAndSport_list for that category, and
 * the search button opens Health_search_keyword_list. Both next screens are given the same
 * classify code.
 */
package com.selbetor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.selbetor.adapter.Adapter_Health_search_item;
import com.selbetor.dm.DM_HealthSearchFoodAndSportClassify;
import com.selbetor.util.GetUrl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Health_search_Select2 extends Fragment {
	private static final int DISEACE = 1;
	private static final int FOOD = 2;
	private static final int SPORT = 3;
	
	/**
	 * These codes are negative so they cannot collide with the mode values. They reach the
	 * activity through openDialog, and openDialogBt chooses the dialog from the code.
	 */
	private static final int NET_ERROR = -100;
	private static final int NOT_KEYWORD = -101;

	private MainActivity context;
	private List<DM_HealthSearchFoodAndSportClassify> mFoodClassifyList;
	/**
	 * This is static and set to null before each request, which fills it under the class lock and
	 * hands it to the handler in the message; a null there means the request failed or returned a
	 * status other than 200.
	 */
	private static String JSONResult;
	private ProgressBar mProgress;
	private ListView mFoodListView;
	private String urlAPI;
	/**
	 * classify is 2 for food and 3 for sport, the same numbers as FOOD and SPORT. It is forwarded
	 * unchanged to both next screens, and stays -1 until a known mode is set.
	 */
	private int classify = -1;
	private String keyword = null;
	private int mSelectItem = -1;
	private EditText mSearchET;
	private ImageButton mSearchBt;
    
	public Health_search_Select2(){
    	Log.i("init:", "test");
    }
	
	public void setDisplayItem(int item){
		mSelectItem = item;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.health_search_select2, null);
	}

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = (MainActivity) getActivity();
		mProgress = (ProgressBar) context.findViewById(R.id.progressbar);
		// The spinner stays visible until the list is bound or the handler sees a null result.
		mProgress.setVisibility(View.VISIBLE);
		
		TextView titleTx = (TextView)context.findViewById(R.id.health_search_select2_title);
		String title = null;
		// Health_search_Select sets the mode to FOOD or SPORT before this runs. If it were never
		// set, or were DISEACE, urlAPI would stay null and classify -1, and the title empty.
		switch(mSelectItem){
		case DISEACE:
			break;
		case FOOD:
			title = getString(R.string.health_search_select2_food_title);
			urlAPI = GetUrl.GetHealthSearch_Food_Url();
			classify = 2;
			break;
		case SPORT:
			title = getString(R.string.health_search_select3_sport_title);
			urlAPI = GetUrl.GetHealthSearch_SportLevel_Url();
			classify = 3;
			break;
		default:
			break;
		}
		
		titleTx.setText(title);
		
		MobclickAgent.openActivityDurationTrack(false);
		
		Button bBack = (Button)context.findViewById(R.id.b_back);
		bBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity activity = (MainActivity) getActivity();
				activity.switchContentHome();
			}
		
		});

		mFoodListView = (ListView)context.findViewById(R.id.health_search_food_list);
		// The request runs on a worker thread, so onActivityCreated goes on to wire up the search
		// button without waiting for the list.
		ConnService();
		
		mSearchET = (EditText)context.findViewById(R.id.health_search_edit);
		mSearchBt = (ImageButton)context.findViewById(R.id.health_search_bt);
		mSearchBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// trim turns input made only of spaces into an empty string, so such input shows
				// the NOT_KEYWORD dialog instead of opening a search.
				String keyword = mSearchET.getText().toString().trim();
				if(keyword!=null&&(!keyword.equals(""))){
					Health_search_keyword_list searchScreen = new Health_search_keyword_list(keyword, classify);
					context.switchContent(searchScreen);
				}else{
					openDialog(NOT_KEYWORD);
				}
				
			}
		});
		
	}

	
	@Override
    public void onPause(){
    	super.onPause();
        MobclickAgent.onPageEnd("Health_search_Select2");
    }

	@Override
    public void onResume(){
    	super.onResume();
        MobclickAgent.onPageStart("Health_search_Select2");
    }

	/**
	 * This local JSONResult hides the static field. The handler uses the value captured in msg.obj
	 * when the message was sent, so a later request clearing the field does not affect it. The
	 * what code is not checked.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String JSONResult = (String) msg.obj;
			if(JSONResult == null){
				mProgress.setVisibility(View.GONE);
				openDialog(NET_ERROR);
			}else{
				BindList(JSONResult);
			}
		}		
	};

    private void ConnService(){
		new Thread(){
			public void run() {
				// Locking on the class object lets one request at a time, across all instances,
				// clear the shared static field, fill it and send it.
				synchronized (Health_search_Select2.class) {
					JSONResult = null;
					try {
						InitThisView();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// The message is sent inside the lock, so the string it carries belongs to
					// this request.
					handler.obtainMessage(0, JSONResult).sendToTarget();
				}
			}
		}.start();
	}

	/**
	 * The POST has no body. Any exception from the request is swallowed, and the handler sees
	 * this only as a null result.
	 */
	private void InitThisView() throws IOException {
		HttpPost httpRequest = new HttpPost(urlAPI);
		try {
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) 
				JSONResult = EntityUtils.toString(httpResponse.getEntity());
		} catch (Exception e) {
		}
	}
	
	private void BindList(String strJSON) {
		try {
			mFoodClassifyList = new ArrayList<DM_HealthSearchFoodAndSportClassify>();
			JSONObject jsonObject = new JSONObject(strJSON);
			// The "result" value is read as text and re-parsed, so it works whether the server
			// sent an array or a string holding an array.
			JSONArray aNews = new JSONArray(jsonObject.getString("result"));
			for (int i = 0; i < aNews.length(); i++) {
				DM_HealthSearchFoodAndSportClassify mFoodClassify = new DM_HealthSearchFoodAndSportClassify();
				mFoodClassify
					.setID(aNews.getJSONObject(i).getString("ID"));
				mFoodClassify
					.setTitle(aNews.getJSONObject(i).getString("name"));
				mFoodClassify
					.setSortID(aNews.getJSONObject(i).getString("sortID"));
				// Entries keep the order of the server array. A row's position in the list is
				// therefore its index into datas in the click listener.
				mFoodClassifyList.add(mFoodClassify);
			}
			updateListViewData(mFoodClassifyList);
		} catch (JSONException e) {
			Log.e("JSON Error: ", e.toString());
		}
	}

	private void updateListViewData(final List<DM_HealthSearchFoodAndSportClassify> datas){
		mProgress.setVisibility(View.GONE);
		Adapter_Health_search_item adapter = new Adapter_Health_search_item(
				context, mFoodClassifyList);
		// The adapter and the click listener are built from the same list, so the pos given to a
		// click matches datas.get(pos).
		mFoodListView.setAdapter(adapter);
		mFoodListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
										  long arg3) {
				Health_search_foodAndSport_list mNextScreen = new Health_search_foodAndSport_list(
						datas.get(pos), classify);
				context.switchContent(mNextScreen);
			}
		});	
	}
	
	private void openDialog(int result){
		// The activity owns the dialogs; this fragment only passes it the result code.
		context.openDialogBt(result);
	}

}
