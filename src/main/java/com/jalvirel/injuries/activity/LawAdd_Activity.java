/*
 * Collects a lawyer's join-in application (name, phone, licence number, service city, description
 * and a cropped photo), sends it to the server and then opens payment. The phone comes from the
 * logged-in account. The city comes from shared preferences or from the area picker, whose answer
 * arrives through onActivityResult. Gallery and camera photos both pass through the system crop
 * activity, whose returned bitmap is shown in faceImage and later read back as the upload body.
 * RegisterLaw validates on the UI thread, doPostAction sends the request on a worker thread, and
 * handler brings the result back to close the dialog and either show a toast or move on to
 * OrderPay_Activity.
 */
package com.jalvirel.injuries.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import com.jalvirel.injuries.bean.ConsultOrderBean;
import com.jalvirel.injuries.service.MD5;
import com.jalvirel.injuries.util.GetPostOper;
import com.jalvirel.injuries.util.Tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 律师加盟
 * 
 */
public class LawAdd_Activity extends Activity implements View.OnClickListener {
	private ImageView btnLeft;
	private TextView titleView;
	private ImageView faceImage;
	/**
	 * Dialog entries: position 0 starts the gallery pick and position 1 starts the camera,
	 * matching the which cases in showDialog.
	 */
	private String[] items = new String[] { "选择本地图片", "拍照" };
	/**
	 * One switch in onActivityResult dispatches every result by these request codes, so the values
	 * must stay distinct.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;// 本地相册
	private static final int RESULT_REQUEST_CODE = 2;
	private static final int CHOISE_AREA_BACK = 1;

	private static final int CAMERA_REQUEST_CODE = 3;
	private RelativeLayout re_take_showPhoto;// 图片
	private RelativeLayout re_add_lawerArea;// 服务城市
	private Button btn_law_send;// 加盟
	private EditText et_law_name;
	private TextView et_law_phone;
	private EditText et_law_number;// 执业证号
	private EditText et_law_dis;

	private TextView lawerArea;
	private String lawerAreaID;
	private SharedPreferences sp;
	private ProgressDialog pd;
	private ConsultOrderBean bean;

	/**
	 * Set when the activity object is constructed, so the timestamped name stays fixed for this
	 * instance; the camera writes to this path and the crop step reads the same path back.
	 */
	private File tempFile = new File(Environment.getExternalStorageDirectory(),
			getPhotoFileName());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.law_add_activity);
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("上传中...");
		initView();
	}

	private void initView() {
		// 初始化视图
		re_take_showPhoto = (RelativeLayout) findViewById(R.id.re_take_showPhoto);// 图片
		et_law_name = (EditText) findViewById(R.id.et_law_name);// 姓名
		et_law_phone = (TextView) findViewById(R.id.et_law_phone);// 电话
		et_law_number = (EditText) findViewById(R.id.et_law_number);// 执业证
		et_law_dis = (EditText) findViewById(R.id.et_law_dis);// 描述

		btn_law_send = (Button) findViewById(R.id.btn_law_send);// 加盟
		// 第一步：找到头部的TextView和ImageView
		btnLeft = (ImageView) findViewById(R.id.title_leftback);
		faceImage = (ImageView) findViewById(R.id.face);
		titleView = (TextView) findViewById(R.id.title_text);
		// 第二步：显示需要显示的内容
		btnLeft.setVisibility(View.VISIBLE);
		// 第三步:定义标题的内容
		btnLeft.setOnClickListener(this);
		titleView.setText("律师加盟");
		btn_law_send.setOnClickListener(this);
		re_take_showPhoto.setOnClickListener(this);
		lawerArea = (TextView) findViewById(R.id.tv_lawerArea);// 服务城市
		// Service city values are kept under BindAreaName and BindAreaID; the ID becomes the
		// starting lawerAreaID that RegisterLaw checks.
		sp = getSharedPreferences("", MODE_PRIVATE);
		String lawerAreaName = sp.getString("BindAreaName", "");// 服务城市名称
		lawerAreaID = sp.getString("BindAreaID", "");// 服务城市id
		if (lawerAreaID != null || !"".equals(lawerAreaID)) {
			lawerArea.setText(lawerAreaName);
		}
		re_add_lawerArea = (RelativeLayout) findViewById(R.id.re_add_lawerArea);
		re_add_lawerArea.setOnClickListener(this);
		// The phone field is a TextView prefilled with the login ID, so the user does not type it.
		et_law_phone.setText(MyApplication.getLoginBean().getLoginID());

	}

	// 第七步:用户点击响应事件,在switch中进行分类
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回事件
		case R.id.title_leftback:
			finish();
			break;
		case R.id.re_take_showPhoto:// 图片事件
			showDialog();
			break;
		case R.id.re_add_lawerArea:// 服务城市
			// The area picker answers with result code 1 and areaID/areaName extras, which are
			// handled under CHOISE_AREA_BACK.
			Intent intent = new Intent(this, AreaLoc_Chose_Activity.class);
			startActivityForResult(intent, CHOISE_AREA_BACK);
			break;
		case R.id.btn_law_send:// 律师注册
			RegisterLaw();
			break;
		default:
			break;
		}
	}

	// 选择头像来源（本地图片或拍照）
	private void showDialog() {
		new AlertDialog.Builder(this)
				.setTitle("设置头像")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Intent intentFromGallery = new Intent();
							intentFromGallery.setType("image/*"); // 设置文件类型
							intentFromGallery
									.setAction(Intent.ACTION_GET_CONTENT);
							startActivityForResult(intentFromGallery,
									IMAGE_REQUEST_CODE);
							break;
						case 1:
							if (Tools.hasSdcard()) {
								// The shot is written to tempFile on external storage, so the
								// camera starts only when Tools.hasSdcard() reports storage;
								// otherwise this choice does nothing.
								Intent intentFromCapture = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								intentFromCapture
										.putExtra(
												android.provider.MediaStore.EXTRA_OUTPUT,
												Uri.fromFile(tempFile));
								startActivityForResult(intentFromCapture,
										CAMERA_REQUEST_CODE);
							}
							break;
						}
					}

				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	// 更新UI
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 相机写入tempFile，可能不返回data
		if (data != null || (requestCode == CAMERA_REQUEST_CODE && resultCode == RESULT_OK)) {
			// Only results that carry data, or an OK camera result, reach this switch; a cancelled
			// gallery or crop result is ignored.
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				// Gallery picks are cropped to 60x75 and camera shots to 150x150; both crops come
				// back under RESULT_REQUEST_CODE.
				picCut(data.getData());
				break;
			case CHOISE_AREA_BACK:// 服务城市
				// Only result code 1 from the area picker updates the city, and the new ID
				// replaces lawerAreaID, which is used for both validation and upload.
				if (resultCode == 1) {
					String areaID = data.getStringExtra("areaID");
					String areaName = data.getStringExtra("areaName");
					if (areaID == null && "".equals(areaID)) {
					} else {
						lawerArea.setText(areaName);
						lawerAreaID = areaID;
					}
				}
				break;
			case RESULT_REQUEST_CODE:// 裁剪结果
				if (data != null) {
					getImageToView(data);
				}
				break;
			case CAMERA_REQUEST_CODE:// 相机
				if (Tools.hasSdcard()) {
					startPhotoZoom(Uri.fromFile(tempFile), 150, 150,
							RESULT_REQUEST_CODE);
				} else {
					Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG)
							.show();
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 图片剪切
	private void startPhotoZoom(Uri uri, int width, int hight, int code) {
		// With return-data set to true, the crop activity hands back the cropped bitmap in the
		// "data" extra, which getImageToView reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", hight);
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, code);
	}

	// 图片剪切
	public void picCut(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 60);
		intent.putExtra("outputY", 75);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	// 使用系统当前日期加以调整作为照片的名称
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted IMG is literal and is followed by the date and time to the second, so two
		// photos in the same second share a name.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			// The bitmap is wrapped in a BitmapDrawable so that doPostAction can later cast
			// faceImage's drawable back and extract it.
			Bitmap photo = extras.getParcelable("data");
			Drawable drawable = new BitmapDrawable(photo);
			faceImage.setImageDrawable(drawable);
		}
	}

	// 律师注册
	private void RegisterLaw() {
		// Checks run in order and stop at the first empty field, so at most one toast appears per
		// tap.
		String lawName = et_law_name.getText().toString();
		if (lawName == null || "".equals(lawName)) {
			Toast.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT).show();
			return;
		}

		String lawPhone = et_law_phone.getText().toString();
		if (lawPhone == null || "".equals(lawPhone)) {
			Toast.makeText(this, "电话号码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		String lawNumber = et_law_number.getText().toString();
		if (lawNumber == null || "".equals(lawNumber)) {
			Toast.makeText(this, "执业证号不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		// The city is checked by lawerAreaID rather than the visible text, so a shown name without
		// an ID still fails.
		if (!(lawerAreaID != null && !lawerAreaID.equals(""))) {
			Toast.makeText(this, "服务城市不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		String lawDis = et_law_dis.getText().toString();
		if (lawDis == null || "".equals(lawDis)) {
			Toast.makeText(this, "描述不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		// The spinner stays up until handler receives the worker thread's outcome.
		pd.show();
		new Thread() {
			@Override
			public void run() {
				doPostAction();
			}
		}.start();
	}

	// 提交数据至服务器（上传头像）
	private void doPostAction() {
		String Name = et_law_name.getText().toString();// 姓名
		String Remark = et_law_dis.getText().toString();// 描述
		String LawyerNo = et_law_number.getText().toString();// 执业证号
		String Tel = et_law_phone.getText().toString();// 电话号码

		String CityId = sp.getString("BindAreaID", "");// 服务城市id
		try {
			Name = URLEncoder.encode(Name, "UTF-8");
			Remark = URLEncoder.encode(Remark, "UTF-8");
			LawyerNo = URLEncoder.encode(LawyerNo, "UTF-8");
			// CityId is encoded from lawerAreaID, so a city picked on this screen replaces the
			// preference value read above.
			CityId = URLEncoder.encode(lawerAreaID, "UTF-8");
			Tel = URLEncoder.encode(Tel, "UTF-8");

		} catch (Exception e) {
			e.printStackTrace();
		}
		Bitmap bm = ((BitmapDrawable) faceImage.getDrawable()).getBitmap(); // 获取头像图片

		// 生成MD5
		String Name1 = et_law_name.getText().toString();// 姓名
		String macString = "";
		String st = Constants.MD5Prefix + LawyerNo + Tel + Name1 + CityId;
		byte[] b = st.getBytes(); // 字节数组
		macString = MD5.getMD5(b);
		Log.i("******", macString);

		GetPostOper oper = new GetPostOper();
		try {
			// 拼接url
			String strurl = Constants.weburl
					+ "AjaxServiceForCalLife.aspx?method=uploadLawJoinIn&ClientType="
					+ Constants.ClientType + "&Name=" + Name + "&Remark="
					+ Remark + "&LawyerNo=" + LawyerNo + "&CityId=" + CityId
					+ "&Tel=" + Tel + "&Mac=" + macString;

			// 发送POST请求
			String strReturn = oper.toPost2(strurl, imgToBase64(bm));
			Log.i("LawAdd_Activity", strReturn);
			JSONObject object = new JSONObject(strReturn);

			// 2,解析数据
			String Code = object.getString("Code");// 返回码
			String message = object.getString("Message");// 提示信息
			// Code "0" means success; JsonData is parsed into bean before message 0 is sent, so
			// handler can read the order number and amount.
			if (Code.equals("0")) {
				String JsonData = object.getString("JsonData");// 返回的数据
				Gson gson = new Gson();
				bean = gson.fromJson(JsonData,
						new TypeToken<ConsultOrderBean>() {
						}.getType());
				handler.sendEmptyMessage(0);
			} else {
				Message msg = handler.obtainMessage();
				msg.obj = message;
				msg.what = -1;
				handler.sendMessage(msg);
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Any failure in the request or in parsing, including a malformed reply, leads to a
			// generic error toast through what -1.
			handler.sendMessage(handler.obtainMessage(-1, "请求出错，请稍后再试!"));
		}
	}

	// 图片转换成Base64
	private String imgToBase64(Bitmap bitmap) {
		ByteArrayOutputStream out = null;
		try {
			out = new ByteArrayOutputStream();
			// The image is compressed to JPEG at quality 100 and encoded with Base64.DEFAULT,
			// which inserts line breaks into the output.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();

			byte[] imgBytes = out.toByteArray();
			return Base64.encodeToString(imgBytes, Base64.DEFAULT);
		} catch (Exception e) {
			// A failed conversion returns null, and that null is passed on as the request body.
			return null;
		} finally {
			try {
				out.flush();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Created with the activity on the main thread, so its callbacks run there and may touch the
	 * dialog, toasts and activities.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Every message except what 99 closes the upload dialog before the result is handled.
			if (msg.what != 99) {
				pd.dismiss();
			}
			switch (msg.what) {
			case -1:// 失败
				String msgstr = msg.obj.toString();
				Toast.makeText(LawAdd_Activity.this, msgstr,
						Toast.LENGTH_SHORT).show();
				break;
			case 0:// 成功
				Toast.makeText(LawAdd_Activity.this, "律师申请加盟成功，请付款",
						Toast.LENGTH_SHORT).show();
				// The order number and the amount (as a string) go to the payment screen; finish()
				// keeps Back from returning to the filled form.
				Intent intent = new Intent(LawAdd_Activity.this,
						OrderPay_Activity.class);// 跳转付款页面
				// 将显示的信息传递过去
				intent.putExtra("OrderNo", bean.getOrderNo());
				intent.putExtra("Amount", String.valueOf(bean.getAmount()));
				startActivity(intent);
				finish();
				break;
			}
			return false;
		}
	});

	/****************************************
	 * 点击EditText之外的区域时隐藏虚拟键盘
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// Only ACTION_DOWN is inspected, and every event still goes to super so views receive it
		// as normal.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {

			// 获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
			View v = getCurrentFocus();

			if (isShouldHideInput(v, ev)) {
				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	// 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时没必要
	private boolean isShouldHideInput(View v, MotionEvent event) {
		// The touch point is compared with the focused EditText's window bounds. A tap inside
		// keeps the keyboard open, and if focus is not an EditText nothing is hidden.
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	// 获取InputMethodManager，隐藏软键盘
	private void hideSoftInput(IBinder token) {
		// A null token, such as from a view that is not attached, skips the hide call.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
