package com.jalvirel.injuries.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jalvirel.injuries.Constants;
import com.jalvirel.injuries.MyApplication;
import com.jalvirel.injuries.R;
import com.jalvirel.injuries.activity.LoginActivity;
import com.jalvirel.injuries.activity.MyAccountActivity;
import com.jalvirel.injuries.activity.MyCollection_Activity;
import com.jalvirel.injuries.activity.MyConsult_Hisory_Activity;
import com.jalvirel.injuries.activity.MyLawer_Activity;
import com.jalvirel.injuries.activity.MyMayCustomerList_Activity;
import com.jalvirel.injuries.activity.MyOrderList_Activity;
import com.jalvirel.injuries.activity.MyRecord_List_Activity;
import com.jalvirel.injuries.activity.MySalesOrderList_Activity;
import com.jalvirel.injuries.activity.MySelf_Activity;
import com.jalvirel.injuries.activity.System_Message_Activity;
import com.jalvirel.injuries.activity.User_Set_Activity;
import com.jalvirel.injuries.bean.ReplyPersonBean;
import com.jalvirel.injuries.db.DBManager;
import com.jalvirel.injuries.service.MD5;
import com.jalvirel.injuries.util.GetPostOper;
import com.jalvirel.injuries.util.SelectPicPopupWindow;
import com.jalvirel.injuries.util.SharedPreferencesUtils;
import com.jalvirel.injuries.view.roundimgage.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MenuFragment extends Fragment implements View.OnClickListener, Handler.Callback, PullToRefreshBase.OnRefreshListener<ScrollView> {
	private static final String TAG = "MenuFragment";
	private TextView tvWorkMind;
	private TextView mine_case_record;
	private RoundImageView imgHeader;
	private TextView tvPhone;
	private RelativeLayout llMyZx;
	private RelativeLayout llRecord;
	private RelativeLayout llMySc;
	private RelativeLayout llSet;
	private RelativeLayout llmyLawer;
	private RelativeLayout ll_myaccount;
	private RelativeLayout ll_myorder;
	private RelativeLayout ll_shared;
	private RelativeLayout ll_sysMessage;
	private RelativeLayout ll_mysalesorder;
	private RelativeLayout ll_mymaycustomer;
	private RelativeLayout mine_admin_consult;
	private PullToRefreshScrollView mPullToRefreshScrollView;
	private TextView mine_msgCount;
	private TextView mine_msgCount_2;
	private TextView mine_hasConsult;
	private TextView mine_tv_ident;
	private boolean admin = false;
	private List<List<ReplyPersonBean>> beans;
	private String Mac="";
	private SelectPicPopupWindow menuWindow;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.layout_menu, null);
		imgHeader = (RoundImageView) view.findViewById(R.id.img_header);
		tvPhone = (TextView) view.findViewById(R.id.tv_userName);
		llMyZx = (RelativeLayout) view.findViewById(R.id.ll_myConsult);
		llRecord = (RelativeLayout) view.findViewById(R.id.ll_countRecords);
		llMySc = (RelativeLayout) view.findViewById(R.id.ll_mycollection);
		llSet = (RelativeLayout) view.findViewById(R.id.ll_set);
		llmyLawer=(RelativeLayout)view.findViewById(R.id.ll_myLawer);
		ll_shared=(RelativeLayout)view.findViewById(R.id.ll_shared);
		ll_sysMessage=(RelativeLayout)view.findViewById(R.id.ll_sysMessage);
		mine_admin_consult=(RelativeLayout)view.findViewById(R.id.mine_admin_consult);
		ll_myaccount=(RelativeLayout)view.findViewById(R.id.ll_myaccount);
		ll_myorder=(RelativeLayout)view.findViewById(R.id.ll_myorder);
		ll_mysalesorder=(RelativeLayout)view.findViewById(R.id.ll_mysalesorder);
		ll_mymaycustomer=(RelativeLayout)view.findViewById(R.id.ll_mymaycustomer);
		tvWorkMind = (TextView) view.findViewById(R.id.mine_work_mind);
		mine_case_record=(TextView)view.findViewById(R.id.mine_case_record);
		mine_msgCount=(TextView)view.findViewById(R.id.mine_msgCount);
		mine_msgCount_2=(TextView)view.findViewById(R.id.mine_msgCount_2);
		mine_hasConsult=(TextView)view.findViewById(R.id.mine_hasConsult);
		mine_tv_ident=(TextView)view.findViewById(R.id.mine_tv_ident);
		mPullToRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.refersh);

		ll_myaccount.setOnClickListener(this);
		ll_myorder.setOnClickListener(this);
		ll_mysalesorder.setOnClickListener(this);
		ll_mymaycustomer.setOnClickListener(this);
		llMyZx.setOnClickListener(this);
		llRecord.setOnClickListener(this);
		llMySc.setOnClickListener(this);
		llSet.setOnClickListener(this);
		llmyLawer.setOnClickListener(this);
		ll_shared.setOnClickListener(this);
		imgHeader.setOnClickListener(this);
		ll_sysMessage.setOnClickListener(this);
		tvWorkMind.setOnClickListener(this);
		mine_case_record.setOnClickListener(this);
		mPullToRefreshScrollView.setOnRefreshListener(this);
		String IsLaw=MyApplication.getLoginBean().getIsLaw();
		if(IsLaw!=null && !"".equals(IsLaw)){
			if("0".equals(IsLaw)){
				mine_tv_ident.setText("普通用户");
			}else if("1".equals(IsLaw)){
				mine_tv_ident.setText("律师用户");
				ll_myaccount.setVisibility(View.VISIBLE);
				ll_mysalesorder.setVisibility(View.VISIBLE);
				ll_mymaycustomer.setVisibility(View.VISIBLE);
			}else if("-1".equals(IsLaw)){
				admin = true;
				mine_tv_ident.setText("平台咨询");
				mine_admin_consult.setVisibility(View.VISIBLE);
				mine_admin_consult.setOnClickListener(this);
			}else{
				mine_tv_ident.setText("");
				mine_admin_consult.setVisibility(View.GONE);
			}
		}
		if(MyApplication.getLoginBean().getLoginID()!=null){
			getConsultCount();
		}
		return view;
	}

	@SuppressLint("SdCardPath")
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		String loginID =MyApplication.getLoginBean().getLoginID();
		switch (v.getId()) {
			case R.id.img_header:
				if(loginID==null || "".equals(loginID)){
					Intent intent1=new Intent(getActivity(),LoginActivity.class);
					startActivity(intent1);
				}else{
					intent = new Intent(getActivity(), MySelf_Activity.class);
					startActivity(intent);
				}
				break;
			case R.id.mine_work_mind:
				Toast.makeText(getActivity(),"正在开发中...",Toast.LENGTH_SHORT).show();
				break;
			case R.id.mine_case_record:
				Toast.makeText(getActivity(),"正在开发中...",Toast.LENGTH_SHORT).show();
				break;
			case R.id.ll_myaccount:
				Intent intent1=new Intent(getActivity(),MyAccountActivity.class);
				startActivity(intent1);
				break;
			case R.id.ll_mysalesorder:
				Intent intent2=new Intent(getActivity(),MySalesOrderList_Activity.class);
				startActivity(intent2);
				break;
			case R.id.ll_mymaycustomer:
				Intent intent3=new Intent(getActivity(),MyMayCustomerList_Activity.class);
				startActivity(intent3);
				break;
			case R.id.ll_myConsult:
				if(loginID==null || "".equals(loginID)){
					Toast.makeText(getActivity(),"未登录",Toast.LENGTH_SHORT).show();
				}else{
					intent.setClass(getActivity(), MyConsult_Hisory_Activity.class);
					intent.putExtra("flag", "1");
					startActivity(intent);
				}
				break;
			case R.id.mine_admin_consult:
				if(loginID==null || "".equals(loginID)){
					Toast.makeText(getActivity(),"未登录",Toast.LENGTH_SHORT).show();
				}else{
					intent.setClass(getActivity(), MyConsult_Hisory_Activity.class);
					intent.putExtra("flag", "2");
					startActivity(intent);
				}
				break;
			case R.id.ll_myLawer:
				if(loginID==null || "".equals(loginID)){
					Toast.makeText(getActivity(),"未登录",Toast.LENGTH_SHORT).show();
				}else{
					Intent intent4=new Intent(getActivity(),MyLawer_Activity.class);
					startActivity(intent4);
				}
				break;
			case R.id.ll_myorder:
				Intent intent5=new Intent(getActivity(),MyOrderList_Activity.class);
				startActivity(intent5);
				break;
			case R.id.ll_countRecords:
				if(loginID==null || "".equals(loginID)){
					Toast.makeText(getActivity(),"未登录",Toast.LENGTH_SHORT).show();
				}else{
					Intent intent6=new Intent(getActivity(),MyRecord_List_Activity.class);
					startActivity(intent6);
				}
				break;
			case R.id.ll_mycollection:
				if(loginID==null || "".equals(loginID)){
					Toast.makeText(getActivity(),"未登录",Toast.LENGTH_SHORT).show();
				}else{
					Intent intent7=new Intent(getActivity(),MyCollection_Activity.class);
					startActivity(intent7);
				}
				break;
			case R.id.ll_sysMessage:
				Intent intent8=new Intent(getActivity(),System_Message_Activity.class);
				startActivity(intent8);
				break;
			case R.id.ll_set:
				Intent intent9=new Intent(getActivity(),User_Set_Activity.class);
				startActivity(intent9);
				break;
			case R.id.ll_shared:
				// share parameters handed to the share popup
				Bundle params = new Bundle();
				params.putString("title", "工伤计数器--"
						+ "依法计算 公正 公平");
				params.putString("targetUrl", Constants.weburl
						+"appDown.html");
				params.putString("summary", "工伤计数器--"
						+ "依法计算 公正 公平");
				params.putString("imageUrl", Constants.weburl
						+"img/share.png");
				params.putInt("req_type",1);
				menuWindow = new SelectPicPopupWindow(getActivity(), params);
				menuWindow.showAtLocation((View) getActivity().findViewById(R.id.ll_main),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if(SharedPreferencesUtils.getLoginState(getActivity())){
			getConsultCount();
			String imgpath=MyApplication.getLoginBean().getImgPath();
			ImageLoader.getInstance().displayImage(Constants.weburl+imgpath, imgHeader);
			String nickName=MyApplication.getLoginBean().getNickName();
			if("".equals(nickName) || nickName==null){
				tvPhone.setText(MyApplication.getLoginBean().getLoginID());
			}else{
				tvPhone.setText(nickName);
			}

		}else{
			tvPhone.setText("未登录");

		}
	}

	@Override
	public boolean handleMessage(Message arg0) {
		return false;
	}

	private void getConsultCount(){
		new AsyncTask<Void,Void,String>(){

			@Override
			protected String doInBackground(Void... params) {
				byte []b=(Constants.MD5Prefix+MyApplication.getLoginBean().getLoginID()).getBytes();
				Mac=MD5.getMD5(b);
				GetPostOper oper=new GetPostOper();
				List<NameValuePair> pairs=new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair("LoginID",MyApplication.getLoginBean().getLoginID()));
				pairs.add(new BasicNameValuePair("Mac",Mac));
				pairs.add(new BasicNameValuePair("ClientType",Constants.ClientType));
				return oper.toPost(Constants.weburl+"AjaxServiceForCalLife.aspx?method=GetCount", pairs);
			}

			@Override
			protected void onPostExecute(String result) {
				if(!"".equals(result)){
					Log.i(TAG, result);
					try {
						JSONObject mainjsonObj=new JSONObject(result);
						String code=mainjsonObj.getString("Code");
						if("0".equals(code)){
							try {
								String strData=mainjsonObj.getString("JsonData");
								JSONObject data=new JSONObject(strData).getJSONArray("ds").getJSONObject(0);
								String MCount=data.getString("MCount");
								String MCount1=data.getString("MCount1");
								if(!"0".equals(MCount)){
									mine_msgCount.setText(MCount);
									mine_msgCount.setVisibility(View.VISIBLE);
								}else{
									if(admin){
										mine_msgCount.setVisibility(View.GONE);
										if(!"0".equals(MCount1)){
											mine_msgCount_2.setText(MCount1);
											mine_msgCount_2.setVisibility(View.VISIBLE);
										}
									}else{
										mine_msgCount.setVisibility(View.GONE);
										mine_msgCount_2.setVisibility(View.GONE);
									}

								}
								String msg=mainjsonObj.getString("Message");
								if(msg!=null && !"".equals(msg)){
									if("1".equals(MyApplication.getLoginBean().getIsLaw())){
										mine_hasConsult.setText("一共有"+msg+"个用户咨询过您");
									}else if("-1".equals(MyApplication.getLoginBean().getIsLaw())){
										mine_hasConsult.setText("一共有"+msg+"个用户进行了咨询");
									}else if("0".equals(MyApplication.getLoginBean().getIsLaw())){
										mine_hasConsult.setText("您已经进行过"+msg+"次咨询");
									}else{
										mine_hasConsult.setText("");
									}
								}
							} catch (Exception e2) {
								e2.printStackTrace();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}

		}.execute();
	}

	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		getConsultCount();
		mPullToRefreshScrollView.onRefreshComplete();
	}

	private Handler mHandler=new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			try {
				switch(msg.what){
					case 0:
						int msgCount = getMsgCount(beans.get(0),MyApplication.getLoginBean().getLoginID());
						if(msgCount==0){
							mine_msgCount.setVisibility(View.GONE);
						}else{
							mine_msgCount.setText(String.valueOf(msgCount));
							mine_msgCount.setVisibility(View.VISIBLE);
						}
						break;
					case 1:
						int msgCount2 = getMsgCount(beans.get(1),"-1");
						if(msgCount2==0){
							mine_msgCount_2.setVisibility(View.GONE);
						}else{
							mine_msgCount_2.setText(String.valueOf(msgCount2));
							mine_msgCount_2.setVisibility(View.VISIBLE);
						}
						break;
					case -2:
						Toast.makeText(getActivity(),"请登录后再尝试",Toast.LENGTH_SHORT).show();
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
	});
	private void msgCountAction(){
		String []methods;
		if(admin){
			methods=new String[]{"AjaxServiceForCalLife.aspx?method=GetUserQuestion2","AjaxServiceForCalLife.aspx?method=GetALLUserQuestion2"};
		}else{
			methods=new String[]{"AjaxServiceForCalLife.aspx?method=GetUserQuestion2"};
		}
		beans=new ArrayList<List<ReplyPersonBean>>();
		byte []b=(Constants.MD5Prefix+MyApplication.getLoginBean().getLoginID()).getBytes();
		Mac= MD5.getMD5(b);
		for (int i = 0; i < methods.length; i++) {
			GetPostOper oper=new GetPostOper();
			String strReturn="";
			List<NameValuePair>pairs=new ArrayList<NameValuePair>();
			try {
				pairs.add(new BasicNameValuePair("LoginID",MyApplication.getLoginBean().getLoginID()));
				pairs.add(new BasicNameValuePair("Mac",Mac));
				pairs.add(new BasicNameValuePair("ClientType",Constants.ClientType));
				strReturn=oper.toPost(Constants.weburl+methods[i], pairs);
				if("".equals(strReturn) || strReturn==null){
					mHandler.sendEmptyMessage(-1);
					return;
				}
				Log.i(TAG, strReturn);
				try {
					JSONObject mainjsonObj=new JSONObject(strReturn);
					String code=mainjsonObj.getString("Code");
					String jsonDataString=mainjsonObj.getString("JsonData");
					Gson gson=new Gson();
					List<ReplyPersonBean> Data= new ArrayList<ReplyPersonBean>();
					if("0".equals(code)){
						try {
							JSONObject jsonObject = new JSONObject(jsonDataString);
							String js=jsonObject.getString("ds");
							Data=gson.fromJson(js, new TypeToken<List<ReplyPersonBean>>() {}.getType());
							if(Data!=null && Data.size()!=0){
								beans.add(Data);
								mHandler.sendEmptyMessage(i);
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}else{
						mHandler.sendEmptyMessage(-1);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	private int getMsgCount(List<ReplyPersonBean> mData,String loginId) {
		DBManager dbManager=new DBManager(getActivity());
		int Count = 0;
		int msgCount = 0;
		for (int i = 0; i < mData.size(); i++) {
			Count = mData.get(i).getRemind()-dbManager.queryCount(loginId, mData.get(i).getFromID());
			if(Count>0){
				msgCount = msgCount + Count;
			}
		}
		return msgCount;
	}
}
