/*
 * Lets the user take a photo or pick one, then uploads it as the account's avatar. onClick starts
 * the camera, writing to a file in Constants.FILE_DIR, or starts the picture chooser.
 * onActivityResult turns either result into a local path and passes it to upload. upload encodes
 * the picture as Base64 in an AsyncTask and posts it with the user id and an MD5 signature. A
 * reply with Code "0" puts the returned path into the shared LoginBean and closes the screen.
 */
package com.jalvirel.injuries.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.jalvirel.injuries.Constants;
import com.jalvirel.injuries.MyApplication;
import com.jalvirel.injuries.R;
import com.jalvirel.injuries.service.MD5;
import com.jalvirel.injuries.util.AppUtils;
import com.jalvirel.injuries.util.GetPostOper;
import com.jalvirel.injuries.util.ImageUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Takes or chooses a picture and uploads it as the user's avatar (uploadUserImg). On success the
 * LoginBean gets the new image path.
 */
public class TakePhoto_Activity extends Activity implements View.OnClickListener {
	/**
	 * Request codes that tell the two results apart in onActivityResult.
	 */
	private static final int TAKE_PHOTO = 1;
	private static final int CHOOSE_PHOTO = 2;
	/**
	 * Set just before the camera starts and read back when its result arrives; null if no capture
	 * was started from this instance.
	 */
	private File photoFile;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_photo_operate);
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("上传中...");
		findViewById(R.id.btn_takephoto).setOnClickListener(this);
		findViewById(R.id.btn_choosephoto).setOnClickListener(this);
		findViewById(R.id.btn_photo_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_takephoto:
			try {
				File dir = new File(Constants.FILE_DIR);
				// The folder is created on first use, so the camera has a place to write.
				if (!dir.exists())
					dir.mkdirs();
				// The file name comes from AppUtils.getStringToday() with ".jpg" added.
				photoFile = new File(dir, AppUtils.getStringToday() + ".jpg");
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// With EXTRA_OUTPUT the camera writes the full picture to photoFile. The path is
				// therefore taken from the field, not from the returned intent.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
				startActivityForResult(intent, TAKE_PHOTO);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.btn_choosephoto:
			Intent intent = new Intent(this, ChoisePicActivity.class);
			// Passes "num" as the string "1" to the chooser.
			intent.putExtra("num", "1");
			startActivityForResult(intent, CHOOSE_PHOTO);
			break;
		case R.id.btn_photo_cancel:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, and nothing is uploaded.
		if (resultCode != RESULT_OK)
			return;
		// A camera result with no remembered file is ignored.
		if (requestCode == TAKE_PHOTO && photoFile != null) {
			upload(photoFile.getAbsolutePath());
		} else if (requestCode == CHOOSE_PHOTO && data != null) {
			String images = data.getStringExtra("selectedimages");
			// The chooser returns a comma-separated list, and only the first entry is uploaded.
			// For example, "a.jpg,b.jpg" uploads a.jpg.
			if (images != null && !"".equals(images))
				upload(images.split(",")[0]);
		}
	}

	private void upload(final String path) {
		pd.show();
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... arg0) {
				Bitmap bmp = ImageLoader.getInstance().loadImageSync("file://" + path);
				String imgData = ImageUtils.imgToBase64(bmp);
				// If encoding gives null, ImgData is sent as "".
				if (imgData == null)
					imgData = "";
				String loginId = MyApplication.getLoginBean().getLoginID();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("LoginID", loginId));
				params.add(new BasicNameValuePair("ImgData", imgData));
				// The signature covers only the prefix and the user id, not the image data.
				params.add(new BasicNameValuePair("Mac", MD5.getMD5((Constants.MD5Prefix + loginId).getBytes())));
				params.add(new BasicNameValuePair("ClientType", Constants.ClientType));
				return new GetPostOper().toPost(Constants.weburl
						+ "AjaxServiceForCalLife.aspx?method=uploadUserImg", params);
			}

			@Override
			protected void onPostExecute(String result) {
				if (pd.isShowing())
					pd.dismiss();
				// An empty reply counts as a failed request, and the screen stays open.
				if ("".equals(result)) {
					Toast.makeText(TakePhoto_Activity.this, "请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					JSONObject obj = new JSONObject(result);
					Toast.makeText(TakePhoto_Activity.this, obj.getString("Message"), Toast.LENGTH_SHORT).show();
					if ("0".equals(obj.getString("Code"))) {
						// JsonData holds the new image path. It is stored on the shared LoginBean,
						// so later reads of getImgPath see it.
						MyApplication.getLoginBean().setImgPath(obj.getString("JsonData"));
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}
}
