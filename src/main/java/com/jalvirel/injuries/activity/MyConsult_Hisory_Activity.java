/*
 * Lists consultation threads, either for the signed-in user or for all users when the launching
 * Intent carries flag "2", and opens ChatActivity for the tapped thread. refreshData queues a
 * signed POST on the shared Volley queue. Its listener runs on the main thread, parses the reply
 * into beans and hands the list to MyConsult_History_Adapter. Pull-to-refresh, load-more and every
 * return to the screen after the first onResume all call refreshData again.
 */
package com.jalvirel.injuries.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvirel.injuries.Constants;
import com.jalvirel.injuries.MyApplication;
import com.jalvirel.injuries.R;
import com.jalvirel.injuries.adapter.MyConsult_History_Adapter;
import com.jalvirel.injuries.bean.ReplyPersonBean;
import com.jalvirel.injuries.service.MD5;
import com.jalvirel.injuries.service.volley.GsonRequest;
import com.jalvirel.injuries.service.volley.ResponseBean;
import com.jalvirel.injuries.view.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MyConsult_Hisory_Activity extends Activity implements AdapterView.OnItemClickListener, RefreshListView.IOnRefreshListener, RefreshListView.IOnLoadMoreListener {
	private RefreshListView mListView;
	private MyConsult_History_Adapter adapter;
	private ProgressDialog pd;
	private List<ReplyPersonBean> beans;
	
	private ImageView btnLeft;
	private TextView titleView;
	/**
	 * Fixed once in initView from the Intent extra; it selects both the title text and the server
	 * method.
	 */
	private boolean admin=false;
	/**
	 * True until the first onResume, so the load already started in initView is not repeated when
	 * the activity first appears.
	 */
	private boolean flag=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycollection_activity);
		initView();
	}

	private void initView() {
		pd=new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("处理中...");
		btnLeft = (ImageView) findViewById(R.id.title_leftback);
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
				
			}
		});
		// This local String reads the Intent extra. Only the exact value "2" enables admin mode,
		// and a missing extra leaves it off.
		String flag=getIntent().getStringExtra("flag");
		if("2".equals(flag)){
		    admin=true;
		}else{
		    admin=false;
		}
		titleView = (TextView) findViewById(R.id.title_text);
		if(!admin){
		    titleView.setText("我的咨询");
		}else{
		    titleView.setText("平台咨询");  
		}
		mListView = (RefreshListView) findViewById(R.id.lv_collection_history);

		mListView.setOnItemClickListener(this);
		mListView.setOnRefreshListener(this);
		mListView.setOnLoadMoreListener(this);

		adapter = new MyConsult_History_Adapter(this);
		mListView.setAdapter(adapter);
		refreshData(true);
	}

	/**
	 * showProgress is false only for the silent reload from onResume. Both listeners dismiss the
	 * dialog only if it is showing.
	 */
	private void refreshData(boolean showProgress){
	    if(showProgress){
		pd.show();   
	    }
	    // The Mac is the MD5 of Constants.MD5Prefix plus the login ID; it is the same in both
	    // modes.
	    String sendmd5=Constants.MD5Prefix+MyApplication.getLoginBean().getLoginID();
	    byte[] data=sendmd5.getBytes();
	    String macString=MD5.getMD5(data);
	    String methodName;
	    if(!admin){
		methodName="AjaxServiceForCalLife.aspx?method=GetUserQuestion2";
	    }else{
		methodName="AjaxServiceForCalLife.aspx?method=GetALLUserQuestion2";
	    }
	    Map<String, String> params = new HashMap<String, String>();
	    params.put("LoginID", MyApplication.getLoginBean().getLoginID());
	    params.put("Mac", macString);
	    
	    try {
		RequestQueue mQueue = MyApplication.getQueue();
		GsonRequest<ResponseBean> gsonObjRequest = new GsonRequest<ResponseBean>(Request.Method.POST,
			Constants.weburl+methodName, params, ResponseBean.class,
			new Response.Listener<ResponseBean>() {

				@Override
				public void onResponse(ResponseBean response) {
				    if (pd.isShowing()) 
					pd.dismiss();
				
				if (response != null) {
					String code = response.getCode();
					Gson gson=new Gson();
					// On code "0" the "ds" array inside JsonData becomes beans. A null or empty
					// result only shows a toast and leaves the adapter's earlier rows in place.
					if ("0".equals(code)) {
						try {
							beans=new ArrayList<ReplyPersonBean>();
							String  JsonData = new JSONObject(response.getJsonData()).getString("ds");
							beans=gson.fromJson(JsonData, new TypeToken<List<ReplyPersonBean>>(){}.getType());
							if(beans==null||beans.size()==0){
							    Toast.makeText(MyConsult_Hisory_Activity.this, "暂无咨询", Toast.LENGTH_SHORT).show();
							}else {
							    adapter.setData(beans);
							}
							
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					} else{
						Toast.makeText(MyConsult_Hisory_Activity.this, "调用出错，请稍后再试..", Toast.LENGTH_SHORT).show();
					}
					
				}
				
				}
			}
		, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (pd.isShowing()) 
					pd.dismiss();
					Toast.makeText(MyConsult_Hisory_Activity.this, "调用出错，请稍后再试..", Toast.LENGTH_SHORT).show();
			}

		});

		// The request runs asynchronously, so refreshData returns before any reply arrives.
		mQueue.add(gsonObjRequest);
	    } catch (Exception e) {
			e.printStackTrace();
	    }
	}
	    
	@Override
	protected void onResume() {
		super.onResume();
		if(flag){
		    flag=false;
		}else{
		    refreshData(false);
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	
	    // beans must already be set by a successful load. The bean is read at position minus one,
	    // so row positions are taken as one above the index in beans.
	    if (beans.size()!=0) {
		Intent intent = new Intent(MyConsult_Hisory_Activity.this, ChatActivity.class);
		ReplyPersonBean bean=beans.get(position-1);
		if (admin) {
			intent.putExtra("admin", true);
		}
		intent.putExtra("ReplyPersonID", bean.getFromID());
		intent.putExtra("ReplyPersonName", bean.getReplyPersonName());
		intent.putExtra("ReplyImgPath", bean.getImgPath());
		startActivity(intent);
		
	    }
	}

	@Override
	public void OnRefresh() {
		refreshData(true);
		// Called right after the request is queued rather than when the reply arrives, so the pull
		// indicator closes while the progress dialog is still up.
		mListView.onRefreshComplete();
		
	}

	@Override
	public void OnLoadMore() {
		// Load-more reloads the whole list exactly as a refresh does; no page offset is sent.
		refreshData(true);
		mListView.onLoadMoreDisMiss();
	}

}
