/*
 * Runs the screen where a user types a consultation question, attaches up to three photos, and
 * posts it all to the server. Each photo slot has its own request code (7, 8 or 9) and hands off
 * to the camera or to the gallery picker; onActivityResult then shows the chosen image and stores
 * it as Base64 in imageData, ImgData1 or ImgData2. The consult button starts doAction on a
 * background thread, which posts the text, those three fields and a MAC. The result is reported
 * back through mHandler, which closes the progress dialog and shows the server message.
 */
package com.jalvirel.injuries.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvirel.injuries.Constants;
import com.jalvirel.injuries.MyApplication;
import com.jalvirel.injuries.R;
import com.jalvirel.injuries.service.MD5;
import com.jalvirel.injuries.util.AppUtils;
import com.jalvirel.injuries.util.BitmapUtils;
import com.jalvirel.injuries.util.GetPostOper;
import com.jalvirel.injuries.util.ImageUtils;
import com.jalvirel.injuries.util.MyActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 伤残在线咨询页
 */
public class Injuries_Consultion_Online_Activity extends Activity implements
		View.OnClickListener {
	public static final int PHOTOHRAPH = 1;
	public static final int PHOTOZOOM = 2;
	/* 请求识别码 */
	public static final int PHOTORESOULT = 3;
	public static final int NONE = 0;
	public static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Back arrow in the title bar; onCreate makes it visible because the layout does not show it
	 * by default.
	 */
	private ImageView btnLeft;  //返回
	private EditText etConsult; //要咨询的内容
	private Button btnConsult;  //咨询按钮
	private ProgressDialog pd;  //进程条
	private Handler mHandler;   //提示信息接受
	/**
	 * Written by doAction on the worker thread and read by mHandler on the UI thread, so it must
	 * be set before the matching sendEmptyMessage call.
	 */
	private String message;     //提示信息

	/*上传图片*/
	private ImageView img_addphoto_sick;
	private ImageView img_addphoto_scoop;
	private ImageView img_addphoto_report;
	private TextView tv_such,tv_such2,tv_such3;
	private DisplayImageOptions options;
	private Bitmap headPhoto;// 本地图片Bitmap
	/**
	 * File name chosen by takePic; onActivityResult rebuilds the camera output path from it, so it
	 * must still hold the value from the last capture.
	 */
	private String imageName;
	private String file_str = Environment.getExternalStorageDirectory().getPath();
	/**
	 * Only uriToBitmap reads this fixed file.
	 */
	private File file_go = new File(file_str+"/my_camera/file.jpg");
	// 需要上传的图片数据(Base64)
	private String imageData=null;
	private String ImgData1=null;
	private String ImgData2=null;
	private List<String>paths=new ArrayList<>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.injuries_online_consultation);
		// Shared display options for all three photo slots: the add-photo drawable stands in while
		// an image loads or if it fails, and images are cached and drawn with 20px rounded
		// corners.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.addphoto).showImageForEmptyUri(R.drawable.addphoto).showImageOnFail(R.drawable.addphoto)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(20)).build();

		etConsult = (EditText) findViewById(R.id.et_injuries_chat_online);
		//输入框提示文字大小设为14dp
		AbsoluteSizeSpan ass = new AbsoluteSizeSpan(14, true);
		SpannableString ss = new SpannableString("请输入咨询问题");
		// Applies the 14dp size to the whole hint text, from 0 to its length.
		ss.setSpan(ass, 0,ss.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		img_addphoto_sick = (ImageView)findViewById(R.id.img_addphoto_sick);
		img_addphoto_scoop=(ImageView)findViewById(R.id.img_addphoto_scoop);
		img_addphoto_report=(ImageView)findViewById(R.id.img_addphoto_report);
		tv_such=(TextView)findViewById(R.id.tv_such);
		tv_such2=(TextView)findViewById(R.id.tv_such2);
		tv_such3=(TextView)findViewById(R.id.tv_such3);
		tv_such.setOnClickListener(this);
		tv_such2.setOnClickListener(this);
		tv_such3.setOnClickListener(this);
		img_addphoto_sick.setOnClickListener(this);
		img_addphoto_scoop.setOnClickListener(this);
		img_addphoto_report.setOnClickListener(this);
		etConsult.setHint(new SpannableString(ss));
		btnConsult = (Button) findViewById(R.id.btn_injuries_consult);
		btnLeft = (ImageView) findViewById(R.id.title_leftback);
		btnConsult.setOnClickListener(this);
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setOnClickListener(this);

		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("处理中...");
		// The callback is built on the UI thread in onCreate, so the Toast and finish calls run
		// there even though doAction sends from a worker. Code 99 keeps the dialog open, and every
		// other code dismisses it. Code 0 (server success) closes the screen; -1 leaves it open so
		// the user can retry.
		mHandler = new Handler(new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				if (msg.what != 99) {
					pd.dismiss();
				}
				switch (msg.what) {
				case 0:
					Toast.makeText(Injuries_Consultion_Online_Activity.this,
							message, Toast.LENGTH_SHORT).show();
					finish();
					break;
				case -1:
					Toast.makeText(Injuries_Consultion_Online_Activity.this,
							message, Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}

				return false;
			}
		});
	}

	/**
	 * Empty input only shows a toast. Otherwise the spinner is shown first and the network work
	 * runs on a new thread, so the UI thread never blocks on the POST.
	 */
	private void myconsult() {
		final String myQuestiont = etConsult.getText().toString();
		if ("".equals(myQuestiont) || myQuestiont == null) {
			Toast.makeText(Injuries_Consultion_Online_Activity.this, "请输入咨询内容",
					Toast.LENGTH_LONG).show();
		} else {

			pd.show();
			new Thread() {
				public void run() {
					doAction(myQuestiont);
				}
			}.start();
		}

	}

	/**
	 * Runs on the worker thread. LawId comes from the launching intent's extras. The MAC is the
	 * MD5 of a fixed prefix followed by the login ID and the question, encoded with the platform's
	 * default charset. The server must build the same string for the check to pass.
	 */
	private void doAction(String question) {
		Intent intent = getIntent();
		String LawId = intent.getStringExtra("LawId");
		String s = "MAC_SALT_PLACEHOLDER" + MyApplication.getLoginBean().getLoginID()
				+ question;
		byte[] b = s.getBytes();
		String macString = MD5.getMD5(b);
		try {
			GetPostOper oper = new GetPostOper();
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("Question", question));
			pairs.add(new BasicNameValuePair("LawId", LawId));
			pairs.add(new BasicNameValuePair("ImgData", imageData));
			pairs.add(new BasicNameValuePair("ImgData1", ImgData1));
			pairs.add(new BasicNameValuePair("ImgData2", ImgData2));
			pairs.add(new BasicNameValuePair("LoginID",
					MyApplication.getLoginBean().getLoginID()));
			pairs.add(new BasicNameValuePair("Mac", macString));
			pairs.add(new BasicNameValuePair("ClientType", Constants.ClientType));
			Log.i("Consultation_Online_Activity",imageData+"/n"+ImgData1+"/n"+ImgData2);
			// The reply is expected to be JSON with "Code" and "Message". Code "0" maps to handler
			// message 0, and any other code maps to -1.
			String strReturn = oper.toPost(
					Constants.weburl
							+ "AjaxServiceForCalLife.aspx?method=uploadUserLevelJugdeQuestion",
					pairs);
			Log.i("Consultation_Online_Activity",strReturn);
			try {
				JSONObject jsonObject = new JSONObject(strReturn);
				String code = jsonObject.getString("Code");
				message = jsonObject.getString("Message");
				if ("0".equals(code)) {
					mHandler.sendEmptyMessage(0);
				} else {
					mHandler.sendEmptyMessage(-1);
				}
			} catch (Exception e) {
				e.printStackTrace();
				message = "请求出错，请稍后再试!";
				mHandler.sendEmptyMessage(-1);
			}
		} catch (Exception e) {
			e.printStackTrace();
			message = "请求出错，请稍后再试!";
			mHandler.sendEmptyMessage(-1);
		}
	}

	@Override
	public void onClick(View v) {
		// The three tv_such views open SuchImage_Activity with a sample image URL on the server.
		// Each photo slot passes its request code (7, 8 or 9) to the chooser dialog.
		Intent intent=new Intent();
		switch (v.getId()) {
			case R.id.tv_such:
				intent=new Intent(Injuries_Consultion_Online_Activity.this,SuchImage_Activity.class);
				intent.putExtra("image",Constants.weburl+"img/bl.jpg");
				startActivity(intent);
				break;
			case R.id.tv_such3:
				intent=new Intent(Injuries_Consultion_Online_Activity.this,SuchImage_Activity.class);
				intent.putExtra("image",Constants.weburl+"img/jcbg.png");
				startActivity(intent);
				break;
			case R.id.tv_such2:
				intent=new Intent(Injuries_Consultion_Online_Activity.this,SuchImage_Activity.class);
				intent.putExtra("image",Constants.weburl+"img/cyxj.png");
				startActivity(intent);
				break;
			case R.id.title_leftback:
				finish();
				break;
			case R.id.img_addphoto_sick:
				addNewAlterDialog(7);
				break;
			case R.id.img_addphoto_scoop:
				addNewAlterDialog(8);
				break;
			case R.id.img_addphoto_report:
				addNewAlterDialog(9);
				break;
			case R.id.btn_injuries_consult:
				myconsult();
				break;
		}
	}

	/**
	 * The code is carried through both choices so the result can be matched to the right slot.
	 * Item 0 is the camera and item 1 is the gallery.
	 */
	private  void addNewAlterDialog(final int code) {
		String[] addPhoto = new String[] { "拍照", "从手机相册选择" };
		AlertDialog.Builder ab = new AlertDialog.Builder(this)
				.setTitle("请选择")
				.setItems(addPhoto, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case 0:// 拍照
								takePic(code);
								break;

							case 1:// 从手机相册中选择已存的
								choosePic(code);
								break;
							default:
								break;
						}
					}
				});
		ab.show();
	}
	/**
	 * The output file is created up front, named after AppUtils.getStringToday(), and its URI is
	 * passed as EXTRA_OUTPUT. The camera app writes there, and onActivityResult later reads the
	 * same path from imageName.
	 */
	public void takePic(int code) {
		try {
			File file2 = new File(Constants.FILE_DIR);
			if (!file2.exists()) {
				file2.mkdirs();
			}

			imageName = "/" + AppUtils.getStringToday() + ".jpg";
			Intent it = new Intent("android.media.action.IMAGE_CAPTURE");
			it.addCategory("android.intent.category.DEFAULT");
			// If a file with that name already exists it is deleted rather than recreated. The
			// camera app is then left to create it.
			File uri = new File(Constants.FILE_DIR, imageName);
			if (uri.exists())
				uri.delete();
			else
				uri.createNewFile();
			it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(uri));
			startActivityForResult(it, code);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Because paths was just reset, "num" is always sent as "0".
	 */
	public void choosePic(int code) {
		Intent intent = new Intent(this, MyActivity.class);

		paths=new ArrayList<>();
		intent.putExtra("num", paths.size() + "");
		startActivityForResult(intent, code);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (resultCode == Activity.RESULT_OK) {
				// Built from imageName, so this path only matches a camera capture made by
				// takePic.
				String path = "file://" + Constants.FILE_DIR + "/" + imageName;
				// 在这里获取返回的图片
				if (requestCode == 7) {
					ImageLoader.getInstance().displayImage(path, img_addphoto_sick,
							options);
					// Loads the full bitmap synchronously on the UI thread so it can be encoded
					// immediately; displayImage alone loads asynchronously.
					headPhoto = ImageLoader.getInstance().loadImageSync(path);
					imageData=ImageUtils.imgToBase64(headPhoto);
				}
				else if (requestCode == 8) {
					ImageLoader.getInstance().displayImage(path, img_addphoto_scoop,
							options);
					headPhoto = ImageLoader.getInstance().loadImageSync(path);
					ImgData1=ImageUtils.imgToBase64(headPhoto);
				}else if (requestCode == 9) {
					ImageLoader.getInstance().displayImage(path,img_addphoto_report,options);
					headPhoto = ImageLoader.getInstance().loadImageSync(path);
					 ImgData2= ImageUtils.imgToBase64(headPhoto);
				}
			} else if (resultCode == 22) {
				// 图库 图片选择
				List<String> pathlist=new ArrayList<>();
				pathlist = data.getStringArrayListExtra("listpath");
				if (requestCode == 7) {
					for (int i = 0; i < pathlist.size(); i++) {
						String path = "file://" + pathlist.get(i);
						paths.add(path);
					}
					ImageLoader
							.getInstance()
							.displayImage(paths.get(0),
									img_addphoto_sick, options);
					headPhoto = ImageLoader.getInstance().loadImageSync(
							paths.get(0));

					imageData=ImageUtils.imgToBase64(headPhoto);
				}else if (requestCode == 8) {
					for (int i = 0; i < pathlist.size(); i++) {
						String path = "file://" + pathlist.get(i);
						paths.add(path);
					}
					ImageLoader
							.getInstance()
							.displayImage(paths.get(0),
									img_addphoto_scoop, options);
					headPhoto = ImageLoader.getInstance().loadImageSync(
							paths.get(0));

					ImgData1 = ImageUtils.imgToBase64(headPhoto);
				}else if (requestCode == 9) {
					for (int i = 0; i < pathlist.size(); i++) {
						String path = "file://" + pathlist.get(i);
						paths.add(path);
					}
					ImageLoader .getInstance().displayImage(paths.get(0), img_addphoto_report, options);
					headPhoto = ImageLoader.getInstance().loadImageSync(paths.get(0));
					ImgData2 = ImageUtils.imgToBase64(headPhoto);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Scales the height to a 222px width. For example, a 1000x800 image gives 800*222/1000 = 177.
	 * The result is decoded into headPhoto and null is returned, so the caller gets nothing
	 * through the return value.
	 */
	private String uriToBitmap() {
		int width, height;
		BitmapFactory.Options myoptions = new BitmapFactory.Options();
		myoptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file_go.getAbsolutePath(), myoptions);
		// Divides by outWidth, so a file that could not be read (outWidth 0) throws
		// ArithmeticException here.
		height = (myoptions.outHeight * 222) / myoptions.outWidth;
		width = 222;
		myoptions.outWidth = width;
		myoptions.outHeight = height;
		myoptions.inJustDecodeBounds = false;
		myoptions.inSampleSize = myoptions.outWidth / width;
		myoptions.inPurgeable = true;
		myoptions.inInputShareable = true;// 当系统内存不够时候图片自动被回收
		myoptions.inPreferredConfig = Bitmap.Config.ARGB_4444;

		headPhoto = BitmapFactory.decodeFile(file_go.getAbsolutePath(),
				myoptions);

		return null;
	}

	public final int uploadFileSuccess = 0;
	public final int uploadFileFaild = 1;
	public final int zipSuccess = 2;
	public final int zipFaild = 3;
	/**
	 * zipSuccess only logs the file name after the last "/" and the full path. zipFaild closes the
	 * dialog and shows a failure toast. Other codes fall through to the default handling.
	 */
	Handler uploadFileHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case zipSuccess:
					try {
						String filePath = (String) msg.obj;
						String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
						Log.i("consultation_online_activity",fileName);
						Log.i("consultation_online_activity",filePath);
					} catch (Exception e) {
						e.printStackTrace();
					}

					break;
				case zipFaild:
					upLoadFaild();
					break;
				default:


			}

			super.handleMessage(msg);
		}
	};

	private void upLoadFaild() {
		pd.dismiss();
		Toast.makeText(this,"上传失败",1000).show();
	}

	/**
	 * First reads only the bounds, then keeps the aspect ratio for the requested width. For
	 * example, 3000x2000 with newWidth 600 gives a height of 600*2000/3000 = 400. It decodes with
	 * a sample size, scales to exactly that size, shrinks the JPEG to about 30KB, and saves it
	 * under today's string plus "_1" with the original extension.
	 */
	private String getThumbUploadPath(String filePath, int newWidth)
			throws Exception {
		// 1、确定要截取的宽高
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
		int height = options.outHeight;
		int width = options.outWidth;
		int readWidth = newWidth;
		int readHeight = readWidth * height / width;

		// 2、获取压缩的长宽
		options.inSampleSize = calculateInSampleSize(options, readWidth,
				readHeight);
		options.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(filePath, options);
		Bitmap createScaledBitmap = Bitmap.createScaledBitmap(bitmap,
				readWidth, readHeight, false);
		Bitmap compressed = compressImage(createScaledBitmap);

		/** 3、保存图片 **/
		int i = 0;
		i++;
		// The extension is whatever follows the last dot in the path. A path without a dot yields
		// the whole path.
		String[] split = filePath.split("\\.");
		String fileNameSuffix = split[split.length - 1];
		return BitmapUtils.saveImg(compressed, AppUtils.getStringToday() + "_" + i,fileNameSuffix);
	}

	/**
	 * Returns 1 when the image already fits. Otherwise the ratio is taken on the shorter side,
	 * rounded. For example, 3000x2000 to 600x400 gives round(2000/400) = 5, and 2000x3000 to
	 * 600x900 gives round(2000/600) = 3.
	 */
	private int calculateInSampleSize(BitmapFactory.Options options,
									  int newWidth, int newHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;

		if (height > newHeight || width > newWidth) {
			if (width > height) {
				inSampleSize = Math.round((float) height / (float) newHeight);
			} else {
				inSampleSize = Math.round((float) width / (float) newWidth);
			}
		}
		return inSampleSize;
	}

	/**
	 * The first encode is at quality 80. If that is 31KB or more (the length/1024 integer division
	 * must exceed 30), it re-encodes at 90, then 80, 70 and so on, dropping 10 each time until the
	 * output fits. The final bytes are then decoded back into a Bitmap.
	 */
	private Bitmap compressImage(Bitmap image) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 80, baos);
		int options = 100;

		while (baos.toByteArray().length / 1024 > 30) { // 循环判断如果压缩后图片是否大于30kb,大于继续压缩
			options -= 10;// 每次都减少10
			baos.reset();// 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		return BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
	}

}
