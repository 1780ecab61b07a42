/*
 * Searches injury grading standards by keyword and lists the matches. Suggestions come from hot
 * words read through DBManager. Tapping the search image runs search(), which stores the keyword,
 * signs it with an MD5 MAC, URL-encodes it into filter, shows pd and starts a worker thread. That
 * thread's doSearchAction posts the request and reports back through handler, which on the main
 * thread stores the rows in beans and binds a new searchAdapter. beans is shared by the adapter
 * and the long-press handler, which offers to copy one row's level and detail.
 */
package com.jalvirel.injuries.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvirel.injuries.Constants;
import com.jalvirel.injuries.R;
import com.jalvirel.injuries.bean.HotSearchBean;
import com.jalvirel.injuries.bean.ResultBean;
import com.jalvirel.injuries.db.DBManager;
import com.jalvirel.injuries.service.MD5;
import com.jalvirel.injuries.util.CopyAndPaste;
import com.jalvirel.injuries.util.GetPostOper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/***医学标准查询界面***/
public class Search_Activity extends Activity implements AdapterView.OnItemLongClickListener {

	private ListView listView;
	private searchAdapter adapter;
	private DBManager dbManager;
	private AutoCompleteTextView completeTextView;
	private ImageView imgSearch;
	private List<HotSearchBean> hotData;//热词数据
	private ImageView btnleft;
	private final String TAG = "Search_Activity";
	/**
	 * search() sets this before starting the worker, which reads it when run() begins. If encoding
	 * throws, it keeps the previous search's value, which is "" the first time.
	 */
	private String filter = "";
	/**
	 * Null until handler receives message 0; searchAdapter and onItemLongClick only read it after
	 * that, because the list has no adapter before then.
	 */
	private List<ResultBean> beans;
	private ProgressDialog pd;
	/**
	 * Built during field setup on the main thread, so handleMessage runs there and may touch
	 * views. Every message first dismisses pd, which search() showed. The codes posted here are -1
	 * for a failed request, -3 for an empty result and 0 with the results in obj, which become beans.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			
			pd.dismiss();
			switch (msg.what) {
			case -1:
				Toast.makeText(Search_Activity.this, "查询失败", Toast.LENGTH_SHORT).show();
				break;
			case 0:
				beans = (List<ResultBean>) msg.obj;
				adapter = new searchAdapter();
				listView.setAdapter(adapter);
				break;
			case -2:
				Toast.makeText(Search_Activity.this, message, Toast.LENGTH_SHORT).show();
				break;
			case -3:
				Toast.makeText(Search_Activity.this, "没有查询到相关内容", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(Search_Activity.this, "收藏成功", Toast.LENGTH_SHORT).show();
				break;
			}
			// Returning false lets Handler.handleMessage run as well, which does nothing by
			// default.
			return false;
		}
	});
	private String message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_activity);
		initView();

	}

	private void initView() {
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		imgSearch = (ImageView) findViewById(R.id.tv_search);
		listView = (ListView) findViewById(R.id.lv_grade_list);
		listView.setOnItemLongClickListener(this);
		btnleft = (ImageView) findViewById(R.id.title_leftback);
		btnleft.setVisibility(View.VISIBLE);
		imgSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				search();

			}

		});

		btnleft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		completeTextView = (AutoCompleteTextView) findViewById(R.id.autoCTV_Search);
		dbManager = new DBManager(this);
		hotData = new ArrayList<HotSearchBean>();
		hotData = dbManager.queryhot();

		// One suggestion per hot-search row, in the order queryhot returns them; an empty result
		// gives an empty dropdown.
		String[] array = new String[hotData.size()];
		for (int i = 0; i < hotData.size(); i++) {
			
			array[i] = hotData.get(i).getValue();
			
		}

		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, array);

		completeTextView.setAdapter(arrayAdapter);
		// The height is in pixels, so the dropdown stays the same size whatever the number of hot
		// words.
		completeTextView.setDropDownHeight(150);
		// One typed character is enough to start filtering suggestions.
		completeTextView.setThreshold(1);
		completeTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				AutoCompleteTextView view = (AutoCompleteTextView)v;
				if(hasFocus) {
					// Opens the suggestion list as soon as the field gains focus, before anything
					// is typed.
					view.showDropDown();
				}
				
			}
		});

	}

	private void search() {
		String str = completeTextView.getText().toString().trim();
		if ("".equals(str) || str == null) {
			
			Toast.makeText(this, "请输入关键词", Toast.LENGTH_SHORT).show();
			return;
			
		} else {
			
			// The keyword is recorded before the request, so it is kept even when the search
			// fails.
			dbManager.insert(str);
			//待签名数据
			String strMd5 = Constants.MD5Prefix + str;
			byte[] bytes = strMd5.getBytes(); 
			final String MAC = MD5.getMD5(bytes);
			//传递值编码
			try {
				// The bytes are re-read as UTF-8 and then percent-encoded, so "骨折" becomes
				// "%E9%AA%A8%E6%8A%98" and a space becomes "+".
				filter = URLEncoder.encode(new String(str.getBytes(),"UTF-8"),"UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			pd.setMessage("处理中...");
			// Each path through doSearchAction posts exactly one message, and handler dismisses pd
			// on every message, so the spinner closes once the reply is handled.
			pd.show();
			new Thread(){

				@Override
				public void run() {
					doSearchAction(filter,MAC);
				}
				
			}.start();
		}

	}
	
	/**
	 * Runs on the worker thread. It fills a list of its own and posts it to handler, which makes it
	 * beans on the main thread. A server Code of "0" means success; any other code, an empty reply
	 * or a failure posts -1.
	 */
	private void doSearchAction(String Filter,String mac) {
		String returnStr = null;
		try {
			GetPostOper postOper=new GetPostOper();
			List<NameValuePair> pairs=new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("Filter", Filter));
			pairs.add(new BasicNameValuePair("Mac", mac));
			pairs.add(new BasicNameValuePair("ClientType",Constants.ClientType));
			Log.i(TAG, Filter+","+mac);
			returnStr=postOper.toPost(Constants.weburl+"AjaxServiceForCalLife.aspx?method=SearchInjueryJudgeStandard",pairs);
			
			if (returnStr != null && !returnStr.equals("")) {
				
				Log.i(TAG, returnStr);
				JSONObject mainjsonObj = new JSONObject(returnStr);
				// A reply without Code or JsonData throws here, and the outer catch posts -1.
				String code = mainjsonObj.getString("Code");
				if("0".equals(code)) {
					
				String jsonDataString = mainjsonObj.getString("JsonData");
				List<ResultBean> found = new ArrayList<ResultBean>();
				Gson gson = new Gson();
				try {
					found = gson.fromJson(jsonDataString,
							new TypeToken<List<ResultBean>>() {
							}.getType());
					//防止为空值
					if(found == null || found.size() == 0) {
						
						handler.sendEmptyMessage(-3);
						return;
						
					}
				} catch (Exception e) {
					// A Gson failure leaves found as the empty list created above. Message 0 still
					// follows, so the list shows empty.
					e.printStackTrace();
				}
				// found holds the parsed rows, or the empty list when Gson threw.
				handler.obtainMessage(0, found).sendToTarget();
				
				} else {
					
					 handler.sendEmptyMessage(-1);
					
				}
			} else {
				handler.sendEmptyMessage(-1);
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(-1);
		}
		
	}
	/**
	 * Reads beans directly, so a new adapter is made for each result set; getItem returns the
	 * position, not the bean.
	 */
	public class searchAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return beans.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			holderView holder = null;
			// Rows are inflated once and then recycled; the holder kept in the tag avoids
			// repeating findViewById.
			if (null == convertView) {
				holder = new holderView();
				convertView = LayoutInflater.from(Search_Activity.this)
						.inflate(R.layout.grade_search_list_item, null);
				holder.textView = (TextView) convertView
						.findViewById(R.id.tv_grade_list_item);
				holder.textView2 = (TextView) convertView
						.findViewById(R.id.tv_grade_list_item_details);
				convertView.setTag(holder);
			} else {
				holder = (holderView) convertView.getTag();
			}
			// A level of "II" shows as "II:", with the detail in the second TextView.
			holder.textView.setText(beans.get(position).getInjuryLevel() + ":");
			holder.textView2.setText(beans.get(position).getDetail());
			return convertView;
		}

		private class holderView {

			private TextView textView;
			private TextView textView2;

		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		String title = beans.get(position).getInjuryLevel();
		final String content = beans.get(position).getDetail();
		showLocalDialog(title,content);
		// Returning false leaves the long press unconsumed; no item-click listener is set here, so
		// nothing else reacts.
		return false;
	}
	
	
	private void showLocalDialog(final String title,final String content) {
		
		// The dialog has a single item, so which is always 0 and is not checked.
		new AlertDialog.Builder(this).setTitle("复制文本")
		.setItems(new String[] { "复制"}, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Title and detail go to CopyAndPaste.Copy joined by a newline, for example
				// "II\ndetail text".
				CopyAndPaste.Copy(title+"\n"+content, Search_Activity.this);
				Toast.makeText(Search_Activity.this, "复制成功", Toast.LENGTH_SHORT).show();
			}
		}).show();
	}
}
