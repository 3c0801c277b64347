/*
 * Runs one HTTP request off the UI thread through HttpManager.execute and delivers the JSON result
 * to an HttpResponseHandler on the UI thread. An IOException from the background step is kept in
 * lastException and passed to the handler afterward, and an IOException thrown by handleResponse
 * itself is routed back to the same handler's handleException.
 */
package com.solbevex.http;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONObject;

public class HttpTask extends AsyncTask<HttpUriRequest, Void, JSONObject> {
    private HttpHost host;
    private HttpResponseHandler handler;
    /**
     * Written on the background thread and read in onPostExecute; AsyncTask orders those
     * callbacks, so no extra locking is used.
     */
    private Exception lastException = null;

    public HttpTask(HttpHost host, HttpResponseHandler handler) {
        this.host = host;
        this.handler = handler;
    }

    @Override
    protected JSONObject doInBackground(HttpUriRequest... params) {
        JSONObject response = null;
        try {
            // Only the first request is sent; any further arguments passed to execute are ignored.
            response = HttpManager.execute(host, params[0]);
        } catch (IOException e) {
            lastException = e;
        }
        return response;
    }

    @Override
    protected void onPostExecute(JSONObject response) {
        // If execute returned null without throwing, lastException is still null and that null is
        // what handleException receives.
        if ((response == null) && (!isCancelled())) {
            handler.handleException(lastException);
        } else {
            try {
                handler.handleResponse(response);
            } catch (IOException e) {

                handler.handleException(e);
            }
        }
    }

    @Override
    protected void onCancelled(JSONObject jsonObject) {
        // Cancellation only logs here; the handler is not told about it.
        Log.d("CancelledTask",""+jsonObject);
    }


}
