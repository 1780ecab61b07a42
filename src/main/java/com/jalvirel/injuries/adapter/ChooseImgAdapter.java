/*
 * Shows image paths as rounded thumbnails followed by one trailing add cell. Tapping the add cell
 * offers take-photo or choose-photo through a list dialog, and forwards the choice to the
 * ChooseImageAdapterCallBack. It refuses with a toast once three images exist, and taps on
 * existing images do nothing. The caller owns the path list and replaces it through
 * setDataChanged. A static helper formats the current time as a compact timestamp.
 */
package com.jalvirel.injuries.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalvirel.injuries.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChooseImgAdapter extends BaseAdapter {

	private Context mContext;

	/**
	 * Replaced by reference in setDataChanged and never modified here.
	 */
	private List<String> paths=new ArrayList<String>();

	private DisplayImageOptions options;

	/**
	 * Holds the holder of the row most recently bound; each getView call overwrites it.
	 */
	ViewHolder mViewHolder;

	private ChooseImageAdapterCallBack chooseImageAdapterCallBack;

	public interface ChooseImageAdapterCallBack {

		public void takePic();

		public void choosePic();
	}

	public ChooseImgAdapter(Context context) {

		this.mContext=context;

		this.options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.photoicon)
                .showImageForEmptyUri(R.drawable.photoicon)
                .showImageOnFail (R.drawable.photoicon)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(20))
                .build();
	}

	@Override
	public int getCount() {

		// There is always one extra cell, so an empty list still yields 1: the add cell at
		// position 0.
		return paths.size()+1;
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A final copy of the position, so the anonymous listener can capture it.
		final int temp=position;
		// A fresh holder is made each time, but it is replaced by the stored one when a recycled
		// view arrives.
		mViewHolder=new ViewHolder();
		if(convertView==null){
			convertView=LayoutInflater.from(mContext).inflate(R.layout.init_image_views, null);
			mViewHolder.imageView=(ImageView) convertView.findViewById(R.id.ivSend);
			convertView.setTag(mViewHolder);
		}else{
			mViewHolder=(ViewHolder)convertView.getTag();
		}
		// The position equal to paths.size() is the add cell.
		if(position==paths.size()){

			String path = "drawable://" + R.drawable.addphoto;
			ImageLoader.getInstance().displayImage(path,mViewHolder.imageView,options);
		}else{
			ImageLoader.getInstance().displayImage(paths.get(position),mViewHolder.imageView,options);
		}

		mViewHolder.imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// paths is read at tap time, so the check follows the list current when the user
				// taps.
				if(temp==paths.size()){

					// Hard cap of three. Example: with 3 paths the add cell is at position 3, and
					// tapping it shows the toast.
					if(paths.size()<3){

						final String[] addPhoto={"拍照","从手机相册选择"};
						new AlertDialog.Builder(mContext).setTitle("请选择").setItems(addPhoto, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {

										// which is the index into addPhoto: 0 forwards to takePic
										// and 1 to choosePic.
										switch (which) {
										case 0:

											if(chooseImageAdapterCallBack!=null){

												chooseImageAdapterCallBack.takePic();

											}

											break;
										case 1:

											if(chooseImageAdapterCallBack!=null){

												chooseImageAdapterCallBack.choosePic();

											}

											break;

										default:
											break;
										}
									}
								}).show();

					}else{

						Toast.makeText(mContext,"图片最多只能3张",Toast.LENGTH_SHORT).show();

					}
				}
			}
		});

		return convertView;
    }

	/**
	 * Returns 14 digits, in the order year, month, day, hour in 24-hour form, minute and second,
	 * using the default time zone and locale.
	 */
	public static String getStringToday() {

		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");

		return formatter.format(currentTime);
	}

	public void setChooseImageAdapterCallBack(ChooseImageAdapterCallBack chooseImageAdapterCallBack) {

		this.chooseImageAdapterCallBack = chooseImageAdapterCallBack;
	}

	/**
	 * Swaps the list reference and redraws, which moves the add cell to the new end.
	 */
	public void setDataChanged(List<String> paths) {

		this.paths = paths;
		notifyDataSetChanged();
	}
	
	class ViewHolder{
		ImageView imageView;
	}
}
