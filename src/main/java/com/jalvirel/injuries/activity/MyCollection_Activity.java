/*
 * Shows the signed-in user's saved law articles in a list. A tap opens an article in
 * WebViewActivity and a long press offers to delete it on the server. Loading and deleting run
 * doPostAction and doDeleteAction on plain background threads, which report result codes to
 * handler. handler runs on the main thread and builds lawcaseAdapter, shows a toast, or calls
 * initView again after a delete so the list is fetched afresh. beans is written by the loading
 * thread and read by the adapter and the click listeners, so it is only meaningful once code 0 has
 * been handled.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvirel.injuries.Constants;
import com.jalvirel.injuries.MyApplication;
import com.jalvirel.injuries.R;
import com.jalvirel.injuries.bean.CollectionBean;
import com.jalvirel.injuries.service.MD5;
import com.jalvirel.injuries.util.GetPostOper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 我的收藏
 */
public class MyCollection_Activity  extends Activity implements AdapterView.OnItemClickListener ,AdapterView.OnItemLongClickListener{

	private TextView titleView;
	private ListView mListView;
	private ProgressDialog pd;
	private ImageView btnLeft;
	private lawcaseAdapter adapter;
	/**
	 * Assigned only from a code-0 reply and read by lawcaseAdapter, which is created only after
	 * that assignment.
	 */
	private List<CollectionBean> beans;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before initView because initView shows it at once; handler dismisses it when a
		// result arrives.
		pd = new ProgressDialog(MyCollection_Activity.this);
		pd.setProgress(0);
		pd.setMessage("处理中...");
		setContentView(R.layout.activity_my_collection);
		initView();

	}

	/**
	 * Binds the title bar and list, then shows the progress dialog and starts the fetch on a new
	 * thread. handler calls it again after a successful delete, which finds the views again,
	 * re-attaches the listeners and reloads the whole list.
	 */
	private void initView() {
		titleView = (TextView) findViewById(R.id.title_text);
		titleView.setText("我的收藏");
		btnLeft = (ImageView) findViewById(R.id.title_leftback);
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		mListView = (ListView) findViewById(R.id.lv_my_collection);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		
		pd.show();
		// toPost blocks until the server replies, so it runs off the main thread and its results
		// reach the UI only through handler.
		new Thread(){
			public void run() {
				doPostAction();
			}
		}.start();
	}

	private void doPostAction() {
		// The Mac field is the MD5 of Constants.MD5Prefix followed by the login ID, with getBytes
		// using the platform default charset.
		String sendmd5=Constants.MD5Prefix+MyApplication.getLoginBean().getLoginID();
		byte[] data=sendmd5.getBytes();
		String macString=MD5.getMD5(data);
		GetPostOper post= new GetPostOper();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		try {
			params.add(new BasicNameValuePair("LoginID", MyApplication.getLoginBean().getLoginID()));
			params.add(new BasicNameValuePair("Mac", macString));
			params.add(new BasicNameValuePair("ClientType",Constants.ClientType));
			String strReturn = post.toPost(Constants.weburl
					+ "AjaxServiceForCalLife.aspx?method=GetUserFavLawContent",
					params);
			Log.i("my_lawcase_Fragment", strReturn);
			try {
				JSONObject mainjsonObj = new JSONObject(strReturn);
				String code = mainjsonObj.getString("Code");
				String jsonString = mainjsonObj.getString("JsonData");
				// Code "0" means success: JsonData is itself a JSON string whose "ds" member holds
				// the array that Gson turns into CollectionBean objects.
				if (code.equals("0")) {
					Gson gson=new Gson();
					beans=new ArrayList<CollectionBean>();
					String JsonData = new JSONObject(jsonString).getString("ds");
					beans=gson.fromJson(JsonData, new TypeToken<List<CollectionBean>>(){}.getType());
					// Message 0 is sent only after beans is assigned, so the adapter built in
					// handler sees the new list.
					handler.sendEmptyMessage(0);

				}else{
					handler.sendEmptyMessage(-1);
				}


			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(-1);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent=new Intent();
		intent.setClass(MyCollection_Activity.this, WebViewActivity.class);
		intent.putExtra("url", beans.get(position).getHtmlPath());
		intent.putExtra("flag", "5");
		intent.putExtra("Title", "我的收藏");
		startActivity(intent);
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The numeric ID becomes a String for the delete request; returning true consumes the long
		// press so no item click follows.
		final String ResultID= String.valueOf(beans.get(position).getID());
		showMyDialog(ResultID);
		return true;
	}
	
	
	/**
	 * A one-item list dialog: choosing the delete entry starts doDeleteAction on a new thread, and
	 * dismissing the dialog does nothing.
	 */
	private void showMyDialog(final String ID) {
		new AlertDialog.Builder(MyCollection_Activity.this)
		.setTitle("删除选中")
		.setItems(new String[] { "删除" },
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new Thread(){
							public void run() {
								doDeleteAction(ID);
							}
						}.start();
					}
				}
		).show();

	}

	private void doDeleteAction(String ID) {

		// Unlike the list request, the MD5 input here also appends the item ID, so the digest
		// covers both the user and the item.
		String sendmd5=Constants.MD5Prefix+MyApplication.getLoginBean().getLoginID()+ID;
		byte[] data=sendmd5.getBytes();
		String macString=MD5.getMD5(data);
		GetPostOper post= new GetPostOper();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		try {
			params.add(new BasicNameValuePair("LoginID", MyApplication.getLoginBean().getLoginID()));
			params.add(new BasicNameValuePair("ID", ID));
			params.add(new BasicNameValuePair("Mac", macString));
			params.add(new BasicNameValuePair("ClientType",Constants.ClientType));
			String strReturn = post.toPost(Constants.weburl
					+ "AjaxServiceForCalLife.aspx?method=deleteUserFavLawContent",
					params);
			Log.i("MyCollection_Activity", MyApplication.getLoginBean().getLoginID()+","+ID);
			// An empty reply counts as failure (-1), while a reply that is not valid JSON is only
			// logged and sends no message.
			if (!"".equals(strReturn)&&strReturn!=null) {
			Log.i("MyCollection_Activity", strReturn);
			try {
				JSONObject jsonObject=new JSONObject(strReturn);
				String code=jsonObject.getString("Code");
				// Server code "0" gives message 1 (reload plus toast), "-2" gives -2, and any
				// other code gives -1.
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
			}else {
				handler.sendEmptyMessage(-1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Built while the activity is constructed on the main thread, so its callback runs there and
	 * may touch views. The worker threads only send what codes.
	 */
	private Handler handler=new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			// Every code except 99 closes the progress dialog before the case is handled.
			if(msg.what!=99){
				pd.dismiss();
			}
			switch (msg.what) {
			case 0:
				adapter=new lawcaseAdapter();
				mListView.setAdapter(adapter);
				break;
			case -1:
				Toast.makeText(MyCollection_Activity.this, "请求失败,请稍后再试!", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// Reloading the whole list, rather than dropping one row, keeps beans matching the
				// server after a delete.
				initView();
				Toast.makeText(MyCollection_Activity.this, "删除成功", Toast.LENGTH_SHORT).show();
				break;
			case -2:
				Toast.makeText(MyCollection_Activity.this, "删除失败", Toast.LENGTH_SHORT).show();
			
			default:
				break;
			}
			return false;
		}
	});
	
	/**
	 * Reads beans directly on every call, so it must not be created before beans is set. getItem
	 * and getItemId both return the position rather than the bean.
	 */
	public class lawcaseAdapter extends BaseAdapter{

			@Override
			public int getCount() {
				return beans.size();
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View converView, ViewGroup parent) {
				// Inflates a row only when no recycled view is passed in, then always resets the
				// text so a reused row shows its new bean.
				if (converView==null) {
					converView=(LayoutInflater.from(MyCollection_Activity.this).inflate(R.layout.my_collection_list_item, null));
				}
				TextView textView =(TextView) converView.findViewById(R.id.tv_my_collection_item);
				textView.setText(beans.get(position).getLawTitle());
				return converView;
			}
		
	}
}
