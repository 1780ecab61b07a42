/*
 * Callback contract for a view: a MessagePack result with an id, errors with two codes and a
 * message, and progress show/hide calls.
 */
package com.jalvirel.injuries.viewfeatures;

import com.jalvirel.injuries.util.MessagePack;

public interface BaseView {
    public void onSuccess(MessagePack mp,int id);
    public void onError(int error_code, String message, int code);
    public void showProgress();
    public void hideProgress();


}
