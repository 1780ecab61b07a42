/*
 * Turns two abstract callbacks into Volley listener objects: subclasses implement onSuccess and
 * onFail, and the two factory methods wrap them for a request. Each factory call builds a new
 * listener and replaces the stored field.
 */
package com.jalvirel.injuries.service.volley;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public abstract class VolleyRequestInterface {

    private Response.Listener<ResponseBean> onSuccess;
    private Response.ErrorListener onFail;

    public abstract void onSuccess(ResponseBean response);

    public abstract void onFail(VolleyError error);

    public Response.Listener<ResponseBean> LoadingRequest() {

        onSuccess = new Response.Listener<ResponseBean>() {

            @Override
            public void onResponse(ResponseBean response) {
                // This resolves to the enclosing abstract method, because the field with the same
                // name is not callable.
                onSuccess(response);
            }
        };

        return onSuccess;
    }

    public Response.ErrorListener errorListener() {

        onFail = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                onFail(error);
            }
        };

        return onFail;
    }

}
