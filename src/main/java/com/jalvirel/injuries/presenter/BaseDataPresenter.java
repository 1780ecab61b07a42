/*
 * Connects a view to BaseDataModel by building the LevelEvaluate.ashx address from the configured
 * base URL and registering itself as the model's listener. Both outcomes hide the view's progress
 * before forwarding the result, so the indicator clears on success and on failure alike.
 */
package com.jalvirel.injuries.presenter;

import com.jalvirel.injuries.Constants;
import com.jalvirel.injuries.model.BaseDataModel;
import com.jalvirel.injuries.util.MessagePack;
import com.jalvirel.injuries.util.OnBaseListener;
import com.jalvirel.injuries.viewfeatures.BaseView;

import java.io.File;

public class BaseDataPresenter implements OnBaseListener {

	private BaseDataModel mModel;
	private BaseView mView;
	
	public BaseDataPresenter(BaseView view) {
		this.mView = view;
		this.mModel = new BaseDataModel();
	}
	public void addLevelEstimate(File[] files, int resultCode){
		String url = Constants.weburl + "LevelEvaluate.ashx";
		// The resultCode given here comes back unchanged in the view's onSuccess or onError.
		mModel.addLevelEstimate(url,files,resultCode,this);
	}
	@Override
	public void onSuccess(MessagePack messagePack,int resultCode) {
		mView.hideProgress();
		mView.onSuccess(messagePack, resultCode);
	}

	@Override
	public void onFailure(int code, String msg, int resultCode) {
		mView.hideProgress();
		mView.onError(code, msg, resultCode);
	}

}
