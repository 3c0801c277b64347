package com.solbevex.friends;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads row photos off the main thread and keeps them in a small cache. A photo is set only while
 * the view's tag is still its url, since list rows are recycled.
 */
public class ImageDownloader {

	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	public void download(String url, ImageView view) {
		Bitmap cached = cache.get(url);
		if (cached != null) {
			view.setImageBitmap(cached);
		} else {
			new BitmapDownloaderTask(url, view).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	class BitmapDownloaderTask extends AsyncTask<Void, Void, Bitmap> {
		private final String url;
		private final ImageView view;

		BitmapDownloaderTask(String url, ImageView view) {
			this.url = url;
			this.view = view;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			try {
				HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
				InputStream is = con.getInputStream();
				Bitmap bitmap = BitmapFactory.decodeStream(is);
				is.close();
				con.disconnect();
				return bitmap;
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap == null) {
				return;
			}
			cache.put(url, bitmap);
			if (url.equals(view.getTag())) {
				view.setImageBitmap(bitmap);
			}
		}
	}
}
