/*
 * Shows the signed-in user's favourite lawyers in a list that is fetched on a background thread
 * and rendered through a Handler on the UI thread. onCreate wires the views and calls
 * myCollection, which shows the progress dialog and posts to GetUserFavLawyer; the reply is parsed
 * into beans and reported to handler by message code. Tapping a row opens WebViewLawyerActivity
 * for that lawyer. A long press offers a delete dialog whose choice posts deleteUserFavLawyer on a
 * new thread, and a success reply makes handler reload the list. The beans field is shared between
 * the worker threads and the click callbacks, which index it by row position.
 */
package com.jalvirel.injuries.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvirel.injuries.Constants;
import com.jalvirel.injuries.MyApplication;
import com.jalvirel.injuries.R;
import com.jalvirel.injuries.adapter.LawerListAdapter;
import com.jalvirel.injuries.bean.LawerBean;
import com.jalvirel.injuries.service.MD5;
import com.jalvirel.injuries.util.GetPostOper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Serves as both the click and the long-click listener for its own list, so both callbacks read
 * the same beans list by position.
 */
public class MyLawer_Activity extends Activity implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener {

	private TextView titleView;
	private ImageView btnLeft;
	private ListView mListView;
	private ProgressDialog pd;//Dialog
	private LawerListAdapter adapter;
	/**
	 * Replaced as a whole by doCollectionAction on a worker thread; rows match these positions
	 * once message 0 has installed a new adapter built from it.
	 */
	private List<LawerBean> beans;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.injuries_mylawer_activity);
		// Created once and reused: myCollection shows it and handler dismisses it.
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("处理中...");
		titleView = (TextView) this.findViewById(R.id.title_text);
		titleView.setText("我的律师");
		btnLeft=(ImageView)this.findViewById(R.id.title_leftback);
		btnLeft.setVisibility(View.VISIBLE);
		mListView=(ListView)this.findViewById(R.id.lv_mylawer_activity);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		btnLeft.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				MyLawer_Activity.this.finish();
			}
		});

		// Initial load; the list stays empty until handler receives message 0.
		myCollection();
	}

	private void myCollection() {
		pd.show();
		// The network post runs off the UI thread, and every view update goes back through
		// handler.
		new Thread(){ 
			public void run() {
				doCollectionAction();
		     } 
		}.start();
	}
	private void doCollectionAction() {
		// Mac is the MD5 of the fixed prefix followed by the login ID, and it is sent alongside
		// that ID.
		String wejiao=Constants.MD5Prefix+MyApplication.getLoginBean().getLoginID();					
		byte[] data=wejiao.getBytes();				
	    String	    macString=MD5.getMD5(data);

		GetPostOper pa=new GetPostOper();
		List<NameValuePair> params =new ArrayList<NameValuePair>();
		try{
	 		   params.add(new BasicNameValuePair("LoginID",MyApplication.getLoginBean().getLoginID()));
	 		   params.add(new BasicNameValuePair("Mac",macString));
	 		   params.add(new BasicNameValuePair("ClientType",Constants.ClientType));
				String strReturn=pa.toPost(Constants.weburl+"AjaxServiceForCalLife.aspx?method=GetUserFavLawyer", params);		
				Log.i("MyLawer_Activity", MyApplication.getLoginBean().getLoginID());
				// A null or empty reply counts as failure and sends -1.
				if(!"".equals(strReturn)&&strReturn!=null){
					Log.i("MyLawer_Activity", strReturn);	
					try {
						JSONObject mainjsonObj = new JSONObject(strReturn);				
						String code=mainjsonObj.getString("Code");
						String jsonDataString=mainjsonObj.getString("JsonData");
						Gson gson=new Gson();
						// Only Code "0" is success; JsonData is itself a JSON string, parsed a
						// second time to reach the "ds" array.
						if("0".equals(code)){
							try {
								beans = new ArrayList<LawerBean>();
								String js=new JSONObject(jsonDataString).getString("ds");
								// Gson builds a List<LawerBean> through the TypeToken, replacing
								// the empty list assigned just above.
								beans=gson.fromJson(js, new TypeToken<List<LawerBean>>(){}.getType());	
								handler.sendEmptyMessage(0);							
							} catch (Exception e) {
								e.printStackTrace();
								handler.sendEmptyMessage(-1);
							}
						}else{
							handler.sendEmptyMessage(-1);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(-1);
					}
				}else{
					handler.sendEmptyMessage(-1);
				}
				
		}catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(-1);
		}
	}
	
	/**
	 * Created on the UI thread, so handleMessage runs there. Codes: -1 request error, 0 list
	 * loaded, 1 delete succeeded, -2 delete refused.
	 */
	private Handler handler=new Handler(){		
		@Override
		public void handleMessage(Message msg) {
			// Every code except 99 dismisses the dialog; case 1 then shows it again through
			// myCollection.
			if(msg.what!=99){
				pd.dismiss();
			}
			switch (msg.what) {			
			case -1:
				Toast.makeText(MyLawer_Activity.this, "请求出错请稍后再试!", Toast.LENGTH_SHORT).show();
				break;
			case 0:
				adapter=new LawerListAdapter(MyLawer_Activity.this, beans);
				mListView.setAdapter(adapter);
				break;
			case 1:
				myCollection();
				Toast.makeText(MyLawer_Activity.this, "删除成功", Toast.LENGTH_SHORT).show();
				break;
			case -2:
				Toast.makeText(MyLawer_Activity.this, "删除失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String strUrl;
		// With TplType 0 the template is appended to weburl; any other value uses the template
		// unchanged as the URL.
		if(beans.get(position).getTplType()==0){
			strUrl=Constants.weburl+beans.get(position).getTemplate();
		}else{
			strUrl=beans.get(position).getTemplate();
		}
		Intent intent = new Intent();
		intent.putExtra("url", strUrl);
		// The bean itself travels as an extra, so LawerBean has to be Serializable or Parcelable
		// for this call to compile.
		intent.putExtra("beans", beans.get(position));
		intent.setClass(MyLawer_Activity.this,
				WebViewLawyerActivity.class);
		startActivity(intent);  
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		final String LawId=beans.get(position).getLawId();
		showMyDoalig(LawId);
		// Returning true consumes the long press, so onItemClick does not also fire for it.
		return true;
	}

	private void showMyDoalig(final String lawId) {	
		// The list has a single item, so any choice in it starts the delete.
		new AlertDialog.Builder(this).setTitle("删除选中").setItems(new String[]{"删除"},new DialoOnClickListener(lawId)).show();
	}			
	  /**
	   * Holds the lawId for the dialog callback; the delete runs on a new thread because it posts
	   * over the network.
	   */
	  class DialoOnClickListener implements DialogInterface.OnClickListener {
		  private String lawId;
		 public DialoOnClickListener(String lawId) {
			 this.lawId=lawId;
		}
			@Override
			public void onClick(DialogInterface dialog,int which) {
				new Thread(){
					public void run() {
						doDeleteLawerAction(lawId);
					}
				}.start();

			}
	   }
	
	private void doDeleteLawerAction(String LawId) {		
		// Mac covers the prefix, login ID and LawId concatenated, so each lawyer ID gives a
		// different Mac.
		String wejiao=Constants.MD5Prefix+MyApplication.getLoginBean().getLoginID()+LawId;					
		byte[] data=wejiao.getBytes();				
	    String	    macString=MD5.getMD5(data);

	    GetPostOper pa=new GetPostOper();
		List<NameValuePair> params =new ArrayList<NameValuePair>();
		try{
	 		   params.add(new BasicNameValuePair("LoginID",MyApplication.getLoginBean().getLoginID()));
	 		   params.add(new BasicNameValuePair("LawId",LawId));
	 		   params.add(new BasicNameValuePair("Mac",macString));
	 		   params.add(new BasicNameValuePair("ClientType",Constants.ClientType));
				String strReturn=pa.toPost(Constants.weburl+"AjaxServiceForCalLife.aspx?method=deleteUserFavLawyer", params);		
				Log.i("MyLawer_Activity", MyApplication.getLoginBean().getLoginID()+","+LawId);
				if(!"".equals(strReturn)&&strReturn!=null){
					Log.i("MyLawer_Activity", strReturn);	
					try {
						JSONObject mainjsonObj = new JSONObject(strReturn);				
						String code=mainjsonObj.getString("Code");
						// Code "0" sends 1 (reload and toast), "-2" sends -2, and any other code
						// sends -1.
						if("0".equals(code)){
							handler.sendEmptyMessage(1);
						}else if(code.equals("-2")){
							handler.sendEmptyMessage(-2);
						}else{
							handler.sendEmptyMessage(-1);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					handler.sendEmptyMessage(-1);
				}
				
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}
