/*
 * Static helpers queue Volley requests on the application's shared queue, decode replies into
 * ResponseBean and send them to a VolleyRequestInterface. Each call first cancels queued requests
 * that carry the same tag, so only the newest request per tag is delivered.
 */
package com.jalvirel.injuries.service.volley;

import com.android.volley.Request;
import com.jalvirel.injuries.MyApplication;

import java.util.Map;

public class VolleyRequest {

    /**
     * Only the most recently created request is kept, because each call overwrites this field.
     */
    private static GsonRequest<ResponseBean> gsonRequest;

    /*
     * Method Post 请求*/
    public static void RequestPost(String urlString, Map<String, String> params, String tag,VolleyRequestInterface VRI) {

        MyApplication.getQueue().cancelAll(tag);

        gsonRequest = new GsonRequest<ResponseBean>(Request.Method.POST, urlString, params,
                ResponseBean.class, VRI.LoadingRequest(), VRI.errorListener());
        gsonRequest.setTag(tag);
        MyApplication.getQueue().add(gsonRequest);
        MyApplication.getQueue().start();
    }

    /*
     * Method Get 请求*/
    public static void RequestGet(String urlString, String tag, VolleyRequestInterface VRI) {

        MyApplication.getQueue().cancelAll(tag);

        // A different GsonRequest constructor is used here, given only the URL, null and the two
        // listeners.
        gsonRequest = new GsonRequest<ResponseBean>(urlString, null,
                VRI.LoadingRequest(), VRI.errorListener());
        gsonRequest.setTag(tag);
        MyApplication.getQueue().add(gsonRequest);
        MyApplication.getQueue().start();
    }
}
