/*
 * Lists the user's saved calculation records, opens a record's stored result on tap, and deletes a
 * record after a long press and a one-item dialog. Loading (myCollection then doCollectionAction)
 * and deleting (showMyDialog then doDeleteAction) each run on a new thread, post to the CalLife
 * service with an MD5 Mac, and report to handler with what codes. The handler runs on the UI
 * thread, closes the progress dialog, binds beans to the adapter or shows a toast, and after a
 * successful delete calls myCollection again to reload the list.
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
import com.jalvirel.injuries.adapter.MyCountRecord_List_Adapter;
import com.jalvirel.injuries.bean.CountResultBean;
import com.jalvirel.injuries.bean.MyCountRecord_List_Bean;
import com.jalvirel.injuries.service.MD5;
import com.jalvirel.injuries.util.GetPostOper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 计算记录界面
 */
public class MyRecord_List_Activity  extends Activity implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{
	private TextView titleView;
	private ImageView btnLeft;
	private ListView mListView;
	private MyCountRecord_List_Adapter adapter;
	private List<MyCountRecord_List_Bean> beans;
	/**
	 * Decoded from the tapped record's CalResult and sent on as the mData extra; it is rebuilt on
	 * each tap.
	 */
	private List<CountResultBean> resultBeans;
	private ProgressDialog pd;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Code 99 would keep the dialog open; none of the code here sends 99, so each message
			// sent here closes it.
			if (msg.what != 99) {
				pd.dismiss();
			}
			switch (msg.what) {
			case 0:
				// The adapter is attached and then given the new beans, which refreshes the rows.
				mListView.setAdapter(adapter);
				adapter.setData(beans);// 更新ListView数据源
				break;
			case 1:
				// After a delete the list is fetched again; myCollection reopens the dialog, and
				// its 0 or -1 reply closes it.
				myCollection();
				Toast.makeText(MyRecord_List_Activity.this, "删除成功", Toast.LENGTH_SHORT).show();
				break;
			case -1:// 请求失败
				Toast.makeText(MyRecord_List_Activity.this, "请求出错请稍后再试!", Toast.LENGTH_SHORT).show();
				break;
			case -2:// 请求失败
				Toast.makeText(MyRecord_List_Activity.this, "删除失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.injuries_mylawer_activity);
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("处理中...");

		titleView = (TextView)findViewById(R.id.title_text);
		titleView.setText("计算记录");
		btnLeft = (ImageView)findViewById(R.id.title_leftback);
		btnLeft.setVisibility(View.VISIBLE);
		mListView = (ListView)findViewById(R.id.lv_mylawer_activity);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		// One adapter is created here and reused by every reload through setData.
		adapter = new MyCountRecord_List_Adapter(this);
		btnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
	    myCollection();
	}
	
	private void myCollection(){
		pd.show();
		new Thread(){
			public void run() {
				doCollectionAction();
			};
		}.start();
	}
	
	private void doCollectionAction(){
		// The list request's Mac is the MD5 of MD5Prefix followed by the login ID; the delete
		// request also appends the record GUID.
		String s = Constants.MD5Prefix+MyApplication.getLoginBean().getLoginID();
		byte[] b = s.getBytes();
		String mac = MD5.getMD5(b);
		GetPostOper oper = new GetPostOper();
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		try {
			pairs.add(new BasicNameValuePair("LoginID",MyApplication.getLoginBean().getLoginID()));
			pairs.add(new BasicNameValuePair("Mac",mac));
			pairs.add(new BasicNameValuePair("ClientType", Constants.ClientType));
			String strReturn = oper.toPost(Constants.weburl+"AjaxServiceForCalLife.aspx?method=GetUserCalContent",pairs);
			Log.i("MyRecord_List_Activity", MyApplication.getLoginBean().getLoginID());
			// "".equals(null) is false, so a null reply falls through to strReturn != null and
			// also goes to the error branch.
			if(!"".equals(strReturn)&&strReturn!=null){
				Log.i("MyRecord_List_Activity", strReturn);
				try {
					JSONObject mainjsonObj = new JSONObject(strReturn);
					String code = mainjsonObj.getString("Code");
					String jsonDataString = mainjsonObj.getString("JsonData");
					Gson gson = new Gson();
					if("0".equals(code)){
						try {
							beans = new ArrayList<MyCountRecord_List_Bean>();
							// JsonData is itself a JSON string whose ds field holds the record
							// array, so the reply is parsed twice before Gson.
							JSONObject jObject = new JSONObject(jsonDataString); 
							String js = jObject.getString("ds");
							beans = gson.fromJson(js, new TypeToken<List<MyCountRecord_List_Bean>>(){}.getType());
							handler.sendEmptyMessage(0);
						} catch (Exception e) {
							e.printStackTrace();
							// Failures at every level map to -1, the generic error toast.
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
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(-1);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
		Intent intent = new Intent();
		resultBeans = new ArrayList<CountResultBean>();
		Gson gson = new Gson();
		try {
			// CalResult holds a JSON string with XmlData (a JSON array parsed by Gson) and Mac;
			// any parse error is only printed and no screen opens.
			JSONObject jsonObject2 = new JSONObject(beans.get(position).getCalResult());
			String xmlData = jsonObject2.getString("XmlData");
			String count = jsonObject2.getString("Mac");
			resultBeans = gson.fromJson(xmlData,new TypeToken<List<CountResultBean>>() {}.getType());
			intent.setClass(this, RegionalCount_Activity.class);
			Bundle bundle = new Bundle();
			// count carries the stored Mac value, and flag1 is set to "1" for
			// RegionalCount_Activity.
			intent.putExtra("count", count);
			intent.putExtra("flag1", "1");
			// Gson builds an ArrayList for a List type, and ArrayList is Serializable, so this
			// cast holds.
			bundle.putSerializable("mData", (Serializable)resultBeans);
			intent.putExtras(bundle);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position,long arg3) {
        // The record's GUID is used as the ResultID to delete; returning true consumes the press
        // so onItemClick does not also fire.
        String ResultID = beans.get(position).getGUID();
        showMyDialog(ResultID);
		return true;
	}
	
	private void showMyDialog(final String resultID){
		// The dialog has one item, and choosing it starts the delete on a new thread because
		// Android does not allow network calls on the UI thread.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this).setTitle("删除选中").setItems(new String[]{"删除"}, new AlertDialog.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				new Thread(){
					public void run() {
						doDeleteAction(resultID);
					};
				}.start();
			}
		});
		dialog.show();
	}
	
	private void doDeleteAction(String resultID){
		String s = Constants.MD5Prefix+MyApplication.getLoginBean().getLoginID()+resultID;
		byte[] b = s.getBytes();
		String mac = MD5.getMD5(b);
		GetPostOper oper = new GetPostOper();
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		try {
			pairs.add(new BasicNameValuePair("LoginID",MyApplication.getLoginBean().getLoginID()));
			pairs.add(new BasicNameValuePair("ResultID",resultID));
			pairs.add(new BasicNameValuePair("Mac",mac));
			pairs.add(new BasicNameValuePair("ClientType", Constants.ClientType));
			String strReturn = oper.toPost(Constants.weburl+"AjaxServiceForCalLife.aspx?method=deleteUserFavCalContent",pairs);
			Log.i("MyRecord_List_Activity", MyApplication.getLoginBean().getLoginID()+","+resultID);
			if(!"".equals(strReturn)&&strReturn!=null){
				Log.i("MyRecord_List_Activity", strReturn);
				try {
					JSONObject mainjsonObj = new JSONObject(strReturn);
					String code = mainjsonObj.getString("Code");
					// Code 0 reloads the list and toasts success, -2 toasts a delete failure, and
					// any other code shows the generic error.
					if("0".equals(code)){
						handler.sendEmptyMessage(1);
					}else if(code.equals("-2")){
						handler.sendEmptyMessage(-2);
					}
					else {
						handler.sendEmptyMessage(-1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				handler.sendEmptyMessage(-1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
