/*
 * Shows a grid of the server's product images and returns the one tapped. onCreate calls getData,
 * whose worker thread posts getProductImgList to Product.ashx. It parses JsonData with Gson into
 * LawerProductImgBean items and fills mData with ImgUrl and ImgName maps. handler, on the main
 * thread, dismisses the dialog and either binds mData to the grid or shows a toast. onItemClick
 * sends the chosen pair back with RESULT_OK under the extra names the caller reads.
 */
package com.jalvirel.injuries.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvirel.injuries.Constants;
import com.jalvirel.injuries.R;
import com.jalvirel.injuries.bean.LawerProductImgBean;
import com.jalvirel.injuries.service.MD5;
import com.jalvirel.injuries.util.ChoiseImgAdapter;
import com.jalvirel.injuries.util.DateUtils;
import com.jalvirel.injuries.util.GetPostOper;
import com.jalvirel.injuries.util.NetHelper;
import com.jalvirel.injuries.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 服务产品图片选择
 *
 */
public class LawyerProductImgActivity extends Activity implements AdapterView.OnItemClickListener{

	private ImageView btnLeft;
	private TextView titleView;
	
	private ChoiseImgAdapter mAdapter;
	/**
	 * Each entry holds ImgUrl (weburl + "mobile/img/" + path) for display and ImgName (the bare
	 * path) to be saved with the product. The worker fills it, and the adapter and onItemClick
	 * read it.
	 */
	private List<Map<String, Object>> mData;
	private GridView mGridView;
	private CustomProgressDialog pd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lawyer_product_img);
		
		pd = CustomProgressDialog.createDialog(this);
		
		titleView = (TextView) findViewById(R.id.title_text);
		titleView.setText("服务产品图片");
		
		btnLeft = (ImageView)findViewById(R.id.title_leftback);
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		mGridView = (GridView) findViewById(R.id.gv_productimg_item);
		mGridView.setOnItemClickListener(this);
		getData();
	}

	private void getData() {
		pd.show();
		// A fresh list on each call. The worker adds to it, and the adapter is built only after
		// message 0, once filling is done.
		mData = new ArrayList<Map<String,Object>>();
		new Thread() {
			public void run() {
				if (NetHelper.checkNetWorkStatus(LawyerProductImgActivity.this))
					GetProductImg();
				else
					handler.sendEmptyMessage(-101);
			}
		}.start();
	}
	
	// 获取律师服务产品图片列表
	public void GetProductImg() {
		try {
			GetPostOper gpo = new GetPostOper();
			List<org.apache.http.NameValuePair> params = new ArrayList<org.apache.http.NameValuePair>();
			String time = DateUtils.getCurrentTime();
			// The Mac covers the fixed method name plus the timestamp sent as t.
			String md5String = Constants.MD5Prefix + "getProductImgList" + time;
			String macString = MD5.getMD5(md5String.getBytes());
			params.add(new BasicNameValuePair("Mac", macString));
			params.add(new BasicNameValuePair("t", time));
			params.add(new BasicNameValuePair("ClientType",Constants.ClientType));

			String strReturn = gpo.toPost(Constants.weburl
					+ "Product.ashx?method=getProductImgList", params);

			if (strReturn != null && !strReturn.trim().equals("")) {
				JSONObject mainjsonObj = new JSONObject(strReturn);
				String code = mainjsonObj.getString("Code");
				// JsonData is read before Code is tested, so a reply without it lands in the catch
				// block and shows the exception text.
				String jsonDataString = mainjsonObj.getString("JsonData");
				if (code.equals("0")) {
					Gson gson = new Gson();
					List<LawerProductImgBean> beans = gson.fromJson(jsonDataString,
							new TypeToken<List<LawerProductImgBean>>() {
							}.getType());
					for (int i = 0; i < beans.size(); i++) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("ImgUrl", Constants.weburl+"mobile/img/"+beans.get(i).getImgNamePath());
						map.put("ImgName", beans.get(i).getImgNamePath());
						mData.add(map);
					}
					// Sent only after every bean has been added to mData.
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
				msg.obj = "出错：后台没有返回值！";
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
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Dismissed for every outcome, before the switch.
			if (pd.isShowing()) {
				pd.dismiss();
			}
			switch (msg.what) {
			case -1:
				Toast.makeText(LawyerProductImgActivity.this,
						msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case 0:
				mAdapter = new ChoiseImgAdapter(LawyerProductImgActivity.this,
						mData);
				mGridView.setAdapter(mAdapter);
				break;

			case -101: // 无网络连接
				Toast.makeText(LawyerProductImgActivity.this, "无网络连接",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		// position indexes mData directly because the adapter was built from this same list.
		intent.putExtra("ImgUrl", mData.get(position).get("ImgUrl").toString());
		intent.putExtra("ImgName", mData.get(position).get("ImgName").toString());
		setResult(RESULT_OK, intent);
		finish();
	}

}
