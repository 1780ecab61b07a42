/*
 * Shows a list of image URIs as rounded thumbnails loaded through Universal Image Loader, and
 * reports taps to a ChooseImageAdapterCallBack. When iIsUpload is 1, a trailing add cell is
 * appended and delete buttons appear. Tapping the add cell opens a take-or-choose dialog, but only
 * while fewer than mNum images exist. Tapping an image calls viewPic, and tapping delete calls
 * clickDelete. The adapter never edits the list itself: the caller updates it and hands it back
 * through setDataChanged. Until setChooseImageAdapterCallBack is called, taps reach no one.
 */
package com.jalvirel.injuries.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalvirel.injuries.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.LinkedList;
import java.util.List;

public class ChoiseImgAdapter extends BaseAdapter{

	/**
	 * The constructor and setDataChanged store the caller's list reference as is, so the initial
	 * empty list is discarded.
	 */
	private List<String> mData = new LinkedList<String>();
	
	private Context mContext;
	
	/**
	 * Passed unchanged as the first argument of every callback.
	 */
	private String mOperType="";

	private LayoutInflater mInflater;

	private DisplayImageOptions options;
	
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	
	private ChooseImageAdapterCallBack mChooseImageAdapterCallBack;
	
	/**
	 * Upper bound on images: the add cell refuses once mData.size() >= mNum.
	 */
	private int  mNum = 0;
	
	/**
	 * A value of 1 adds the add cell and shows delete buttons on images; 0 shows neither.
	 */
	private int  iIsUpload = 0;

	public interface ChooseImageAdapterCallBack {

		public void viewPic(String operType,Integer position);
		
		public void takePic(String operType);

		public void choosePic(String operType);
		
		public void clickDelete (String operType,Integer position);
	}

	public ChoiseImgAdapter(Context context,String operType,List<String> data,int num,int isupload) {

		this.mContext = context;
		this.mOperType=operType;
		this.mData=data;
		this.mNum=num;
		this.iIsUpload=isupload;

		this.mInflater = LayoutInflater.from(context);

		// The photoicon placeholder is used while loading, for empty URIs and on failure. Bitmaps
		// are cached in memory and on disk, EXIF orientation is applied, and corners are rounded
		// with radius 20.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.photoicon)
				.showImageForEmptyUri(R.drawable.photoicon)
				.showImageOnFail(R.drawable.photoicon)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(20))
				.build();
	}

	@Override
	public int getCount() {

		// Example: with 3 paths and iIsUpload 1 this returns 4, and the add cell sits at position
		// 3.
		return iIsUpload==1?mData.size()+1:mData.size();
	}

	@Override
	public Object getItem(int position) {

		// Positions must be below mData.size(), because the add cell has no list entry.
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_choise_img, null);

			holder.mImageView = (ImageView) convertView.findViewById(R.id.img_choiseimg_item);
			holder.mBtnDelete = (Button) convertView.findViewById(R.id.btn_item_imgcancel);

			holder.mBtnDelete.setTag(position);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Visibility is set on every bind because a recycled row keeps whatever state it had
		// before.
		if(iIsUpload==0||(iIsUpload==1&&position==mData.size())){
			holder.mBtnDelete.setVisibility(View.INVISIBLE);
		}else{
			holder.mBtnDelete.setVisibility(View.VISIBLE);
		}

		if(iIsUpload==1 && position==mData.size()){

				String path = "drawable://" + R.drawable.addphoto;
				
				mImageLoader.displayImage(path, holder.mImageView, options);

		}else {

			mImageLoader.displayImage(mData.get(position), holder.mImageView, options);
		}

		// Listeners are rebound on each call so the captured position matches the row now shown in
		// a recycled view.
		holder.mImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(iIsUpload==1 && position==mData.size()){

					// Example: with mNum 3 and 3 images, a tap only shows the limit toast.
					if(mData.size()>=mNum){

						Toast.makeText(mContext,"最多只能上传"+mNum+"张图片", Toast.LENGTH_SHORT).show();

					}else{

						// The dialog is shown first, then its window content is replaced with
						// dialog_pic_choise, which supplies the two buttons.
						final AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
					    alertDialog.show();
					    Window window = alertDialog.getWindow();
					    window.setContentView(R.layout.dialog_pic_choise);
					    Button btn_p=(Button) window.findViewById(R.id.btn_dialog_takephoto);
					    Button btn_n=(Button) window.findViewById(R.id.btn_dialog_choosephoto);

						btn_p.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View view) {

								// Each button closes the dialog before forwarding; with no
								// callback set, a tap only closes it.
								alertDialog.dismiss();

								if(mChooseImageAdapterCallBack!=null){

									mChooseImageAdapterCallBack.takePic(mOperType);

								}
							}
						});

						btn_n.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View view) {

								alertDialog.dismiss();

								if(mChooseImageAdapterCallBack!=null){

									mChooseImageAdapterCallBack.choosePic(mOperType);

								}
							}
						});

					}

				}else{

					if(mChooseImageAdapterCallBack!=null){

						mChooseImageAdapterCallBack.viewPic(mOperType,position);

					}
				}
			}
		});

		// Only forwards the position. Removal happens in the caller, which must pass the new list
		// to setDataChanged.
		holder.mBtnDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(mChooseImageAdapterCallBack!=null){

					mChooseImageAdapterCallBack.clickDelete(mOperType,position);

				}
			}
		});


		return convertView;
	}

	/**
	 * Swaps in the new list and redraws, which also recomputes the add cell's position.
	 */
	public void setDataChanged(List<String> data) {

		this.mData = data;

		notifyDataSetChanged();

	}

	public void setChooseImageAdapterCallBack(ChooseImageAdapterCallBack chooseImageAdapterCallBack) {

		this.mChooseImageAdapterCallBack = chooseImageAdapterCallBack;
	}	
	
  private class ViewHolder {  
    
	  ImageView mImageView;
	  Button    mBtnDelete;

  }
	  
}
