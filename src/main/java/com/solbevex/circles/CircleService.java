/*
 * Runs one form-encoded POST off the UI thread and hands the parsed JSON reply to a Handler.
 * Before the request it checks connectivity: with no connection it shows a dialog and cancels
 * itself, and with a connection it shows a spinner if asked to. The body is read as UTF-8 into a
 * JSONObject. After the request the spinner is dismissed and the result, which may be null, goes
 * to the handler as a Message.
 */
package com.solbevex.circles;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solbevex.track.UploadData;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class CircleService extends AsyncTask<String, JSONObject, JSONObject>{

	
	
	 /**
	  * Static, so it is shared by all instances, and each constructor overwrites it with its own
	  * context.
	  */
	 static Context context;
	 ProgressDialog progressDialog;
	 Handler handler;
	List<NameValuePair> param;
	String uri;
	/**
	 * When true, a non-cancelable spinner is shown for the duration of the request.
	 */
	boolean flag;
	
	public CircleService(Context context, List<NameValuePair> param, String uri, Handler handler, boolean flag) {
		CircleService.context = context;
		this.param = param;
		this.uri = uri;
		this.handler = handler;
		this.flag = flag;
	}
	
	@Override
	protected void onPreExecute() {
		boolean is_connected = UploadData.checkConnectivity(context);
		if(is_connected)
		{
			if(flag)
			{
			
			progressDialog=new ProgressDialog(context);  
			progressDialog.setProgressStyle((ProgressDialog.STYLE_SPINNER));
			progressDialog.setMessage("Please Wait...");  
			progressDialog.setCancelable(false);               
			progressDialog.show();
			}
		}
		else
		{
			UploadData.noConnectivityDialog(context);
			// A cancelled AsyncTask runs onCancelled instead of onPostExecute, so in this case the
			// handler receives no message.
			this.cancel(true);
		}
		
		
	}
	
	@Override
	protected JSONObject doInBackground(String... arg0) {
		JSONObject jobj = null;
		
		// Guards against a cancel from onPreExecute, so no request is sent and null is returned.
		if (isCancelled()) {
			System.out.println("No Internet Connection Available");
		}
		else{
		 HttpClient httpClient = new DefaultHttpClient();

		HttpPost httpPost = new HttpPost(uri);
		
		
		try{
		
		httpPost.setEntity(new UrlEncodedFormEntity(param));
	
		HttpResponse httpResponse = httpClient.execute(httpPost);

		InputStream in = httpResponse.getEntity().getContent();

		StringBuffer sb = new StringBuffer();

		// Read as UTF-8 characters, so a name with accents keeps its multibyte letters.
		InputStreamReader reader = new InputStreamReader(in, "UTF-8");
		int chr;
		// Reads one character at a time until the reader signals end of stream with -1.
		while ((chr = reader.read()) != -1) {
			sb.append((char) chr);
		}

		 

		Log.d("REsponse", "" + sb.toString());
		
		jobj = new JSONObject(sb.toString()); 
		
		
		
		} catch (Exception e) {
			
		
		}
		}
		// Null if the task was cancelled or if any step of the request or parsing threw.
		return jobj;
	
	}
	
	@Override
	protected void onPostExecute(JSONObject result) {
		
		// The dialog is null when flag was false or when the connection check failed.
		if(progressDialog!=null){
			progressDialog.dismiss();
			}
		Message msg = new Message();
		msg.obj = result;
		// Sent from onPostExecute, which runs on the UI thread, so the handler can touch views
		// directly.
		handler.sendMessage(msg);
	}
	



}
