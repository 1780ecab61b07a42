/*
 * Lets a lawyer create or edit one service product, and publish or withdraw it. The launching
 * intent supplies flag and LawId. When flag is "save" the form is filled from the ProductInfo
 * bean; otherwise Series stays empty and the entry is treated as new. Tapping the image opens
 * LawyerProductImgActivity for a result that replaces ImgUrl and ImgName. Submit or a popup action
 * starts a worker thread that posts to Product.ashx and reports back through handler with a
 * message code.
 */
package com.jalvirel.injuries.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvirel.injuries.Constants;
import com.jalvirel.injuries.R;
import com.jalvirel.injuries.bean.LawerProductBean;
import com.jalvirel.injuries.service.MD5;
import com.jalvirel.injuries.util.DateUtils;
import com.jalvirel.injuries.util.GetPostOper;
import com.jalvirel.injuries.util.NetHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LawyerProductEdit_Activity extends Activity implements View.OnClickListener {
	
	/**
	 * Request code passed to startActivityForResult for the image picker and matched again in
	 * onActivityResult.
	 */
	private static final int SEL_PHOTO=1;

	private TextView titleView;
	private EditText et_lawyerproductedit_name,et_lawyerproductedit_fee,
	et_lawyerproductedit_content;
	private ImageView btnLeft,img_product,img_is_consult; 
	private Button btnSubmit;
	/**
	 * flag is both the edit/new switch and the server method name sent by SaveProductInfo. Series
	 * identifies the existing product and is empty for a new one.
	 */
	private String flag, Series,LawId;
	private LawerProductBean bean = new LawerProductBean();
	/**
	 * 1 when the consult option is on and 0 otherwise. It is sent as TypeID and is set to 1 in
	 * edit mode when the bean's TypeID is 1.
	 */
	private int IsConsult=0;
	
	private ImageButton btnRightMenu;
	private PopupWindow mPopWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lawyerproductedit_activity);
		initViews();
	}


	private void initViews() {
		// Created first, because submitData and productOper show it and handler dismisses it.
		pd = new ProgressDialog(this);
		
		titleView = (TextView) findViewById(R.id.title_text);
		titleView.setText("服务产品信息");
		btnLeft = (ImageView) findViewById(R.id.title_leftback);
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setOnClickListener(this);

		btnRightMenu = (ImageButton)findViewById(R.id.title_right_btn3);
		btnRightMenu.setImageResource(R.drawable.btn_project);
		btnRightMenu.setOnClickListener(this);
		btnRightMenu.setVisibility(View.VISIBLE);
		
		et_lawyerproductedit_name = (EditText)findViewById(R.id.et_lawyerproductedit_name);
		et_lawyerproductedit_fee = (EditText)findViewById(R.id.et_lawyerproductedit_fee);
		et_lawyerproductedit_content = (EditText)findViewById(R.id.et_lawyerproductedit_content);
		img_product = (ImageView)findViewById(R.id.img_product);
		img_product.setOnClickListener(this);
		img_is_consult = (ImageView)findViewById(R.id.img_is_consult);
		img_is_consult.setOnClickListener(this);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
		// flag is compared with equals just below, so the launching intent must always supply it.
		flag = getIntent().getStringExtra("flag");
		LawId = getIntent().getStringExtra("LawId");
		if (flag.equals("save"))// 修改
		{
			bean = (LawerProductBean) getIntent().getSerializableExtra("ProductInfo");
			Series = String.valueOf(bean.getSeries());
			// An empty ProductImg keeps the default ImgName and the bundled drawable URL.
			if(!bean.getProductImg().equals("")){
				ImgUrl = Constants.weburl+"mobile/img/"+bean.getProductImg();
				
				ImgName = bean.getProductImg();
			}
			et_lawyerproductedit_name.setText(bean.getProductName());
			et_lawyerproductedit_fee.setText(String.valueOf(bean.getProductPrice()));
			et_lawyerproductedit_content.setText(bean.getProductDetail());
			if(bean.getTypeID()==1)
			{
				img_is_consult.setImageResource(R.drawable.check_open);
				IsConsult = 1;
			}	
		} else {
			Series = "";
		}
		// Shows the stored product image or the default drawable, depending on the branch above.
		ImageLoader.getInstance().displayImage(ImgUrl, img_product);
	}
	/**
	 * Field initializers run at construction, before onCreate, so these defaults are already set
	 * when initViews reads or replaces them. ImgName is the value later sent as ProductImg.
	 */
	private String ImgName="product.jpg";
	private String ImgUrl="drawable://" + R.drawable.product;
	
	/**
	 * Keeps the list last shown in the popup, so the item click can map a position back to its
	 * TAG.
	 */
	private List<Map<String, String>> moperlst = null;
	/**
	 * Builds the three popup entries: SJ publishes, XJ withdraws and FH goes back. OperName is the
	 * label shown and OperAction is left empty.
	 */
	private List<Map<String, String>> GetOperList()
	{
		List<Map<String, String>> maps = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("TAG", "SJ");
		map.put("OperName", "上架");
		map.put("OperAction", "");
		maps.add(map);
		
		 map = new HashMap<String, String>();
		map.put("TAG", "XJ");
		map.put("OperName", "下架");
		map.put("OperAction", "");
		maps.add(map);
		
		 map = new HashMap<String, String>();
		map.put("TAG", "FH");
		map.put("OperName", "返回");
		map.put("OperAction", "");
		maps.add(map);
		
		return maps;
	}
	private void showPopupWindow(View view) {
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.popuplayout, null);
		// Full-screen and focusable, so the popup takes input focus while it is shown.
		mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		ListView lvoper = (ListView) contentView
				.findViewById(R.id.popup_item_list);
		moperlst = GetOperList();
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, moperlst,
				R.layout.popupitem, new String[] { "OperName" },
				new int[] { R.id.popupitem_title });
		lvoper.setAdapter(simpleAdapter);
		lvoper.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The popup is dismissed before acting, so FH, which matches neither branch below,
				// only closes it.
				mPopWindow.dismiss();
				String methodTag = moperlst.get(position).get("TAG");
				if (methodTag.equals("SJ")) {// 上架
					 productOper("pub");
				} else if (methodTag.equals("XJ")) {//下架
					productOper("cancel");
				}
			}
		});
		mPopWindow.setTouchable(true);
		mPopWindow.setTouchInterceptor(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets every touch reach the popup's own views.
				return false;
			}
		});
		mPopWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopWindow.showAsDropDown(view, 0, 0);
	}

	@Override
	public void onClick(View v) {
		// Only the img_product case uses this intent.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.btnSubmit:
			submitData();
			break;
		case R.id.title_leftback:
			finish();
			break;
		case R.id.title_right_btn3:
			showPopupWindow(v);
			break;
		case R.id.img_product:
			intent.setClass(this, LawyerProductImgActivity.class);
			startActivityForResult(intent, SEL_PHOTO);
			break;
		case R.id.img_is_consult:
			// The image and IsConsult always change together, so the TypeID that is sent matches
			// what the user sees.
			if(IsConsult==1)
			{
				img_is_consult.setImageResource(R.drawable.check_close);
				IsConsult=0;
			}else{
				img_is_consult.setImageResource(R.drawable.check_open);
				IsConsult=1;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null result, as when the picker is left with its back button, leaves the current image
		// unchanged.
		if (data == null)
			return;
		switch (requestCode) {
		case SEL_PHOTO:
			if (resultCode == RESULT_OK) {
				ImgUrl = data.getStringExtra("ImgUrl");
				ImgName = data.getStringExtra("ImgName");
				ImageLoader.getInstance().displayImage(ImgUrl, img_product);
			}
			break;
		}
	}

	/**
	 * Returns a query fragment that starts with "&" because SaveProductInfo appends it after the
	 * method, Mac, t and ClientType parameters. The text fields and ImgName go through Uri.encode,
	 * so a name "A B" becomes "A%20B". LawId, Series and IsConsult are appended as they are.
	 */
	private String GetRequestUrl() {
		return "&LawId=" + LawId + "&Series="
				+ Series + "&ProductName=" + Uri.encode(et_lawyerproductedit_name.getText().toString()) + "&ProductDetail=" + Uri.encode(et_lawyerproductedit_content.getText().toString())
				+ "&ProductPrice=" + Uri.encode(et_lawyerproductedit_fee.getText().toString()) + "&TypeID=" + IsConsult
				+ "&ProductImg=" + Uri.encode(ImgName);
	}

	private ProgressDialog pd;
	private void submitData() {
		pd.show();
		// The form is read into a string on the UI thread before the worker starts, so the thread
		// never touches the views.
		final String requesturl = GetRequestUrl();
		new Thread() {
			public void run() {
				// Without a network the request is skipped, and -101 makes handler show the
				// no-network toast.
				if (NetHelper.checkNetWorkStatus(LawyerProductEdit_Activity.this))
					SaveProductInfo(requesturl);
				else
					handler.sendEmptyMessage(-101);
			}
		}.start();
	}

	/**
	 * Runs on the worker thread. Mac is MD5.getMD5 of Constants.MD5Prefix + flag + t, so the
	 * method name and the timestamp both feed it. Every product field travels in the URL and
	 * params stays empty. Code "0" yields message 1 when flag is "save" and 0 otherwise. Any other
	 * Code, an empty reply or an exception yields -1 with text for the toast.
	 */
	public void SaveProductInfo(String request_params) {
		try {
			GetPostOper gpo = new GetPostOper();
			List<org.apache.http.NameValuePair> params = new ArrayList<org.apache.http.NameValuePair>();
			String time = DateUtils.getCurrentTime();
			String md5String = Constants.MD5Prefix + flag + time;
			String macString = MD5.getMD5(md5String.getBytes());
			String tmp_request_params ="&Mac=" + macString + "&t=" + time
			+ "&ClientType=" + Constants.ClientType;
			String strReturn = gpo.toPost(Constants.weburl + "Product.ashx?method="+ flag + tmp_request_params
					+ request_params, params);
			if (strReturn != null && !strReturn.trim().equals("")) {
				JSONObject mainjsonObj = new JSONObject(strReturn);
				if (mainjsonObj.getString("Code").equals("0")) {
					if (flag.equals("save")) {
						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessage(0);
					}
				}
				else {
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




    /**
     *上架、下架操作
     */
    private void productOper(final String oper) {
        // Same pattern as submitData: show the dialog, check the network on a worker thread, then
        // hand off to productOperAction.
        pd.show();
        new Thread() {
            public void run() {
                if (NetHelper.checkNetWorkStatus(LawyerProductEdit_Activity.this))
                    productOperAction(oper);
                else
                    handler.sendEmptyMessage(-101);
            }
        }.start();
    }

    /**
     * Unlike SaveProductInfo, this sends LawId and Series as POST body pairs. It uses oper ("pub"
     * or "cancel") both as the method and inside the Mac. Code "0" maps to 2 for pub and 3 for
     * cancel, and failures map to -1.
     */
    public void productOperAction(String oper) {
        try {
            GetPostOper gpo = new GetPostOper();
            List<org.apache.http.NameValuePair> params = new ArrayList<org.apache.http.NameValuePair>();
            String time = DateUtils.getCurrentTime();
            String md5String = Constants.MD5Prefix + oper + time;
            String macString = MD5.getMD5(md5String.getBytes());
            params.add(new BasicNameValuePair("LawId", LawId));
            // Series is empty for a product opened without flag "save".
            params.add(new BasicNameValuePair("Series", Series));
            params.add(new BasicNameValuePair("Mac", macString));
            params.add(new BasicNameValuePair("t", time));
            params.add(new BasicNameValuePair("ClientType", Constants.ClientType));
            String strReturn = gpo.toPost(Constants.weburl + "Product.ashx?method="+ oper, params);
            if (strReturn != null && !strReturn.trim().equals("")) {
                JSONObject mainjsonObj = new JSONObject(strReturn);
                if (mainjsonObj.getString("Code").equals("0")) {
                    if (oper.equals("pub")) {
                        handler.sendEmptyMessage(2);
                    } else {
                        handler.sendEmptyMessage(3);
                    }
                }
                else {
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



	
	/**
	 * Created at construction on the main thread, so messages from the worker threads are handled
	 * there and may touch views. Every message first dismisses the progress dialog. Codes 0 to 3
	 * also finish the screen, while -1 and -101 keep it open so the user can try again.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}

			switch (msg.what) {
			case -1:
				// msg.obj is either the server's Message field or an error text built by the
				// worker.
				Toast.makeText(LawyerProductEdit_Activity.this, msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			case 0:
				Toast.makeText(LawyerProductEdit_Activity.this, "新增产品信息成功！",
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 1:
				Toast.makeText(LawyerProductEdit_Activity.this, "更新产品信息成功！",
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 2:
				Toast.makeText(LawyerProductEdit_Activity.this, "上架成功！",
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 3:
				Toast.makeText(LawyerProductEdit_Activity.this, "下架成功！",
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			case -101: // 无网络连接
				Toast.makeText(LawyerProductEdit_Activity.this, "无网络连接", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
}
