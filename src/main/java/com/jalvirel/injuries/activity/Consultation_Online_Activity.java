/*
 * Collects a consultation question and photos, then posts them to the web service. Photos come
 * from the camera (takePic) or from the MyActivity picker (choosePic). onActivityResult records
 * each photo's file URI in paths and its JPEG Base64 text in base64SList. myconsult starts a
 * worker thread that runs doAction. doAction sends the text, the first three encoded images and an
 * MD5 Mac, then reports to mHandler on the main thread, which dismisses the dialog and shows the
 * reply. A second path, zipFile, makes thumbnails of the chosen files, zips them under the SD card
 * and reports to uploadFileHandler.
 */
package com.jalvirel.injuries.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalvirel.injuries.Constants;
import com.jalvirel.injuries.MyApplication;
import com.jalvirel.injuries.R;
import com.jalvirel.injuries.adapter.ChooseImgAdapter;
import com.jalvirel.injuries.service.MD5;
import com.jalvirel.injuries.util.AppUtils;
import com.jalvirel.injuries.util.BitmapUtils;
import com.jalvirel.injuries.util.GetPostOper;
import com.jalvirel.injuries.util.MyActivity;
import com.jalvirel.injuries.util.ZipUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Consultation_Online_Activity extends Activity implements View.OnClickListener,ChooseImgAdapter.ChooseImageAdapterCallBack
{
	
	private EditText etConsult;
	private Button btnConsult;
	private ImageView btnLeft;	
	private ProgressDialog pd;
	/**
	 * Written by the worker thread just before it posts to mHandler and read by the handler for
	 * its toast, so every branch sets it before posting.
	 */
	private String message;
	private GridView gvImgs;
	private ChooseImgAdapter chooseImgAdapter;
	
	
	private Bitmap headPhoto;
	public static final int NONE = 0;
	public static final int PHOTOHRAPH = 1;
	public static final int PHOTOZOOM = 2;
	public static final int PHOTORESOULT = 3;
	public static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Set by takePic and read back in onActivityResult to rebuild the camera file's path. The two
	 * calls must happen in that order.
	 */
	private String imageName ;
	
	/**
	 * Kept in step with paths: each path added also adds one Base64 entry, in the same order. A
	 * failed encode adds null.
	 */
	private List<String> base64SList = new ArrayList<String>();
	private List<String> paths = new ArrayList<String>();
	
	/**
	 * Message codes for uploadFileHandler. Only zipSuccess and zipFaild are acted on there.
	 */
	public final int uploadFileSuccess = 0; 
	public final int uploadFileFaild = 1; 
	public final int zipSuccess = 2; 
	public final int zipFaild = 3; 
	
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_consultation_list_item);
		etConsult = (EditText)findViewById(R.id.et_chat_online);
		// Fixes the hint at 14 dip (the true argument means dip), independent of the EditText's
		// own text size.
		AbsoluteSizeSpan ass =new AbsoluteSizeSpan(14,true);
		SpannableString ss=new SpannableString("请输入咨询问题");
		ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);			
		gvImgs = (GridView)findViewById(R.id.gvImgs);
		chooseImgAdapter = new ChooseImgAdapter(this);
		gvImgs.setAdapter(chooseImgAdapter);		
		chooseImgAdapter.setChooseImageAdapterCallBack(this);
		etConsult.setHint(new SpannableString(ss));
		
		btnConsult = (Button)findViewById(R.id.btn_consult);
		btnLeft = (ImageView)findViewById(R.id.title_leftback);
		btnConsult.setOnClickListener(this);
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setOnClickListener(this);
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);		
		pd.setMessage("处理中...");
		
        // Built on the main thread in onCreate, so handleMessage runs there even when doAction
        // posts from its worker thread.
        mHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) 
			{
				// Every code except 99 closes the progress dialog that myconsult opened.
				if (msg.what!=99) 
				{
					pd.dismiss();
				}
				switch (msg.what) 
				{
					case 0:		//提交成功
						Toast.makeText(Consultation_Online_Activity.this, message, Toast.LENGTH_SHORT).show();		
						finish();
						break;
					case -1:	//提交失败
						Toast.makeText(Consultation_Online_Activity.this, message, Toast.LENGTH_SHORT).show();
						   break;
					default:
						break;
				}
				return false;
			}
		});
		
	}
	/**
	 * 调用网络提交咨询
	 */
	private void myconsult() 
	{
		// Only an exactly empty string is rejected; whitespace-only text is still sent.
		final String myQuestiont = etConsult.getText().toString();
		if ("".equals(myQuestiont)||myQuestiont==null) 
		{
			Toast.makeText(this, "请输入咨询内容", Toast.LENGTH_LONG).show();  
		}else {
			// Shown before the thread starts. Every exit of doAction posts 0 or -1, so the handler
			// always dismisses it.
			pd.show();
			new Thread(){
				public void run() 
				{
					doAction(myQuestiont);  //上传问题和图片base64字符串
				};
			}.start();
			
		}
		
	}
	/**
	 * 上传数据请求
	 * @param question 问题
	 */
	private void doAction(String question) 
	{
		String LawId = getIntent().getStringExtra("LawId");
		//[salt] + [账号] + [question]
		String s = "MAC_SALT_PLACEHOLDER" + MyApplication.getLoginBean().getLoginID() + question;	
		byte[] b = s.getBytes();		
		// The digest covers the login ID and question but not LawId or images.
		String  macString = MD5.getMD5(b);
		// Up to three encoded images are sent as ImgData, ImgData1 and ImgData2. A missing one is sent as the empty string.
		String imageData = base64SList.isEmpty() ? "" : base64SList.get(0);
		
				
		try 
		{
			GetPostOper oper = new GetPostOper();
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("LoginID", MyApplication.getLoginBean().getLoginID()));
			pairs.add(new BasicNameValuePair("LawId", LawId));
			pairs.add(new BasicNameValuePair("Question", question));
			pairs.add(new BasicNameValuePair("ImgData",imageData));
			pairs.add(new BasicNameValuePair("ImgData1", base64SList.size() > 1 ? base64SList.get(1) : ""));
			pairs.add(new BasicNameValuePair("ImgData2", base64SList.size() > 2 ? base64SList.get(2) : ""));
			pairs.add(new BasicNameValuePair("Mac", macString));
			pairs.add(new BasicNameValuePair("ClientType", Constants.ClientType));
			
			Log.i("Consultation_Online_Activity",question+LawId+imageData);
			String returnString = oper.toPost(Constants.weburl
					+ "AjaxServiceForCalLife.aspx?method=uploadUserAskQuestion",
					pairs);
			
			Log.i("Consultation_Online_Activity", returnString);
		
			try 
			{
			    JSONObject jsonObject = new JSONObject(returnString);
			    String code = jsonObject.getString("Code");
			    // message is set before posting so the handler can show it. A failed call or a reply
			    // without "Code" or "Message" posts -1 with an error text.
			    message = jsonObject.getString("Message");
			    // Only a Code of "0" counts as success and closes the screen. Any other code
			    // leaves the user on the form with the server's message.
			    if ("0".equals(code))
				{
			    	mHandler.sendEmptyMessage(0);
				}
				else {
					mHandler.sendEmptyMessage(-1);
				}
			} 
			catch (Exception e)
			{
				e.printStackTrace();
				message = "请求出错，请稍后再试!";
				mHandler.sendEmptyMessage(-1);
			}
					
			
		} catch (Exception e) 
		{
			e.printStackTrace();
			message = "请求出错，请稍后再试!";
			mHandler.sendEmptyMessage(-1);
		}
		
		
	}
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
			case R.id.title_leftback:
				finish();
			break;
			
			case R.id.btn_consult:
				myconsult();
			break;
			
	
			default:
				break;
		}
		
	}

	/**
	 * Creates FILE_DIR if needed and names the output file from AppUtils.getStringToday(). An
	 * existing file of that name is deleted, otherwise an empty one is created. EXTRA_OUTPUT makes
	 * the camera write the full image there instead of returning a thumbnail.
	 */
	@Override
	public void takePic() 
	{

		try
		{
			File file = new File(Constants.FILE_DIR);
			if (!file.exists()) 
			{
				file.mkdirs();
			}
			imageName =  "/"+AppUtils.getStringToday() + ".jpg";
			file = new File(Constants.FILE_DIR, imageName);
			
			if (file.exists()) 
			{
				file.delete();
			}else{
				file.createNewFile();
			}
			Intent cameraintent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			cameraintent.addCategory(Intent.CATEGORY_DEFAULT);
			cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			startActivityForResult(cameraintent, PHOTOHRAPH);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}

	@Override
	public void choosePic() 
	{
		Intent i = new Intent(Consultation_Online_Activity.this,MyActivity.class);			
		// Passes how many photos are already chosen as a string extra "num".
		i.putExtra("num", paths.size()+"");
		startActivityForResult(i, PHOTOZOOM);
		
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{

		if (resultCode == RESULT_OK && requestCode == PHOTOHRAPH) 
		{
			try {
				// Rebuilt from imageName because the camera returns no path when EXTRA_OUTPUT is
				// set.
				String path = ("file://" + Constants.FILE_DIR + "/" + imageName);
				paths.add(path);
				chooseImgAdapter.setDataChanged(paths);
				// loadImageSync decodes on the main thread, before the result is returned.
				headPhoto = ImageLoader.getInstance().loadImageSync(path);
				base64SList.add(imgToBase64(headPhoto));
				
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

		}
		else if (requestCode == PHOTOZOOM && resultCode == 22)
		{
			try {
				List<String> pathlist = new ArrayList<String>();
				pathlist = data	.getStringArrayListExtra("listpath");
				String path;
				for (int i = 0; i < pathlist.size(); i++) 
				{
					path = "file://" + pathlist.get(i);
					paths.add(path);
				}	
				chooseImgAdapter.setDataChanged(paths);
				if (paths.size() > 0) 
				{
					// Encodes only the new entries. For example, with 1 path already held and 2
					// picked, paths grows to 3 and i runs from 1 to 2.
					for (int i = paths.size() - pathlist.size(); i < paths.size(); i++) 
					{
						headPhoto = ImageLoader.getInstance().loadImageSync(paths.get(i));
						base64SList.add(imgToBase64(headPhoto));
					}
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	
	/**
	 * 把图片转为base64String
	 */
	private String imgToBase64(Bitmap bitmap)
	{
		// Compresses at JPEG quality 100 and encodes with Base64.DEFAULT, which breaks the text
		// into lines. Any exception yields null.
		ByteArrayOutputStream out = null;
		try
		{
			out = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);	
			out.flush();  
		    out.close();
			byte[] imgBytes = out.toByteArray();
			return Base64.encodeToString(imgBytes, Base64.DEFAULT);
		} 
		catch (Exception e) 
		{
			return null;
		}finally 
		{
			try 
			{
				out.flush();
				out.close();
			}
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
	}
	private void  upLoadFaild()
	{
		pd.dismiss();
		Toast.makeText(this, "上传失败", 1000).show();
	}
	
	private void zipFile() 
	{
		new Thread(new Runnable() {
			
			@Override
			public void run() 
			{
				try
				{
					List<File> fileList = new ArrayList<File>();
					for (int i = 0; i < paths.size(); i++) 
					{
						if (paths.get(i).startsWith("file://")) 
						{
							String path = paths.get(i).substring(6);
			                    try
			                    {
			                        String temp;
			                        if (path.contains("gif"))
			                        {
			                            temp = path;
			                        }
			                        else
			                        {
			                            temp = getThumbUploadPath(path, 480);
			                        }
			                        File file = new File(temp);
			                        fileList.add(file);
			                    } 
			                    catch (Exception e) 
			                    {
			                    	Log.e("eeee", e.toString());
			                    }
						}
					}	
					File file = new File(AppUtils.getSDPath() + "/Injuries/");
					if (!file.exists()) 
					{
						file.mkdirs();
					}	
					String filePath = AppUtils.getSDPath() + "/Injuries/";
					String zipName = System.currentTimeMillis() + ".zip";
					String filePathName = filePath + zipName;
					File zipFile = new File(filePathName);
					ZipUtils.zipFiles(fileList, zipFile);
					Message message = new Message();
					message.what = zipSuccess;
					message.obj = filePathName;
					uploadFileHandler.sendMessage(message);
				} 
				catch (Exception e) 
				{
					uploadFileHandler.sendEmptyMessage(zipFaild);
					e.printStackTrace();
				}
			}
		}).start();
	}
	/**
	 * 缩放原图
	 * @param oldPath 原图路径
	 * @param bitmapMaxWidth 缩放后的宽度
	 * @return 缩略图路径
	 * @throws Exception
	 */
    private String getThumbUploadPath(String oldPath, int bitmapMaxWidth) throws Exception 
    {
    	
    	BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the image size, so no pixels are loaded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(oldPath, options);
        int height = options.outHeight;                 // 获得图片高度
        int width = options.outWidth;                   // 获得图片宽度
        int bitmapWidth;                                // bitmap宽度
        int bitmapHeight;                               // bitmap高度
        
            bitmapWidth = bitmapMaxWidth;
            // Height keeps the aspect ratio. For example, a 1920×1080 source with a maximum width
            // of 480 gives 480×270.
            bitmapHeight = bitmapMaxWidth * height / width;

        // Sampling at decode time keeps memory low before the exact resize below. In the 1920×1080
        // case, the sample size is 4.
        options.inSampleSize = calculateInSampleSize(options, bitmapMaxWidth,bitmapHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap1 = BitmapFactory.decodeFile(oldPath, options);

        Bitmap compressed = compressImage(Bitmap.createScaledBitmap(bitmap1, bitmapWidth, bitmapHeight, false));
        
        int i = 0;
 		++i;
 		// The extension is the text after the last dot and is passed to saveImg as the type.
 		String [] types = oldPath.split("\\.");
 		String type = types[types.length - 1];
 		return BitmapUtils.saveImg(compressed, AppUtils.getStringToday()+"_"+i,type);
 	 	
    }
    
	/**
	 * Returns 1 when the image already fits. Otherwise it divides the shorter side by its target.
	 * For example, width 1920 > height 1080 gives round(1080 / 270) = 4, so the decode is 480×270.
	 */
	private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) 
	{
        // 源图片的高度和宽度
        final int height = options.outHeight;  
        final int width = options.outWidth;  
        int inSampleSize = 1;  
    	if (height > reqHeight || width > reqWidth) 
    	{  
            // 计算出实际宽高和目标宽高的比率  
	    		 if (width > height) 
	    		 {
					inSampleSize = Math.round((float) height / (float) reqHeight);
				}
				else 
				{
					inSampleSize = Math.round((float) width / (float) reqWidth);
				}
    	}
    	
    	return inSampleSize;
   }
    
	/**
	 * Re-encodes as JPEG until the output is at most 30 KB, lowering quality by 10 on each pass.
	 * It then decodes the smaller bytes back into a Bitmap.
	 */
	private  Bitmap compressImage(Bitmap image) 
	{  
        ByteArrayOutputStream baos = new ByteArrayOutputStream();  
        image.compress(Bitmap.CompressFormat.JPEG, 80, baos);  
        int options = 100;  
        while (baos.toByteArray().length / 1024 > 30)
        {  //循环判断如果压缩后图片是否大于30kb,大于继续压缩  
            options -= 10;//每次都减少10  
            baos.reset();//重置baos即清空baos  
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中  
        }  
        ByteArrayInputStream isBm = new ByteArrayInputStream(  
                baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中  
        return BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片  
    }  
	
	/**
	 * Created when the activity is constructed, so it uses that thread's Looper and runs
	 * upLoadFaild's dialog and toast calls there.
	 */
	Handler uploadFileHandler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
			case zipSuccess:
				try 
				{
					String filePathName = (String)msg.obj;
					// The file name is the text after the last "/" of the zip path and is only
					// logged.
					String fileName = filePathName.substring(filePathName.lastIndexOf("/") + 1);
					 Log.i("consultation_online_activity", fileName);
					 Log.i("consultation_online_activity", filePathName);
				 }
				catch (Exception e)
				{
					e.printStackTrace();
				}
				break;
			case zipFaild:
				upLoadFaild();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	
}
