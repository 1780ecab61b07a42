/*
 * Loads the product list from the listCalStock endpoint and lets the user buy one. doRunAction
 * fetches the list on a worker thread, and message 3 binds it to the pull-to-refresh list. An
 * item's button runs submit, which posts a buyCal order and, on success, opens BuyCalActivity2
 * with the order number and amount. All network work runs on plain threads that report back
 * through handler, which dismisses the progress dialog before acting on each message. The product
 * list in beans and the created order in bean are written by those threads and read by handler and
 * the item listener.
 */
package com.jalvirel.injuries.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvirel.injuries.Constants;
import com.jalvirel.injuries.MyApplication;
import com.jalvirel.injuries.R;
import com.jalvirel.injuries.adapter.CalProductListAdapter;
import com.jalvirel.injuries.bean.ConsultOrderBean;
import com.jalvirel.injuries.bean.LawerProductBean;
import com.jalvirel.injuries.service.MD5;
import com.jalvirel.injuries.util.DateUtils;
import com.jalvirel.injuries.util.GetPostOper;
import com.jalvirel.injuries.util.NetHelper;
import com.jalvirel.injuries.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyCalActivity extends Activity implements View.OnClickListener,RefreshListView.IOnRefreshListener{
	
	private TextView titleView;
	private static final String TAG = "TelConsultActivity";
	private ImageView leftbtn;
	private RefreshListView mListView;
	private ProgressDialog pd;
	private CalProductListAdapter adapter;
	private String LawId="";
	private RefreshDataAsynTask mRefreshAsynTask;
	private List<LawerProductBean> beans =new ArrayList<LawerProductBean>();
	private CalProductListAdapter.OnItemButtonClickListener onItemButtonClickListener=new CalProductListAdapter.OnItemButtonClickListener(){
		public void onButtonClick(View view, int position) {
			// position indexes beans, the list the current adapter was built with; the size check
			// skips clicks while beans is empty.
			if(beans.size()>0){
				submit(beans.get(position));
			}
		}};
		
	private ConsultOrderBean bean;
	@SuppressLint("HandlerLeak")
	private  Handler handler = new  Handler() {
		@Override
	    public  void handleMessage(Message msg) {
	    	// Dismissing before the switch means any message, whatever its code, ends the progress
	    	// spinner.
	    	if(pd.isShowing())pd.dismiss();
	        switch (msg.what) {
	        case 0:
				//提交成功，需要调支付，传递一些参数给下一个界面
				Intent intent=new Intent(BuyCalActivity.this,BuyCalActivity2.class);
				intent.putExtra("LawId", LawId);
				intent.putExtra("OrderNo", bean.getOrderNo());
				intent.putExtra("Amount", String.valueOf(bean.getAmount()));
				startActivity(intent);
				finish();
			break;
	        case -1://失败
	        	Toast.makeText(BuyCalActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
	        	break;
	        case -101:
	        	Toast.makeText(BuyCalActivity.this, "无网络连接", Toast.LENGTH_SHORT).show();
	        	break;
	        case 3:
	        	//商品列表
	        	adapter=new CalProductListAdapter(BuyCalActivity.this, beans);
	        	mListView.setAdapter(adapter);
	        	
	        	adapter.setOnItemButtonClickListener(onItemButtonClickListener);
	        	
	        	mListView.removeFootView();
	        default:
	            break;
	        }
	    }
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_cal);
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		titleView = (TextView) findViewById(R.id.title_text);
		titleView.setText("购买计算次数");
		leftbtn = (ImageView) findViewById(R.id.title_leftback);
		leftbtn.setVisibility(View.VISIBLE);
		leftbtn.setOnClickListener(this);
		mListView=(RefreshListView) findViewById(R.id.lv_calproduct);
		mListView.setOnRefreshListener(this);
		doRunAction();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_leftback:
			finish();
			break;
		}
	}

	@Override
	public void OnRefresh() {
		mRefreshAsynTask = new RefreshDataAsynTask();
		mRefreshAsynTask.execute();
	}
	
	class RefreshDataAsynTask extends AsyncTask<Void, Void, Void>{
		@Override
		protected Void doInBackground(Void... arg0) {
			try{
				Thread.sleep(0);
			}catch(Exception e){
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// onPostExecute runs on the main thread; the refresh header closes as soon as the
			// reload thread is started, while the rows are replaced later when message 3 arrives.
			doRunAction();
			mListView.onRefreshComplete();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

	private void doRunAction() {
		pd.show();
		new Thread() {
			public void run() {
				// The network check runs off the main thread together with the request; with no
				// network only message -2 is sent.
				if (NetHelper.checkNetWorkStatus(BuyCalActivity.this)) {
					GetCalProductList();
				} else {
					handler.sendEmptyMessage(-2);
				}
			}
		}.start();
	}
	
	public void GetCalProductList() {
		try {
			GetPostOper gpo = new GetPostOper();// 访问类
			List<NameValuePair> params = new ArrayList<NameValuePair>();// 参数
			// Mac 为 MD5Prefix + 方法名 + t 的md5值
			String time = DateUtils.getCurrentTime();
			// t and Mac must come from the same time value, and the method name hashed here must
			// match the method in the URL.
			String s = Constants.MD5Prefix+"listCalStock" + time;
			String macString = MD5.getMD5(s.getBytes());
			params.add(new BasicNameValuePair("Mac",macString));//校验值
			params.add(new BasicNameValuePair("t",time));//当前时间
			params.add(new BasicNameValuePair("ClientType", Constants.ClientType));//数据来源
			String strReturn = gpo.toPost(Constants.weburl
					+ "Product.ashx?method=listCalStock", params);// 返回数据
			if (strReturn != null && !strReturn.trim().equals("")) {
				Log.i(TAG, strReturn);
				try {
					JSONObject mainjsonObj = new JSONObject(strReturn);
					String code = mainjsonObj.getString("Code");
					String jsonDataString = mainjsonObj.getString("JsonData");
					// Only Code "0" counts as success, and its JsonData string is parsed by Gson
					// into the product list. If that parse throws, beans stays the new empty list
					// and message 3 still shows an empty list.
					if (code.equals("0")) {
						//解析数据
						Gson gson = new Gson();
						beans=new ArrayList<LawerProductBean>();
						try {
							beans= gson.fromJson(jsonDataString,
									new TypeToken<List<LawerProductBean>>() {
									}.getType());
						} catch (Exception e) {
							e.printStackTrace();
						}
						handler.sendEmptyMessage(3);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				handler.sendEmptyMessage(-3);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	
	private void submit(final LawerProductBean bean){
		// submit is called from the item listener on the main thread, so the request runs on a new
		// thread; with no network, message -101 shows a toast.
		pd.show();
		new Thread() {
			public void run() {
				if (NetHelper.checkNetWorkStatus(BuyCalActivity.this)) {
					SubmitOrder(bean);
				} else {
					handler.sendEmptyMessage(-101);
				}
			}
		}.start();
	}
	
	private void SubmitOrder(LawerProductBean beanpro) {
		// A missing product, or one whose series is 0, is rejected before any request, with
		// message -1 carrying the text for the toast.
		if(beanpro==null||beanpro.getSeries()==0){
			Message msg = new Message();
			msg.what=-1;
			msg.obj="购买商品不能为空！";
			handler.sendMessage(msg);
			return;
		}
		try{
			GetPostOper gpo = new GetPostOper();// 访问类
			List<NameValuePair> params = new ArrayList<NameValuePair>();// 参数
			// Mac 为 MD5Prefix + 方法名 + t 的md5值
			String time = DateUtils.getCurrentTime();
			String s = Constants.MD5Prefix+"buyCal" + time;
			String macString = MD5.getMD5(s.getBytes());
			params.add(new BasicNameValuePair("Mac",macString));//校验值
			params.add(new BasicNameValuePair("t",time));//当前时间
			params.add(new BasicNameValuePair("LoginID", MyApplication.getLoginBean().getLoginID()));//用户
			params.add(new BasicNameValuePair("Series", String.valueOf(beanpro.getSeries())));//商品系列
			params.add(new BasicNameValuePair("Amount", String.valueOf(beanpro.getProductPrice())));//价格
			params.add(new BasicNameValuePair("ClientType", Constants.ClientType));//数据来源
			String strReturn = gpo.toPost(Constants.weburl
					+ "Order.ashx?method=buyCal", params);// 返回数据
			if (strReturn != null && !strReturn.trim().equals("")) {
				JSONObject mainjsonObj = new JSONObject(strReturn);
				String code = mainjsonObj.getString("Code");
				String jsonDataString = mainjsonObj.getString("JsonData");
				// On Code "0", JsonData becomes the ConsultOrderBean that message 0 reads. Any
				// other code shows the server's Message text, and an empty reply shows a retry
				// hint.
				if (code.equals("0")) {
					Gson gson = new Gson();
					bean = gson.fromJson(jsonDataString,
							new TypeToken<ConsultOrderBean>() {
							}.getType());
					handler.sendEmptyMessage(0);
				} else {
					Message msg = new Message();
					msg.what = -1;
					msg.obj = mainjsonObj.getString("Message");
					handler.sendMessage(msg);
				}
			} else {
				Message msg = new Message();
				msg.what = -1;
				msg.obj = "后台没有返回值，请刷新重试";
				handler.sendMessage(msg);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Message msg = new Message();
			msg.what = -1;
			msg.obj = "出错：" + ex.getMessage();
			handler.sendMessage(msg);
		}
	}
}
