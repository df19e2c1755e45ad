/*
 * Shows a list of doctors fetched from the server and opens a doctor's detail page when a row is
 * tapped. onActivityCreated wires the row and back-button listeners, then calls getDrData, which
 * shows a progress dialog and starts a DoTask whose reply comes back through handler. The handler
 * closes the dialog, then either shows a toast or parses the reply into dr_list and attaches a
 * DrListAdapter. Rows only exist once that adapter is set, so dr_list is filled before any row
 * click can read it.
 */
package com.selbetor;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.selbetor.adapter.DrListAdapter;
import com.selbetor.dm.Doctor;
import com.selbetor.parse.ParseJson;
import com.selbetor.util.DoTask;
import com.selbetor.util.GetUrl;

import java.util.List;

public class Dr_List extends Fragment {
	private ListView lv_doctor;
	/**
	 * Stays null until the handler parses a reply, and the adapter is built from this same list,
	 * so a row position indexes it directly.
	 */
	private List<Doctor> dr_list;
	MainActivity activity;
	/**
	 * Created in getDrData just before the task starts; the handler dismisses it, so a reply must
	 * never arrive before getDrData has run.
	 */
	ProgressDialog pd = null;
	
	public Dr_List(){
		  Log.i("init:", "Dr_List");
	   }
	
	@Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstancestate)
    {
       	return  inflater.inflate(R.layout.dr_list, null);
    }
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
      super.onActivityCreated(savedInstanceState);
      activity = (MainActivity)getActivity();
      // With default activity tracking turned off, page time is recorded only by the onPageStart
      // and onPageEnd calls in onResume and onPause.
      MobclickAgent.openActivityDurationTrack(false); //禁止默认的页面统计方式
		
      Button bBack = (Button)activity.findViewById(R.id.bBack_DrList);
      
      lv_doctor = (ListView) activity.findViewById(R.id.lv_dr_list);
      lv_doctor.setOnItemClickListener(new AdapterView.OnItemClickListener(){

	 @Override
	 public void onItemClick(AdapterView<?> parent, View dorctor_view, int pos,
			long post2) {
		// The cast expects each row view's tag to be a DrListAdapter.ViewHolder; its icons view is
		// passed on so the detail page gets the row's photo view.
		DrListAdapter.ViewHolder holder=(DrListAdapter.ViewHolder) dorctor_view.getTag();  
	    ImageView dorctor_photo = holder.icons; 
	    Dr_Info drInfo=new Dr_Info(dr_list.get(pos),dorctor_photo);
	    if (getActivity() instanceof MainActivity){          
           MainActivity activity =(MainActivity) getActivity();
           activity.switchContent(drInfo);
        }
	   }
	     
      });
    
      getDrData();  //获取数据

	  bBack.setOnClickListener(new View.OnClickListener(){
	   
          @Override
		  public void onClick(View v) {
			MainActivity activity =(MainActivity) getActivity();
			activity.switchContentHome();
		}	   
	  });

	}
	
	public void getDrData() {
		
		String getShopListUrl = GetUrl.Dr_GetList("-1", "1");
		DoTask getDrListTask = new DoTask(activity, handler); // 获取医生数据
		// The dialog must exist before execute, because the handler calls pd.dismiss() on the
		// reply.
		pd = ProgressDialog.show(activity, "请稍候", "正在获取数据...", false);
		getDrListTask.execute(getShopListUrl);

	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message paramMessage) {
			// The reply arrives in the message's data bundle under "msg"; the value "1" is shown
			// as a connection-failure toast, and any other text is parsed as the doctor list.
			pd.dismiss();
			Bundle bData = paramMessage.getData();
			String msginfo = bData.getString("msg");
			if (msginfo.equals("1")) { // 网络连接失败
				Toast.makeText(activity, "网络连接失败,稍后重试", Toast.LENGTH_LONG).show();
			} else {
				dr_list = ParseJson.getDrList(msginfo);
				lv_doctor.setAdapter(new DrListAdapter(activity, dr_list));
							}
		};
	};
	
	@Override
    public void onPause() {
           super.onPause();
           MobclickAgent.onPageEnd("Dr_List");   
    }
		
    @Override
    public void onResume() {
           super.onResume();
           MobclickAgent.onPageStart("Dr_List");    
    }
		
}
