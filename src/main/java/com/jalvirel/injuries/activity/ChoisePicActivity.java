/*
 * Lets the user pick images from the device and returns the choice to the caller. A background
 * thread queries MediaStore for JPEG and PNG rows, groups them by parent folder, counts each
 * folder's image files and remembers the folder with the most. When the scan ends it posts a
 * message to mHandler, which fills the grid with that folder and builds the folder popup. Picking
 * a folder in the popup calls selected() to rebind the grid. The confirm button joins the static
 * PicAdapter.mSelectedImage list into one comma-separated result, and onDestroy clears that list.
 */
package com.jalvirel.injuries.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvirel.injuries.R;
import com.jalvirel.injuries.adapter.PicAdapter;
import com.jalvirel.injuries.util.ImageFloder;
import com.jalvirel.injuries.util.ListImageDirPopupWindow;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * 图库
 */
public class ChoisePicActivity extends Activity implements ListImageDirPopupWindow.OnImageDirSelected {
	//布局控件
	/**
	 * 底部区域、选择文件夹区域、返回按钮、完成按钮
	 */
	private RelativeLayout mBottomLy,mLayout;
	private Button btnLeft,btnSelect;
	/**
	 * 相片显示区域、文件夹目录、相片个数
	 */
	private GridView mGridView;
	private TextView mImageCount,mChooseDir;
	
	/**
	 * Sum of the file counts of every folder added during the scan; a folder whose listing is null
	 * adds nothing.
	 */
	private int totalCount = 0;		//相片总数
	
	/**
	 * Largest per-folder count seen so far; it starts at 0, so a folder needs at least one
	 * matching file to be chosen.
	 */
	private int mPicsSize;
	/**
	 * Folder shown in the grid: set by the scan to the fullest folder and replaced by selected();
	 * it stays null if no folder had a matching file.
	 */
	private File mImgDir;
	private List<String> mImgs;//相片名
	private PicAdapter mAdapter;//用于连接GridView与相片
	/**
	 * 临时的辅助类，用于防止同一个文件夹的多次扫描
	 */
	private HashSet<String> mDirPaths = new HashSet<String>();//hash表
	/**
	 * 扫描拿到所有的图片文件夹
	 */
	private List<ImageFloder> mImageFloders = new ArrayList<ImageFloder>();
	private ListImageDirPopupWindow mListImageDirPopupWindow;//弹出的popupwindow
	private int mScreenHeight;//屏幕的高度
	
