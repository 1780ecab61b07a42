/*
 * Loads the signed-in lawyer's profile into editable fields and saves the edited fields back to
 * the server. initViews takes LawId from MyApplication.lawyerBean and calls getData, which runs
 * GetLawInfo on a worker thread. submitData reads the fields with GetPostJson on the UI thread and
 * sends them through SaveLawInfo on another worker thread. Both workers report to handler by
 * message code; handler dismisses the progress dialog, then fills the fields or shows a toast. The
 * service-product row opens LawyerProduct_Activity in edit mode for the same LawId.
 */
package com.jalvirel.injuries.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvirel.injuries.Constants;
import com.jalvirel.injuries.MyApplication;
import com.jalvirel.injuries.R;
import com.jalvirel.injuries.bean.LawerBean;
import com.jalvirel.injuries.service.MD5;
import com.jalvirel.injuries.util.DateUtils;
import com.jalvirel.injuries.util.GetPostOper;
import com.jalvirel.injuries.util.NetHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/********************************************************
 **  @Description           : 律师完善信息主页面

 ********************************************************/
public class Lawyer_Set_Activity extends Activity implements
		View.OnClickListener {

	/*业务属性*/
	private String LawId = "";
	/**
	 * Holds the parsed reply of the get call; only its first element is shown.
	 */
	private List<LawerBean> beans = new ArrayList<LawerBean>();
	
	/*控件*/
	private TextView titleView;
	private Button btnSubmit;
	private ImageView btnLeft;
	private EditText et_lawyer_set_address;
	private EditText et_lawyer_set_workaddress;
	private EditText et_lawyer_set_content;
	private EditText et_lawyer_set_motto;
	private EditText et_lawyer_set_goodfield;
	private TextView tv_lawyer_set_checktime;
	private RelativeLayout rl_lawyer_set_service_product;
	
	private ProgressDialog pd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lawyer_set_activity);
		
		initViews();
	}

	private void initViews() {

		rl_lawyer_set_service_product = (RelativeLayout) findViewById(R.id.rl_lawyer_set_service_product);
		rl_lawyer_set_service_product.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.title_text);
		titleView.setText("律师信息管理");
		et_lawyer_set_address = (EditText) findViewById(R.id.et_lawyer_set_address);
		et_lawyer_set_workaddress = (EditText) findViewById(R.id.et_lawyer_set_workaddress);
		et_lawyer_set_content = (EditText) findViewById(R.id.et_lawyer_set_content);
		et_lawyer_set_motto = (EditText) findViewById(R.id.et_lawyer_set_motto);
		et_lawyer_set_goodfield = (EditText) findViewById(R.id.et_lawyer_set_goodfield);
		tv_lawyer_set_checktime = (TextView) findViewById(R.id.tv_lawyer_set_checktime);

		btnLeft = (ImageView) findViewById(R.id.title_leftback);
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setOnClickListener(this);

		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
		
		pd = new ProgressDialog(Lawyer_Set_Activity.this);	
		
		// MyApplication.lawyerBean must be set before this screen opens. Its LawId is used for
		// both loading and saving.
		LawId = MyApplication.lawyerBean.getLawId();
		
		getData();		
	}

	@Override
	public void onClick(View v) {
		// Only the service-product case replaces and uses this intent.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.rl_lawyer_set_service_product:
			intent = new Intent(Lawyer_Set_Activity.this,LawyerProduct_Activity.class);
			intent.putExtra("LawId", LawId);
			// "1" puts the product list in edit mode, with add and tap-to-edit.
			intent.putExtra("OperType", "1");
			startActivity(intent);
			break;
		
		case R.id.title_leftback:
			finish();
			break;
			
		case R.id.btnSubmit:
			submitData();
			break;
		}
	}
	
	private void getData() {

		pd.show();

		new Thread() {

			public void run() {
				if (NetHelper.checkNetWorkStatus(Lawyer_Set_Activity.this)) {
					GetLawInfo();
				} else {
					handler.sendEmptyMessage(-101);
				}
			}

		}.start();
	}	
	
	public void GetLawInfo()
	{
		try {
			GetPostOper gpo = new GetPostOper();

			List<NameValuePair> params = new ArrayList<NameValuePair>();

			String time = DateUtils.getCurrentTime();
			// Mac digests the prefix plus "get" plus the time; the same time string is sent as t.
			String s    = Constants.MD5Prefix + "get" + time;
			String macString = MD5.getMD5(s.getBytes());
			
			params.add(new BasicNameValuePair("LawId", LawId));
			params.add(new BasicNameValuePair("Mac", macString));
			params.add(new BasicNameValuePair("t", time));
			params.add(new BasicNameValuePair("ClientType", Constants.ClientType));

			String strReturn = gpo.toPost(Constants.weburl + "Lawyer.ashx?method=get",params);
			
			if(strReturn == null || strReturn.trim().equals("")){					
				// Code -3 has no case in this handler, so an empty reply only dismisses the
				// dialog, with no toast.
				handler.sendEmptyMessage(-3);
				return;
			} 

			JSONObject mainjsonObj = new JSONObject(strReturn);
			String Code = mainjsonObj.getString("Code");						// 0：服务器成功完成操作
			
			if(Code.equals("0")){
				
				Gson gson = new Gson();
	            
	            String jsonDataString = mainjsonObj.getString("JsonData");
	            
	            beans = new ArrayList<LawerBean>();
	            
	            beans = gson.fromJson(jsonDataString,new TypeToken<List<LawerBean>>(){}.getType());
	            // A success code with an empty array is reported as "no records" through -1 rather
	            // than 0.
	            if(beans.size()>0){
	            	handler.sendEmptyMessage(0);
	            }else{
	            	// 没有查询到记录
	            	Message msg = new Message();
					msg.what = -1;
					msg.obj = "没有查询到记录";
					handler.sendMessage(msg);
	            }	            
			}else{
				
				Message msg = new Message();
				msg.what = -1;
				// For any non-zero code, the server's Message text becomes the toast.
				msg.obj = mainjsonObj.getString("Message");
				handler.sendMessage(msg);
			}	
		} catch (Exception ex) {
			ex.printStackTrace();
			Message msg = new Message();
			msg.what = -1;
			// Any exception, including bad JSON or a missing Code key, is shown as "出错：" followed
			// by the exception message.
			msg.obj = "出错：" + ex.getMessage();
			handler.sendMessage(msg);
		}
	}	
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
    	@Override
    	public void handleMessage(android.os.Message msg) {    		
    		
    		if(pd != null && pd.isShowing()) {
    			pd.dismiss();
    		}
    		
    		// Codes: -1 toasts msg.obj, so it must be non-null; 1 means the save succeeded; 0
    		// fills the fields from beans.get(0); -101 means no network.
    		switch (msg.what) {					
    			case -1:
    				Toast.makeText(Lawyer_Set_Activity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
    				
    				break;
    			case 1:
    				Toast.makeText(Lawyer_Set_Activity.this, "更新律师信息成功！", Toast.LENGTH_SHORT).show();
    				
    				break;	
    			case 0:
    				if(beans.size()>0){
    					
	    				LawerBean bean = beans.get(0);
	    				
	    				// 填充数据
	    				et_lawyer_set_address.setText(bean.getAddress());
	    				et_lawyer_set_workaddress.setText(bean.getFirm());	    				
	    				et_lawyer_set_content.setText(bean.getIntro());
	    				et_lawyer_set_motto.setText(bean.getMotto());	    				
	    				et_lawyer_set_goodfield.setText(bean.getGoodAt());
	    				
	    				// MemSign "V" shows the membership range as begin-end; any other value
	    				// shows 未认证.
	    				if(bean.getMemSign().equals("V")){ 	// 认证
	    					tv_lawyer_set_checktime.setText(bean.getBeginJoinDate() + "-" + bean.getEndJoinDate());
	    					
	    				}else{
	    					
	    					tv_lawyer_set_checktime.setText("未认证");
	    				} 
    				}
    				break;	  				

    			case -101:
    				Toast.makeText(Lawyer_Set_Activity.this, "无网络连接", Toast.LENGTH_SHORT).show();
    				break;
    		}
    	};
    };	
    
	/**
	 * Builds a JSON array of FieldName/FieldValue objects in fixed order, with names sent exactly
	 * as written. For example, an address of Rd 1 with the other fields empty gives
	 * [{"FieldName":"Address","FieldValue":"Rd 1"},{"FieldName":"Firm","FieldValue":""},...].
	 */
	private String GetPostJson(){
		
		String jsondata = "[";
		
		// 字段值经过转义，防止输入中的引号或换行破坏JSON
		jsondata += "{\"FieldName\":\"Address\",\"FieldValue\":" + JSONObject.quote(et_lawyer_set_address.getText().toString()) + "},";		
		jsondata += "{\"FieldName\":\"Firm\",\"FieldValue\":" + JSONObject.quote(et_lawyer_set_workaddress.getText().toString()) + "},";
		jsondata += "{\"FieldName\":\"Intro\",\"FieldValue\":" + JSONObject.quote(et_lawyer_set_content.getText().toString()) + "},";
		jsondata += "{\"FieldName\":\"motto\",\"FieldValue\":" + JSONObject.quote(et_lawyer_set_motto.getText().toString()) + "},";
		jsondata += "{\"FieldName\":\"GoodAt\",\"FieldValue\":" + JSONObject.quote(et_lawyer_set_goodfield.getText().toString()) + "}";
		jsondata += "]";
		
		return jsondata;
	}
	
	private void submitData(){
		
		pd.show();

		// The fields are read here on the UI thread before the worker starts, because Android
		// views must be accessed from the UI thread.
		final String jsondata = GetPostJson();

		new Thread() {

			public void run() {

				if (NetHelper.checkNetWorkStatus(Lawyer_Set_Activity.this)) {
					SaveLawInfo(jsondata);
				} else {

					handler.sendEmptyMessage(-101);
				}
			}

		}.start();
	}
    
	public void SaveLawInfo(String jsondata) 
	{
		try 
		{
			GetPostOper gpo = new GetPostOper();
					
			String time = DateUtils.getCurrentTime();
			// Same signing scheme as GetLawInfo, with the method name "saveFieldList".
			String s    = Constants.MD5Prefix + "saveFieldList" + time;
			String macString = MD5.getMD5(s.getBytes());
					
			// The signature, the time, the client type and LawId travel in the query string
			// appended to the URL, while jsondata is handed separately to toPost2.
			String issign = "&Mac="+ macString + "&t=" + time + "&ClientType=" + Constants.ClientType + "&LawId=" + LawId;
			String strReturn = gpo.toPost2(Constants.weburl + "Lawyer.ashx?method=saveFieldList" + issign, jsondata);

			if (strReturn == null || strReturn.trim().equals("")) {
				Message msg = new Message();
				msg.what = -1;
				// Unlike GetLawInfo, a blank reply here produces a toast.
				msg.obj = "出错：后台没有返回值！";
				handler.sendMessage(msg);
				return;
			}
	
			JSONObject mainjsonObj = new JSONObject(strReturn);
	
			String Code = mainjsonObj.getString("Code"); // 0：没有错误
	
			if (Code.equals("0")) {
				
				// A successful save only shows a toast; the fields are not reloaded.
				handler.sendEmptyMessage(1);
			} else {
	
				Message msg = new Message();
				msg.what = -1;
				msg.obj = mainjsonObj.getString("Message");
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
