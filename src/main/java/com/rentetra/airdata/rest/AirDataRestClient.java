package com.rentetra.airdata.rest;

import com.rentetra.airdata.pojo.SelectedSensor;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches readings for one sensor and reports them through RestCallBack, tagging each result with
 * GET_AIR_DATA.
 */
public class AirDataRestClient {

    public static final int GET_AIR_DATA = 1;

    /**
     * Static, so every AirDataRestClient shares one HttpUtils and one underlying AsyncHttpClient.
     */
    private static HttpUtils httpUtils = new HttpUtils();

    /**
     * The system property airdata.url points the client at another server, such as the stand-in.
     */
    private final String url = System.getProperty("airdata.url", "https://data.sensor.community/airrohr/v1/sensor/");

    public void getAirData(final RestCallBack restCallBack, final SelectedSensor selectedSensor) {
        // The sensor id is placed between slashes; id 123 gives "…/sensor/123/".
        final String url = this.url + selectedSensor.getId() + "/";
        httpUtils.get(url, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                // The sensor goes back as the callback object so the caller can tell which request
                // answered.
                restCallBack.restCallBackSuccess(GET_AIR_DATA, statusCode, response, selectedSensor);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                restCallBack.restCallBackFailure(GET_AIR_DATA, statusCode, responseString, throwable, selectedSensor);
            }

            // No answer at all, an empty body or a JSON error body arrives in one of these two;
            // both hand it on to the text overload above.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                onFailure(statusCode, headers, errorResponse == null ? null : errorResponse.toString(), throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                onFailure(statusCode, headers, errorResponse.toString(), throwable);
            }
        });
    }
}