	/**
	 * Upper limit checked by the confirm button; it defaults to 1 and is replaced by the "num"
	 * extra.
	 */
	private int iSelectPhotos = 1; //需要选择照片的个数
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pic);
		
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		mScreenHeight = outMetrics.heightPixels;
		
		// For example, "num" = "3" lets up to three images pass the check, while a missing or
		// empty extra keeps the limit at 1.
		String num=this.getIntent().getStringExtra("num");
		if(num!=null&&!num.equals(""))
			iSelectPhotos=Integer.parseInt(num);
		init();
		getImages();
	}

	/**
	 * 利用ContentProvider在子线程中扫描手机中的图片<br/>
	 * 完成图片的扫描，最终获得图片最多的那个文件夹
	 */
	private void getImages() {
		// Without mounted storage the scan never starts and no message is posted, so the grid
		// stays empty and the popup is never built.
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
			return;
		}else {
			try {
				// The thread writes mImageFloders, totalCount, mPicsSize and mImgDir; the main
				// thread reads them only after the message sent at the end of run().
				new Thread(new Runnable() {
					
					public void run() {
						String firstImage = null;
						
						Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
						ContentResolver mContentResolver = ChoisePicActivity.this.getContentResolver();
						//只查询jpg和png的照片
						Cursor mCursor = mContentResolver.query(mImageUri, null, 
								MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?", 
								new String[]{"image/jpeg","image/png"}, MediaStore.Images.Media.DATE_MODIFIED);
						
						// Rows come sorted by DATE_MODIFIED ascending, so the first row met in
						// each folder becomes that folder's cover path.
						while(mCursor.moveToNext()){
							String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
							//拿到第一张图片的路径
							if(firstImage == null){
								firstImage = path;
							}
							
							File parentFile = new File(path).getParentFile();
							if(parentFile == null){
								continue;
							}
							String dirPath = parentFile.getAbsolutePath();
							// Many rows share one folder, and this set makes each folder listed
							// and counted once.
							if(mDirPaths.contains(dirPath)){
								continue;
							}else{
								mDirPaths.add(dirPath);
								//初始化imageFloder
								ImageFloder imageFolder = new ImageFloder();
								imageFolder.setDir(dirPath);
								imageFolder.setFirstImagePath(path);
								
								int picSize = 0;
								
								// The count comes from listing the folder on disk, not from
								// MediaStore rows, and the suffix match is case-sensitive, so a
								// name ending in ".JPG" is left out.
								String[] list = parentFile.list(new FilenameFilter() {
									public boolean accept(File dir, String filename) {
										if(filename.endsWith(".jpg") || filename.endsWith(".png") || filename.endsWith(".jpeg")){
											return true;
										}
										return false;
									}
								});
								
								// list() returns null when the folder cannot be read; the folder
								// is then skipped and picSize stays 0.
								if(list != null){
									picSize = list.length;
									totalCount += picSize;
									
									imageFolder.setCount(picSize);
									mImageFloders.add(imageFolder);
								}
								
								// The strict comparison keeps the earlier folder on a tie. For
								// example, folders with 5 and 12 files give totalCount 17 and
								// mImgDir set to the 12-file folder.
								if(picSize > mPicsSize){
									mPicsSize = picSize;
									mImgDir = parentFile;
								}
							}
						}
						mCursor.close();
						//扫描完后，将图片的路径的hash表值为null
						mDirPaths = null;
						//通知handler数据已经准备好了
						mHandler.sendEmptyMessage(0);
					}
				}).start();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Created in a field initializer while the activity is built on the main thread, so the
	 * handler's callback runs there.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		// The popup is built even when data2View returns early, because both calls always run.
		public boolean handleMessage(Message msg) {
			data2View();
			initListDirPopupWindw();
			return false;
		}
	});
	
	/**
	 * 初始化各个视图
	 */
	private void init() {
		btnLeft = (Button) findViewById(R.id.btn_pic_leftback);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		});
		mGridView = (GridView) findViewById(R.id.gv_pic);
		mImageCount = (TextView) findViewById(R.id.tv_pic_total_count);
		mChooseDir = (TextView) findViewById(R.id.tv_pic_choose_dir);
		mBottomLy = (RelativeLayout) findViewById(R.id.re_bottom_ly);
		mLayout = (RelativeLayout) findViewById(R.id.re_pic_choose_dir);
		mLayout.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// 扫描完成前没有文件夹列表
				if(mListImageDirPopupWindow == null)
					return;
				// Shows the list below the bottom bar and dims the window to alpha 0.3; the
				// dismiss listener set in initListDirPopupWindw restores it to 1.0.
				mListImageDirPopupWindow.setAnimationStyle(R.style.anim_popup_dir);
				mListImageDirPopupWindow.showAsDropDown(mBottomLy, 0, 0);
				//设置背景变暗
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 0.3f;
				getWindow().setAttributes(lp);
			}
		});
		btnSelect = (Button) findViewById(R.id.btn_pic_choise);
		btnSelect.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// mSelectedImage is a static list on PicAdapter, shared with the adapter that
				// fills it.
				if(PicAdapter.mSelectedImage.isEmpty()){
					Toast.makeText(ChoisePicActivity.this, "请至少选择一张图片", Toast.LENGTH_SHORT).show();
				}else if(PicAdapter.mSelectedImage.size() > iSelectPhotos){
					Toast.makeText(ChoisePicActivity.this, "最多只能选择" + iSelectPhotos + "张图片", Toast.LENGTH_SHORT).show();
				}else{
					String strimg = "";
					// For example, entries "a" and "b" give "a,b"; a single entry gives just that
					// entry.
					for(int i=0;i< PicAdapter.mSelectedImage.size();i++){
						if(i == 0)
							strimg = PicAdapter.mSelectedImage.get(i);
						else
							strimg += "," +  PicAdapter.mSelectedImage.get(i);
					}
					Intent intent = new Intent();
					intent.putExtra("selected", true);
					intent.putExtra("selectedimages", strimg);
					// The caller gets RESULT_OK with "selected" true and the joined string under
					// "selectedimages".
					setResult(RESULT_OK, intent);
					ChoisePicActivity.this.finish();
					return;
				}
			}
		});
	}
	
	/**
	 * 为view绑定数据
	 */
	private void data2View() {
		// A null folder means no scanned folder had a matching file.
		if(mImgDir == null){
			Toast.makeText(this, "未找到图片", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Only .jpg/.png/.jpeg files go to the adapter, as in selected().
		mImgs = Arrays.asList(mImgDir.list(new FilenameFilter() {
			public boolean accept(File dir, String filename) {
				return filename.endsWith(".jpg") || filename.endsWith(".png") || filename.endsWith(".jpeg");
			}
		}));
		mAdapter = new PicAdapter(this, mImgs, mImgDir.getAbsolutePath());
		mGridView.setAdapter(mAdapter);
		// Shows the total over all folders, while selected() shows only the chosen folder's count.
		mImageCount.setText(totalCount + "张");
	}
	
	/**
	 * 初始化展示文件夹的popupwindw
	 */
	@SuppressLint("InflateParams")
	private void initListDirPopupWindw() {
		// Width is MATCH_PARENT, and height is 70% of the screen. On a 1920-pixel-high screen
		// that is 1344.
		mListImageDirPopupWindow = new ListImageDirPopupWindow(LayoutInflater.from(this).inflate(R.layout.popup_list, null),ViewGroup.LayoutParams.MATCH_PARENT, (int) (mScreenHeight*0.7), mImageFloders);
		
		//监听消失
		mListImageDirPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);
			}
		});

		//设置选择文件夹的回调
		mListImageDirPopupWindow.setOnImageDirSelected(this);
	}

	/**
	 * Callback from the popup: it rebinds the grid to the chosen folder and closes the popup.
	 */
	public void selected(ImageFloder floder) {
		mImgDir = new File(floder.getDir());
		mImgs = Arrays.asList(mImgDir.list(new FilenameFilter() {
			public boolean accept(File dir, String filename) {
				if(filename.endsWith(".jpg") || filename.endsWith(".png") || filename.endsWith(".jpeg")){
					return true;
				}
				return false;
			}
		}));
		mAdapter = new PicAdapter(this, mImgs, mImgDir.getAbsolutePath());
		mGridView.setAdapter(mAdapter);
		// Uses the count stored during the scan, not the size of the list just made.
		mImageCount.setText(floder.getCount() + "张");
		mChooseDir.setText(floder.getName());
		mListImageDirPopupWindow.dismiss();
	}
	
	@Override
	protected void onDestroy() {
		// The selection list is static, so it is cleared here so that the next instance starts
		// with nothing selected.
		PicAdapter.mSelectedImage.clear();
		super.onDestroy();
	}
	
}
