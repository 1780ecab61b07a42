/*
 * Shows a level-assessment form with three image grids, an area field and a finish button, either
 * in add mode or for an existing LevelEstimateBean passed in the intent. Each grid has its own
 * string list and ChoiseImgAdapter, tagged with the codes 01, 02 and 03. The adapter callbacks
 * store that code in operType before they launch the camera, the picture chooser or the image
 * viewer. onActivityResult later uses it, through setOneImgs, to route returned images to the
 * matching list. The camera output location is kept in path and imageName between takePic and its
 * result.
 */
package com.jalvirel.injuries.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvirel.injuries.Constants;
import com.jalvirel.injuries.R;
import com.jalvirel.injuries.adapter.ChoiseImgAdapter;
import com.jalvirel.injuries.bean.LevelEstimateBean;
import com.jalvirel.injuries.presenter.BaseDataPresenter;
import com.jalvirel.injuries.util.AppUtils;
import com.jalvirel.injuries.util.MessagePack;
import com.jalvirel.injuries.viewfeatures.BaseView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LevelEstimateDetailsActivity extends Activity implements BaseView,
		View.OnClickListener,ChoiseImgAdapter.ChooseImageAdapterCallBack {
	/**
	 * Request codes for startActivityForResult; onActivityResult tells the camera, picker and
	 * area-chooser results apart by these values.
	 */
	public static final int PHOTOHRAPH = 1;// 拍照
	public static final int TAKEPICKER = 2; // 相册选取
	public static final int GET_AREA=9;
	private BaseDataPresenter mPresenter;
	private ProgressDialog pd;
	private TextView titleView;
	private ImageView leftbtn;
	private TextView rightView;

	private RelativeLayout re_itemQY;
	private TextView tv_area;
	private LevelEstimateBean bean;
	private GridView mGridView1;
	private GridView mGridView2;
	private GridView mGridView3;
	private ChoiseImgAdapter mAdapter1;
	private ChoiseImgAdapter mAdapter2;
	private ChoiseImgAdapter mAdapter3;
    private List<String> imgs1;
	private List<String> imgs2;
	private List<String> imgs3;
	private String type="";//add update
	/**
	 * Grid code from the most recent adapter callback. setOneImgs reads it to choose which list
	 * receives returned images, so it must be set before any camera or picker launch.
	 */
	private String operType="01";//拍照类型
	/**
	 * Limit handed to each adapter and, as a string, to ChoisePicActivity.
	 */
	private int num = 4;// 选择照片数
	/**
	 * Passed to all three adapters. It is set to 1 in add mode or when an existing record has
	 * status code 02, and otherwise stays 0.
	 */
	private int iIsEdit=0;
	/**
	 * Directory and file name of the pending camera capture, joined in onActivityResult to locate
	 * the written photo.
	 */
	private String path = "";
	private String imageName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_level_estimate_detail);

		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		this.mPresenter = new BaseDataPresenter(this);

		this.titleView = (TextView) this.findViewById(R.id.title_text);
		this.titleView.setText("等级评定");

		this.leftbtn = (ImageView) this.findViewById(R.id.title_leftback);
		this.leftbtn.setVisibility(View.VISIBLE);
		this.leftbtn.setOnClickListener(this);

        this.rightView = (TextView) this.findViewById(R.id.title_right_tvsend);
		this.rightView.setText("完成");
		this.rightView.setOnClickListener(this);
        
        this.re_itemQY = (RelativeLayout) findViewById(R.id.re_itemQY);
		re_itemQY.setOnClickListener(this);
		this.tv_area = (TextView) findViewById(R.id.tv_area);
		imgs1=new ArrayList<String>();
		imgs2=new ArrayList<String>();
		imgs3=new ArrayList<String>();
		
		// A "type" extra is required, because a missing one leaves type null and the equals call
		// throws. Any value other than "add" takes the existing-record path, which also requires a
		// serializable "data" extra.
		this.type=this.getIntent().getStringExtra("type");
        if(this.type.equals("add")){
        	iIsEdit=1;
    	}
    	else{
    		bean = (LevelEstimateBean) getIntent().getSerializableExtra("data");
    		if(bean.getStatusCode().equals("02"))
        	{
    			iIsEdit=1;
        	}
        	else if(bean.getStatusCode().equals("05"))
        	{	
        		// Status 05 makes the finish button visible, and that button calls submit.
        		rightView.setVisibility(View.VISIBLE);
        	}
    		 // copied into modifiable lists so images can be added or removed later
    		 String[] arr1= bean.getMedicalRecord().split(",");
             imgs1=new ArrayList<String>(Arrays.asList(arr1));
    		 String[] arr2= bean.getCTOrX().split(",");
             imgs2=new ArrayList<String>(Arrays.asList(arr2));
             String[] arr3= bean.getMedicalReport().split(",");
             imgs3=new ArrayList<String>(Arrays.asList(arr3));
    	}
      
        
        // The code strings given to the adapters are the same ones the callbacks below compare
        // against operType.
        mGridView1 = (GridView) findViewById(R.id.ngv_01);
        mAdapter1 = new ChoiseImgAdapter(this, "01",imgs1, num,iIsEdit);
		mAdapter1.setChooseImageAdapterCallBack(this);
		mGridView1.setAdapter(mAdapter1);
		
		mGridView2= (GridView) findViewById(R.id.ngv_02);
        mAdapter2 = new ChoiseImgAdapter(this, "02",imgs2, num,iIsEdit);
		mAdapter2.setChooseImageAdapterCallBack(this);
		mGridView2.setAdapter(mAdapter2);
		
		mGridView3= (GridView) findViewById(R.id.ngv_03);
        mAdapter3 = new ChoiseImgAdapter(this, "03",imgs3, num,iIsEdit);
		mAdapter3.setChooseImageAdapterCallBack(this);
		mGridView3.setAdapter(mAdapter3);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.re_itemQY: {
			Intent intent = new Intent(this, AreaLoc_Chose_Activity.class);
			startActivityForResult(intent, GET_AREA);
		}
			break;
	
		case R.id.title_leftback: {
			this.finish();
		}
			break;
		case R.id.title_right_tvsend: {
			submit();
		}
			break;
		}
	}
	
	

	@Override
	public void takePic(String opertype) {
		this.operType=opertype;
		try {
			// Builds the target under Constants.FILE_DIR/picture and creates missing directories.
			// The name is today's string from AppUtils plus .jpg and starts with a slash, so path
			// + imageName forms the full path later.
			path=Constants.FILE_DIR+"/picture";
			File file = new File(path);
			if (!file.exists()) {
				file.mkdirs();
			}
			imageName="/" + AppUtils.getStringToday() + ".jpg";
			File filefinal = new File(path,imageName);
			// A file with the same name is deleted, otherwise an empty one is created; either way
			// the camera app is then told to write to that location through EXTRA_OUTPUT.
			if(filefinal.exists()){
				  filefinal. delete();
			}
			else{
				filefinal.createNewFile();
			}
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(filefinal));
			startActivityForResult(intent, PHOTOHRAPH);
		} catch (IOException e) {

		}

	}
	
	@Override
	public void choosePic(String opertype) {
		this.operType=opertype;
		Intent intent = new Intent(this, ChoisePicActivity.class);
		intent.putExtra("num", String.valueOf(num));
		startActivityForResult(intent, TAKEPICKER);
		
	}
	
	
	@Override
	public void viewPic(String opertype,Integer position) {
		this.operType=opertype;
		// Joins the chosen grid's entries with commas, so [x, y, z] gives "x,y,z", and an
		// unrecognised code leaves the string empty. The viewer receives this string together with
		// the tapped position.
		String ALL_IMAGE="";
		if(operType.equals("01")){
			for (String img : imgs1)
			{
				if(ALL_IMAGE.equals("")){
					ALL_IMAGE=img;
				}
				else{
					ALL_IMAGE+=","+img;	
				}		
			}
		}
		else if(operType.equals("02")){
			for (String img : imgs2)
			{
				if(ALL_IMAGE.equals("")){
					ALL_IMAGE=img;
				}
				else{
					ALL_IMAGE+=","+img;	
				}
			}
		}
		else if(operType.equals("03")){
			for (String img : imgs3)
			{
				if(ALL_IMAGE.equals("")){
					ALL_IMAGE=img;
				}
				else{
					ALL_IMAGE+=","+img;	
				}
			}
		}
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("ALL_IMAGE", ALL_IMAGE);
		intent.putExtra("IMAGE_POSITION",position);
		startActivity(intent);	
	}
	
	@Override
	public void clickDelete(String opertype,Integer position) {
		this.operType=opertype;
		String strPath="";
		if (this.operType.equals("01")) {
			 strPath=imgs1.get(position);
			if(!strPath.contains("http://")){
				imgs1.remove(strPath);
				mAdapter1.setDataChanged(imgs1);
			}
		}
		else if (this.operType.equals("02")) 
		{
			 strPath=imgs2.get(position);
			if(!strPath.contains("http://")){
				imgs2.remove(strPath);
				mAdapter2.setDataChanged(imgs2);
			}
		}
		else if (this.operType.equals("03")) 
		{
			 strPath=imgs3.get(position);
			if(!strPath.contains("http://")){
				imgs3.remove(strPath);
				mAdapter3.setDataChanged(imgs3);
			}
		}
	}
	
	private void submit() {
				try {
					boolean check=false;
					 
					 File file =new File("filename");
																	
					 
					if(check)
					{
							mPresenter.addLevelEstimate(null,119);
					}
				} catch (Exception ex) {
					if ((pd != null) && pd.isShowing()) {
						pd.dismiss();
					}
					Toast.makeText(this, "无出错：" + ex.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
	}

	@Override
	public void showProgress() {
		if (pd != null) {
			pd.show();
		}
	}

	@Override
	public void hideProgress() {
		if ((pd != null) && pd.isShowing()) {
			pd.dismiss();
		}
	}

	@Override
	public void onError(int errorCode, String message, int resultCode) {
		Toast.makeText(this, "出错：" + message, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onSuccess(MessagePack msgpack, int resultCode) {
		// 119 is the request code submit passes to addLevelEstimate; a nonzero server code shows
		// the server's message.
		if (resultCode == 119) {
			if (msgpack.getCode() != 0) {
				Toast.makeText(this, "出错：" + msgpack.getMessage(),
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	
	private void setOneImgs(String [] arrimgs)
	{
		if (operType.equals("01")) {
			for (String img : arrimgs) {
				imgs1.add("file://" + img);
			}
			mAdapter1.setDataChanged(imgs1);
		}
		else if (operType.equals("02")) 
		{
			for (String img : arrimgs) {
				imgs2.add("file://" + img);
			}
			mAdapter2.setDataChanged(imgs2);
		}
		else if (operType.equals("03")) 
		{
			for (String img : arrimgs) {
				imgs3.add("file://" + img);
			}
			mAdapter3.setDataChanged(imgs3);
		}
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			if (requestCode == TAKEPICKER && resultCode == Activity.RESULT_OK) {
				// The picker reports success through a "selected" flag and returns its paths as
				// one comma-joined string.
				if (data.getBooleanExtra("selected", false)) {
					String[] arrimgs = data.getStringExtra("selectedimages")
							.split(",");
					setOneImgs(arrimgs);
				}
			}
		}
		// This branch does not read data, because the photo was written to path + imageName, which
		// takePic chose.
		if (requestCode == PHOTOHRAPH && resultCode == Activity.RESULT_OK) {
			String fileName =path + imageName;
			setOneImgs(new String[]{fileName});
		}
		
		if (requestCode == GET_AREA && data != null) {
			// The area chooser signals success with result code 1, not RESULT_OK (-1).
			if (resultCode == 1) {
				String area = data.getStringExtra("areaName");
				if (area != null || !"".equals(area)) {
					tv_area.setText(area);
				}
			}
		}
	}
}
