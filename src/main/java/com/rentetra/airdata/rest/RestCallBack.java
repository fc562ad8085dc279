/*
 * Callback for asynchronous REST results; method identifies the request, and object returns the
 * caller's context.
 */
package com.rentetra.airdata.rest;

import org.json.JSONArray;

public interface RestCallBack {
    void restCallBackSuccess(int method, int httpCode, JSONArray response, Object object);
    void restCallBackFailure(int method, int httpCode, String responseString, Throwable throwable, Object object);
    void onCancel();
}
