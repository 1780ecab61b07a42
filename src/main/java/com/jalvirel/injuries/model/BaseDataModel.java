/*
 * Sends a multipart POST carrying method "add", a client type, a timestamp, an MD5 signature and
 * any given files, then reports every outcome to the listener. A reply whose decoded code is 0
 * reaches onSuccess, and every other outcome reaches onFailure with a numeric code. The caller's
 * resultCode is passed back unchanged on each path.
 */
package com.jalvirel.injuries.model;

import com.jalvirel.injuries.Constants;
import com.jalvirel.injuries.service.MD5;
import com.jalvirel.injuries.util.DateUtils;
import com.jalvirel.injuries.util.JsonUtils;
import com.jalvirel.injuries.util.MessagePack;
import com.jalvirel.injuries.util.OnBaseListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class BaseDataModel {
	public void addLevelEstimate(String url, File[] files, final int resultCode,final OnBaseListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		String time = DateUtils.getCurrentTime();
		// The signature covers the prefix, the method name and the same timestamp sent as t, so
		// these must stay in step with the params below.
		String macSource = Constants.MD5Prefix + "add" + time;
		String macString = MD5.getMD5(macSource.getBytes());
		
		params.put("method", "add");
		params.put("ClientType", Constants.ClientType);
		params.put("mac", macString);
		params.put("t", time);
		
		StringCallback sCallback = new StringCallback() {

			@Override
			public void onResponse(String response, int id) {
				try {
					MessagePack msgPack = JsonUtils.deserialize(response, MessagePack.class);
					if(msgPack.getCode() == 0)
						listener.onSuccess(msgPack,resultCode);
					else 
						listener.onFailure(101, msgPack.getMessage(), resultCode);
				} catch (Exception e) {
					// This also catches exceptions thrown inside the listener's onSuccess, which
					// are then reported as 109.
					listener.onFailure(109, e.getMessage(), resultCode);
				}
			}
			
			@Override
			public void onError(Call call, Exception exception, int id) {
				listener.onFailure(201, "网络不给力", resultCode);
			}
		};
		
		try {
			PostFormBuilder pfb = OkHttpUtils.post();
			if(files != null){
				for (File file : files) {
					// Every file goes under the same field name file1, and a null array sends the
					// form without files.
					pfb.addFile("file1", file.getName(), file);
				}
			}
			pfb.url(url)
	        .id(100)
	        .params(params)
	        .build()
	        .execute(sCallback);
		} catch (Exception e) {
			// Errors raised while building or starting the request are reported here as 901, not
			// through the callback.
			listener.onFailure(901, e.getMessage(), resultCode);
		}
	}
}
