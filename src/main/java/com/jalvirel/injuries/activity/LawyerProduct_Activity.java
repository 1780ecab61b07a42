/*
 * Shows a lawyer's service products, fetched from the server, in a pull-to-refresh list, and
 * either opens an editor for a product or returns the picked one to the caller. onCreate reads
 * LawId and OperType from the launching intent and calls doRunAction. doRunAction checks the
 * network on a worker thread and runs GetProductInfo, which posts the request, replaces beans and
 * reports the outcome to handler as a message code. handler then rebuilds the adapter on the UI
 * thread. Pull-to-refresh goes through RefreshDataAsynTask, which calls doRunAction again.
 */
package com.jalvirel.injuries.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvirel.injuries.Constants;
import com.jalvirel.injuries.R;
import com.jalvirel.injuries.adapter.LawerProductListAdapter;
import com.jalvirel.injuries.bean.LawerProductBean;
import com.jalvirel.injuries.service.MD5;
import com.jalvirel.injuries.util.DateUtils;
import com.jalvirel.injuries.util.GetPostOper;
import com.jalvirel.injuries.util.NetHelper;
import com.jalvirel.injuries.view.CustomProgressDialog;
import com.jalvirel.injuries.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/*
服务产品管理
 */

public class LawyerProduct_Activity extends Activity implements AdapterView.OnItemClickListener, RefreshListView.IOnRefreshListener, View.OnClickListener{
	private final String TAG = "SelLawyerProduct_Activity";
	private TextView titleView;
	private ImageView btnLeft;
	private ImageButton btnRight;

	private CustomProgressDialog pd;

	private RefreshDataAsynTask mRefreshAsynTask;

	private RefreshListView mListView;
	private LawerProductListAdapter adapter;
	
	private List<LawerProductBean> beans = new ArrayList<LawerProductBean>();
	
	/**
	 * Sent unchanged in each list request and passed on to the editor screen.
	 */
	private String LawId= "";
	/**
	 * "1" is edit mode; any other value makes an item tap return the bean to the caller. It is
	 * overwritten in onCreate from the intent.
	 */
	private String OperType = "0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lawyerproduct_activity);

		pd = CustomProgressDialog.createDialog(this);

		btnLeft = (ImageView) findViewById(R.id.title_leftback);
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setOnClickListener(this);
		
		titleView = (TextView) findViewById(R.id.title_text);		
		titleView.setText("服务产品列表");
		
		mListView = (RefreshListView) findViewById(R.id.lv_sellawyerproduct);
		mListView.setOnItemClickListener(this);
		mListView.setOnRefreshListener(this);
		
		LawId = getIntent().getStringExtra("LawId");
		OperType = getIntent().getStringExtra("OperType");
		// The add button exists only in edit mode, so title_right_addRemind clicks can only come
		// from there.
		if(OperType.equals("1")){
			
			btnRight = (ImageButton) findViewById(R.id.title_right_addRemind);
			btnRight.setVisibility(View.VISIBLE);
			btnRight.setOnClickListener(this);
		}
		
