/*
 * Adapts a sorted list of SortModel cities to a ListView with letter headers for a side index. Row
 * 0 uses its own layout with a location icon, and when its sort letters are "#" it shows the area
 * name under a current-location label. Every later row uses the plain city layout and shows the
 * city name. A header label appears above a row only when that row is the first in the list with
 * its section character, found by scanning in getPositionForSection. updateListView swaps in a new
 * list and triggers a redraw.
 */
package com.jalvirel.injuries.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.jalvirel.injuries.R;
import com.jalvirel.injuries.bean.SortModel;

import java.util.List;

/**
 * @Description 右边栏 城市列表适配器
 */
public class RightBarAdapter extends BaseAdapter implements SectionIndexer {

	private List<SortModel> list = null;
	private Context mContext;

	public RightBarAdapter(Context mContext, List<SortModel> list) {
		this.mContext = mContext;
		this.list = list;
	}

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 * 
	 * @param list
	 */
	public void updateListView(List<SortModel> list) {
		this.list = list;
		// Without this call the ListView would keep drawing from the old size and rows.
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup arg2) {
		FirstItemViewHolder1 viewHolder = null;
		OthersViewHolder othersViewHolder = null;
		final SortModel mContent = list.get(position);
		// The type decides the layout: position 0 gets city_list_item2 and every other position
		// gets city_list_item.
		currentType = getItemViewType(position);// 当前item的类型
		if (currentType == FIRST_TYPE) {// 如果是第一项
			if (view == null) {
				view = LayoutInflater.from(mContext).inflate(
						R.layout.city_list_item2, null);
				viewHolder = new FirstItemViewHolder1();
				viewHolder.tvcityName2 = (TextView) view
						.findViewById(R.id.tv_cityName2);
				viewHolder.tvTag2 = (TextView) view.findViewById(R.id.tv_tag2);
				viewHolder.imageView = (ImageView) view
						.findViewById(R.id.image_loc_update);
				view.setTag(viewHolder);// 绑定ViewHolder
			} else {
				viewHolder = (FirstItemViewHolder1) view.getTag();
			}
			// 根据position获取分类的首字母的Char ascii值
			int section = getSectionForPosition(position);

			// 如果当前位置等于该分类首字母的Char的位置
			// ，则认为是第一次出现
			if (position == getPositionForSection(section)) {
				viewHolder.tvTag2.setVisibility(View.VISIBLE);
				// A "#" first row is labelled as the current location and shows the location icon;
				// a lettered first row shows its letter and hides the icon.
				if (mContent.getSortLetters().equals("#")) {
					viewHolder.tvTag2.setText("当前定位");
					viewHolder.imageView.setVisibility(View.VISIBLE);
				} else {
					viewHolder.tvTag2.setText(mContent.getSortLetters());
					viewHolder.imageView.setVisibility(View.GONE);
				}
			} else {
				viewHolder.tvTag2.setVisibility(View.GONE);
			}
			if (mContent.getSortLetters().equals("#")) {
				viewHolder.tvcityName2.setText(mContent.getAreaname());
			} else {
				viewHolder.tvcityName2.setText(mContent.getCityname());
			}
		} else {// 从第一项以下是城市
			if (view == null) {
				view = LayoutInflater.from(mContext).inflate(
						R.layout.city_list_item, null);
				othersViewHolder = new OthersViewHolder();
				othersViewHolder.tvcityName = (TextView) view
						.findViewById(R.id.tv_cityName);
				othersViewHolder.tvTag = (TextView) view.findViewById(R.id.tv_tag);
				view.setTag(othersViewHolder);// 绑定ViewHolder
			} else {
				othersViewHolder = (OthersViewHolder) view.getTag();
			}
			// 根据position获取分类的首字母的Char ascii值
			int section = getSectionForPosition(position);
			// 如果当前位置等于该分类首字母的Char的位置
			// ，则认为是第一次出现
			if (position == getPositionForSection(section)) {
				othersViewHolder.tvTag.setVisibility(View.VISIBLE);
				othersViewHolder.tvTag.setText(mContent.getSortLetters());
			} else {
				othersViewHolder.tvTag.setVisibility(View.GONE);
			}
			othersViewHolder.tvcityName.setText(mContent.getCityname());
		}
		return view;

	}

	private class FirstItemViewHolder1 {
		TextView tvTag2;
		TextView tvcityName2;
		ImageView imageView;
	}

	private class OthersViewHolder {
		TextView tvTag;
		TextView tvcityName;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	private final int TYPE_COUNT = 2;
	private int FIRST_TYPE = 0;
	private final int OTHERS_TYPE = 1;

	/**
	 * Reporting two types makes the ListView recycle a view only into rows of the same type, so
	 * the getTag casts in getView match the holder that was stored.
	 */
	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	private int currentType;

	@Override
	public int getItemViewType(int position) {
		return (position == 0) ? FIRST_TYPE : OTHERS_TYPE;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the character code of the first sort character as given; for example, "B" gives
		// 66 and "#" gives 35.
		return list.get(position).getSortLetters().charAt(0);
	}

	@Override
	public int getPositionForSection(int section) {
		// A linear scan for the first row whose upper-cased sort string starts with that
		// character. It returns -1 when none matches, which equals no position, so the header
		// stays hidden.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 提取英文的首字母，非英文字母用#代替。
	 * 
	 * @param str
	 * @return
	 */
	private String getAlpha(String str) {
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		// 正则表达式，判断首字母是否是英文字母
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}

}
