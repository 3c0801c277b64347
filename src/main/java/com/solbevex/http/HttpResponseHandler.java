/*
 * Callback pair through which HttpTask reports either a parsed JSON reply or the exception that
 * prevented one.
 */
package com.solbevex.http;

import java.io.IOException;

import org.json.JSONObject;

public interface HttpResponseHandler {
    public void handleException(Exception e);
    public void handleResponse(JSONObject response) throws IOException;
}
