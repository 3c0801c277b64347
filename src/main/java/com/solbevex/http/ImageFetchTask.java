/*
 * Downloads a bitmap from the URL given to execute and shows it in an ImageView, displaying an
 * optional ProgressBar while the download runs. The view is held through a WeakReference so a
 * pending download does not keep it alive; if it has been released by the time the result arrives,
 * the bitmap is simply not shown. onPreExecute shows the bar, doInBackground fetches and decodes,
 * and onPostExecute sets the image and hides the bar.
 */
package com.solbevex.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.lang.ref.WeakReference;
import java.net.URL;

/**
 * Class ImageFetchTask
 * extends AsyncTask to open an image URL in the background and set the result on an ImageView
 */
public class ImageFetchTask extends AsyncTask<String, Void, Bitmap> {

    private String url;
    private final WeakReference<ImageView> imageRef;
    private final ProgressBar listImageProgress;

    public ImageFetchTask(ImageView imageView, ProgressBar progressbar) {
        imageRef = new WeakReference<ImageView>(imageView);
        this.listImageProgress = progressbar;
    }


    @Override
    protected Bitmap doInBackground(String... params) {
        String url = params[0];
        Bitmap bitmap = null;
        try {
            // Any failure here, such as a malformed URL or data that cannot be decoded, is logged
            // and leaves bitmap null.
            bitmap = BitmapFactory.decodeStream(new URL(url).openStream());
        } catch (Exception e) {
            Log.e("Image Download Error", e.toString());
        }
        return bitmap;


    }

    @Override
    protected void onPreExecute() {
        if (listImageProgress != null) {
            listImageProgress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        if (isCancelled()) {
            result = null;
        }
        if (imageRef != null) {
            ImageView imageView = imageRef.get();
            if (imageView != null) {
                // A null result clears whatever image the view held, so a failed download leaves
                // the view empty.
                imageView.setImageBitmap(result);
            }
            if (listImageProgress != null) {
                // The progress bar is hidden even when the view is gone or the download failed, so
                // it never stays visible after the task finishes.
                listImageProgress.setVisibility(View.GONE);
            }
        }
    }

}
