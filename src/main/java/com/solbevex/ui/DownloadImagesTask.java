/*
 * Downloads a bitmap over HTTP off the main thread for a CircularImageView whose tag holds the
 * image URL. onPostExecute, which runs on the UI thread, then sets the result on that view.
 */
package com.solbevex.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadImagesTask extends AsyncTask<CircularImageView, Void, Bitmap> {
	CircularImageView imageView = null;
	String downLoadedUrl;

	@Override
	protected Bitmap doInBackground(CircularImageView... imageViews) {
		this.imageView = imageViews[0];
		// A null tag skips the download and yields null; a tag that is not a String throws
		// ClassCastException.
		return imageView.getTag() != null ? download_Image((String) imageView.getTag()) : null;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		Log.d("result",""+result);
		imageView.setImageBitmap(result);
	}

	private Bitmap download_Image(String url) {
		Bitmap bmp = null;
		downLoadedUrl = url;
		try {
			URL imageUrl = new URL(url);
			Log.d("ulrn",""+imageUrl);
			HttpURLConnection con = (HttpURLConnection) imageUrl.openConnection();
			InputStream is = con.getInputStream();
			bmp = BitmapFactory.decodeStream(is);
		} catch (Exception e) {}
		return bmp;
	}
}
