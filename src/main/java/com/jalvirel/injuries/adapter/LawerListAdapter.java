/*
 * Binds a list of LawerBean records to rows of free_consultation_list_item. Inflated rows are
 * reused through a tag-held holder, and each avatar comes from the shared ImageLoader or falls
 * back to a default drawable. Each row has two buttons: one opens TelConsultActivity and the other
 * opens ChatActivity for that row's lawyer. If the logged-in user is a lawyer (getIsLaw "1") whose
 * LawId matches the row, both buttons show a toast instead. A separate path, download(), puts a
 * DownloadedDrawable placeholder on an ImageView; the placeholder weakly references a
 * BitmapDownloaderTask, which fetches through downloadBitmap and sets the bitmap only if the view
 * still holds that same task.
 */
package com.jalvirel.injuries.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvirel.injuries.Constants;
import com.jalvirel.injuries.MyApplication;
import com.jalvirel.injuries.R;
import com.jalvirel.injuries.activity.ChatActivity;
import com.jalvirel.injuries.activity.TelConsultActivity;
import com.jalvirel.injuries.bean.LawerBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

public class LawerListAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Held by reference as passed in, so getCount and getView always read the caller's current
	 * list contents.
	 */
	private List<LawerBean> mData;
	private ImageLoader imageLoader;

	public LawerListAdapter(Context pContext, List<LawerBean> pData) {
		this.mContext = pContext;
		this.mData = pData;
		this.imageLoader = ImageLoader.getInstance();
	}

	public int getCount() {
		return this.mData.size();
	}

	public Object getItem(int pPosition) {
		return this.mData.get(pPosition);
	}

	/**
	 * The position doubles as the id, so ids are not stable if the list is reordered.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ValueHolder holder;
		// A new row is inflated only when there is no recycled view; its looked-up children are
		// cached in the tag so reused rows skip findViewById.
		if (convertView == null) {
			convertView = View.inflate(this.mContext, R.layout.free_consultation_list_item, null);
			holder = new ValueHolder();
			holder.headimg = (ImageView) convertView.findViewById(R.id.img_userheader);
			holder.phoneTextView = (TextView) convertView.findViewById(R.id.tv_phone);
			holder.tvarea = (TextView) convertView.findViewById(R.id.tv_lawer_area_c);
			holder.goodTextView = (TextView) convertView.findViewById(R.id.tv_introduction);
			holder.nameTextView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.btn_pay_consult = (Button) convertView.findViewById(R.id.btn_pay_consult);
			holder.btn_free_consult = (Button) convertView.findViewById(R.id.btn_free_consult);
			convertView.setTag(holder);
		} else {
			holder = (ValueHolder) convertView.getTag();
		}
		// Built before the check: a null path makes the text end in "null", but this URL is used
		// only in the else branch.
		String headurl = Constants.weburl + this.mData.get(position).getImgPath();
		// Setting the default explicitly also replaces whatever avatar a recycled row was still
		// showing.
		if (this.mData.get(position).getImgPath() == null || this.mData.get(position).getImgPath().equals("")) {
			holder.headimg.setImageResource(R.drawable.default_avatar);
		} else {
			this.imageLoader.displayImage(headurl, holder.headimg, MyApplication.options);
		}

		// String concatenation turns a null field into the literal text "null" after the label.
		holder.nameTextView.setText("姓名:" + this.mData.get(position).getLawName());
		holder.goodTextView.setText("擅长:" + this.mData.get(position).getGoodAt());
		holder.phoneTextView.setText(this.mData.get(position).getMobile());
		holder.tvarea.setText("城市:" + this.mData.get(position).getPrv_Name() + " "
				+ this.mData.get(position).getCity_Name());

		// Listeners are set again on every bind so a recycled row's buttons act on the current
		// position, which is captured as a final parameter.
		holder.btn_pay_consult.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Only a lawyer opening their own entry is blocked; non-lawyers and other lawyers
				// go to TelConsultActivity with the row's LawId.
				if (MyApplication.getLoginBean().getIsLaw().equals("1")) {
					if (MyApplication.lawyerBean.getLawId().equals(mData.get(position).getLawId())) {
						Toast.makeText(mContext, "律师本人不能咨询自己", Toast.LENGTH_SHORT).show();
					} else {
						Intent i = new Intent(mContext, TelConsultActivity.class);
						i.putExtra("LawId", mData.get(position).getLawId());
						mContext.startActivity(i);
					}
				} else {
					Intent i = new Intent(mContext, TelConsultActivity.class);
					i.putExtra("LawId", mData.get(position).getLawId());
					mContext.startActivity(i);
				}
			}
		});
		// Same self-consult guard; the chat target is identified by the lawyer's mobile number,
		// along with the name and image path.
		holder.btn_free_consult.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (MyApplication.getLoginBean().getIsLaw().equals("1")) {
					if (MyApplication.lawyerBean.getLawId().equals(mData.get(position).getLawId())) {
						Toast.makeText(mContext, "律师本人不能咨询自己", Toast.LENGTH_SHORT).show();
					} else {
						Intent i = new Intent(mContext, ChatActivity.class);
						i.putExtra("ReplyPersonID", mData.get(position).getMobile());
						i.putExtra("ReplyPersonName", mData.get(position).getLawName());
						i.putExtra("ReplyImgPath", mData.get(position).getImgPath());
						mContext.startActivity(i);
					}
				} else {
					Intent i = new Intent(mContext, ChatActivity.class);
					i.putExtra("ReplyPersonID", mData.get(position).getMobile());
					i.putExtra("ReplyPersonName", mData.get(position).getLawName());
					i.putExtra("ReplyImgPath", mData.get(position).getImgPath());
					mContext.startActivity(i);
				}
			}
		});
		return convertView;
	}

	/**
	 * Blocking GET on the calling thread. A non-200 status logs and returns null, an undecodable
	 * body yields null from BitmapFactory, and any exception aborts the request and also returns
	 * null. The client is closed in every case.
	 */
	static Bitmap downloadBitmap(String url) {
		AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
		HttpGet getRequest = new HttpGet(url);
		try {
			HttpResponse response = client.execute(getRequest);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK) {
				Log.w("ImageDownloader", "Error " + statusCode + " while retrieving bitmap from " + url);
				return null;
			}
			HttpEntity entity = response.getEntity();
			// A response with no entity falls through to the final return null.
			if (entity != null) {
				InputStream inputStream = null;
				try {
					inputStream = entity.getContent();
					return BitmapFactory.decodeStream(inputStream);
				} finally {
					if (inputStream != null)
						inputStream.close();
					entity.consumeContent();
				}
			}
		} catch (Exception e) {
			getRequest.abort();
		} finally {
			if (client != null)
				client.close();
		}
		return null;
	}

	/**
	 * Returns a task only when the view's current drawable is a DownloadedDrawable placeholder. A
	 * null view, any other drawable, or a task already collected from the weak reference gives
	 * null.
	 */
	private static BitmapDownloaderTask getBitmapDownloaderTask(ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if ((drawable instanceof DownloadedDrawable)) {
				DownloadedDrawable downloadedDrawable = (DownloadedDrawable) drawable;
				return downloadedDrawable.getBitmapDownloaderTask();
			}
		}
		return null;
	}

	/**
	 * Returns true when a new download should start. Example: a view loading "a" is asked for "b",
	 * so the "a" task is cancelled and the result is true. Asked for "a" again, the result is
	 * false, which avoids a duplicate fetch.
	 */
	private static boolean cancelPotentialDownload(String url, ImageView imageView) {
		BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);
		if (bitmapDownloaderTask != null) {
			String bitmapUrl = bitmapDownloaderTask.url;
			if ((bitmapUrl == null) || (!bitmapUrl.equals(url))) {
				bitmapDownloaderTask.cancel(true);
			} else {
				return false;
			}
		}
		return true;
	}

	public void download(String url, ImageView imageView) {
		try {
			if (cancelPotentialDownload(url, imageView)) {
				BitmapDownloaderTask task = new BitmapDownloaderTask(imageView);
				task.url = url;
				DownloadedDrawable downloadedDrawable = new DownloadedDrawable(task);
				// The placeholder must be installed before execute so the identity check in
				// onPostExecute ties the result to this request.
				imageView.setImageDrawable(downloadedDrawable);
				// Only params[0] is read by doInBackground; the second element is ignored.
				task.execute(new String[] { url, null });
			}
		} catch (Exception E) {
			imageView.setImageBitmap(null);
		}
	}

	class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {
		/**
		 * Weak, so a pending download does not keep a detached view alive.
		 */
		private final WeakReference<ImageView> imageViewReference;
		private String url;

		public BitmapDownloaderTask(ImageView imageView) {
			this.imageViewReference = new WeakReference<ImageView>(imageView);
		}

		protected Bitmap doInBackground(String[] params) {
			return LawerListAdapter.downloadBitmap(params[0]);
		}

		protected void onPostExecute(Bitmap bitmap) {
			// A cancelled task's result is discarded and never set.
			if (isCancelled()) {
				bitmap = null;
			}
			if (this.imageViewReference != null) {
				ImageView imageView = this.imageViewReference.get();
				BitmapDownloaderTask bitmapDownloaderTask = LawerListAdapter.getBitmapDownloaderTask(imageView);

				// If the view was collected, the lookup returns null and the identity test fails,
				// so no null dereference occurs. If the view was reassigned to another URL, the
				// stale result is dropped.
				if (this == bitmapDownloaderTask)
					imageView.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * Black placeholder shown while loading. It references its task weakly, so the drawable does
	 * not keep the task alive.
	 */
	static class DownloadedDrawable extends ColorDrawable {
		private final WeakReference<LawerListAdapter.BitmapDownloaderTask> bitmapDownloaderTaskReference;

		public DownloadedDrawable(LawerListAdapter.BitmapDownloaderTask bitmapDownloaderTask) {
			super(Color.BLACK);
			this.bitmapDownloaderTaskReference = new WeakReference<LawerListAdapter.BitmapDownloaderTask>(
					bitmapDownloaderTask);
		}

		public LawerListAdapter.BitmapDownloaderTask getBitmapDownloaderTask() {
			return this.bitmapDownloaderTaskReference.get();
		}
	}

	public class ValueHolder {
		private ImageView headimg;
		private TextView nameTextView;
		private TextView goodTextView;
		private TextView phoneTextView;
		private TextView tvarea;
		private Button btn_pay_consult;
		private Button btn_free_consult;

		public ValueHolder() {
		}
	}

}
