/*
 * Adapts a list of LawerProductBean to list rows. Each row shows the product image, name, price,
 * type and, where the layout has it, a state name. Row views are reused through a view holder kept
 * in the view's tag. Subclasses can pass another row layout and image id through the protected
 * constructor.
 */
package com.jalvirel.injuries.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvirel.injuries.Constants;
import com.jalvirel.injuries.MyApplication;
import com.jalvirel.injuries.R;
import com.jalvirel.injuries.bean.LawerProductBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 律师服务产品列表（行点击由列表处理）。
 */
public class LawerProductListAdapter extends BaseAdapter {
	private Context mContext;
	private List<LawerProductBean> mData;
	/**
	 * The row layout to inflate, and the id of the ImageView inside that layout.
	 */
	private int layout, imgId;

	public LawerProductListAdapter(Context mContext, List<LawerProductBean> mData) {
		this(mContext, mData, R.layout.lawerproduct_list_item, R.id.img_lawerproductheader);
	}

	/** Product rows in another row layout, whose picture has the id imgId. */
	protected LawerProductListAdapter(Context mContext, List<LawerProductBean> mData, int layout, int imgId) {
		this.mContext = mContext;
		this.mData = mData;
		this.layout = layout;
		this.imgId = imgId;
	}

	@Override
	public int getCount() {
		// A null list shows zero rows.
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ValueHolder holder;
		// A new view is inflated only when none is recycled. Its child lookups are cached in a
		// holder stored as the view's tag, so reused views skip findViewById.
		if (view == null) {
			view = View.inflate(mContext, layout, null);
			holder = new ValueHolder();
			holder.img = (ImageView) view.findViewById(imgId);
			holder.tv_productname = (TextView) view.findViewById(R.id.tv_productname);
			holder.tv_productprice = (TextView) view.findViewById(R.id.tv_productprice);
			holder.tv_typename = (TextView) view.findViewById(R.id.tv_typename);
			holder.tv_statename = (TextView) view.findViewById(R.id.tv_statename);
			view.setTag(holder);
		} else {
			holder = (ValueHolder) view.getTag();
		}
		LawerProductBean bean = mData.get(position);
		// The image address is weburl + "mobile/img/" + the product's image name. The shared
		// options show default_avatar while loading and when loading fails.
		ImageLoader.getInstance().displayImage(Constants.weburl + "mobile/img/" + bean.getProductImg(),
				holder.img, MyApplication.options);
		holder.tv_productname.setText(bean.getProductName());
		// The price is shown with "元" after it, so a price of 30 shows as "30元".
		holder.tv_productprice.setText(bean.getProductPrice() + "元");
		holder.tv_typename.setText(bean.getTypeName());
		// The state field is null when the row layout has no tv_statename, and it is then skipped.
		if (holder.tv_statename != null)
			holder.tv_statename.setText(bean.getStateName());
		return view;
	}

	private class ValueHolder {
		private ImageView img;
		private TextView tv_productname, tv_productprice, tv_typename, tv_statename;
	}
}