		doRunAction();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_leftback:
			LawyerProduct_Activity.this.finish();
			break;
		case R.id.title_right_addRemind:
			Intent intent = new Intent(LawyerProduct_Activity.this,LawyerProductEdit_Activity.class);
			intent.putExtra("flag", "add");
			intent.putExtra("LawId", LawId);
			startActivity(intent);
			break;			
		}
	}

	// 列表项点击事件
    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

		if(OperType.equals("1")){
			Intent intent = new Intent(LawyerProduct_Activity.this,LawyerProductEdit_Activity.class);
			Bundle mBundle = new Bundle();		          	
           	// List positions run one ahead of beans: tapping position 1 opens beans.get(0).
           	mBundle.putSerializable("ProductInfo", beans.get(position-1));
           	intent.putExtras(mBundle);
           	intent.putExtra("flag", "save");
			intent.putExtra("LawId", LawId);
			startActivity(intent);
		}else{
			
			Intent intent=new Intent();  
			Bundle mBundle = new Bundle();		          	
			// In pick mode the chosen bean goes back as the ProductInfo extra with RESULT_OK and
			// the screen closes, so the caller must have started it for a result.
			mBundle.putSerializable("ProductInfo", beans.get(position-1));
			intent.putExtras(mBundle);
			setResult(RESULT_OK, intent);	
			finish(); 
		}
	}

	@Override
	public void OnRefresh() {

		mRefreshAsynTask = new RefreshDataAsynTask();
		mRefreshAsynTask.execute();	
	}

	class RefreshDataAsynTask extends	AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// The only background work is a zero-length sleep, so onPostExecute runs almost at
			// once on the UI thread.
			try {
				Thread.sleep(0);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			
			doRunAction();
			
			// The refresh header is closed right after the reload starts, before new data arrives;
			// the progress dialog covers the wait.
			mListView.onRefreshComplete();
		}
	}
			
    private void doRunAction()
    {
        // Shown on the UI thread; every message handler receives dismisses it.
        pd.show();
        new Thread(){
          public void run(){          	

        	  if(NetHelper.checkNetWorkStatus(LawyerProduct_Activity.this)){
            		GetProductInfo();  
            	}else{
            		handler.sendEmptyMessage(-2);
            	}

          }
        }.start();    	
    }	
	
	public void GetProductInfo() 
	{
		try{
		GetPostOper gpo=new GetPostOper();

  		List<NameValuePair> params =new ArrayList<NameValuePair>();
  		String time         = DateUtils.getCurrentTime();
        // Mac is the MD5 of the shared prefix, the method name "list" and the time string, which
        // is also sent as t.
        String s            = Constants.MD5Prefix + "list"+time;
        String macString    = MD5.getMD5(s.getBytes());
  		params.add(new BasicNameValuePair("LawId",LawId ));						// 律师ID
  		params.add(new BasicNameValuePair("Mac", macString));        			// 验证字段
  		params.add(new BasicNameValuePair("t", time));
        
        params.add(new BasicNameValuePair("ClientType", Constants.ClientType));

  		String strReturn=gpo.toPost(Constants.weburl + "Product.ashx?method=list", params);
		// A null or blank reply counts as a server error (-3).
		if(strReturn==null || strReturn.trim().equals("")){
			handler.sendEmptyMessage(-3);
			return;
		} 

		Log.i(TAG, strReturn);
		JSONObject mainjsonObj;
		try 
		{
			mainjsonObj = new JSONObject(strReturn);
			
			String Code=mainjsonObj.getString("Code");
			String jsonDataString=mainjsonObj.getString("JsonData");
			
			// Only code "0" fills beans. If Gson throws, beans stays the fresh empty list and
			// message 3 still shows an empty list.
			if(Code.equals("0"))
			{
				Gson gson = new Gson();
				beans=new ArrayList<LawerProductBean>();
				try {
					beans = gson.fromJson(jsonDataString,new TypeToken<List<LawerProductBean>>() {}.getType());
				} catch (Exception e) {
					e.printStackTrace();
				}
		
				handler.sendEmptyMessage(3);
			}				 		
			else
				handler.sendEmptyMessage(-3);
		} catch (JSONException e) 
		{
			e.printStackTrace();
			handler.sendEmptyMessage(-3);
		}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			handler.sendEmptyMessage(-3);
		}
	}	
	/**
	 * Runs on the main thread, so worker threads reach the UI only through codes: 3 means data
	 * ready, -2 means no network, and -3 means any request or parse failure.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if(pd.isShowing()) {
				pd.dismiss();
			}

			switch(msg.what)
			{	
			case 3:
				// A new adapter is built on each load over whatever list beans now holds.
				adapter = new LawerProductListAdapter(LawyerProduct_Activity.this,beans);
				mListView.setAdapter(adapter);				
				
				mListView.removeFootView();
				break;	
				
			case -2:
				Toast.makeText(LawyerProduct_Activity.this, "无网络连接", Toast.LENGTH_SHORT).show();
				break;
			case -3:
				Toast.makeText(LawyerProduct_Activity.this, "调用后台出错，请稍后再试!", Toast.LENGTH_SHORT).show();
				break;	

			}
		}
	};
}
