package com.jalmelio.comicfan.task;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.jalmelio.comicfan.ComicfanBaseActivity;
import com.jalmelio.comicfan.listener.AsyncTaskListener;
import com.jalmelio.comicfan.model.Image;
import com.jalmelio.comicfan.util.ComicFanUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the largest size of an image (xlarge, then large, then main), sets it as the device
 * wallpaper and reports true or false to the listener on the main thread.
 */
public class WallpaperTask extends AsyncTask<Image, Void, Boolean> {

    private static final String TAG = WallpaperTask.class.getSimpleName();

    private Context context;
    private AsyncTaskListener<Boolean> listener;

    public WallpaperTask(ComicfanBaseActivity activity, AsyncTaskListener<Boolean> listener) {
        // The application context outlives the activity, which may be gone when the task ends.
        this.context = activity.getApplicationContext();
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Image... images) {
        Image image = images.length > 0 ? images[0] : null;
        String imageUri = getLargestUri(image);
        if (imageUri == null) {
            return false;
        }

        HttpURLConnection connection = null;
        try {
            URL url = new URL(ComicFanUtil.toApiUrl("http://assets.imagehost.example" + imageUri));
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, "Wallpaper download failed: HTTP " + connection.getResponseCode());
                return false;
            }

            Bitmap bitmap;
            InputStream inputStream = connection.getInputStream();
            try {
                bitmap = BitmapFactory.decodeStream(inputStream);
            } finally {
                inputStream.close();
            }
            if (bitmap == null) {
                Log.w(TAG, "Wallpaper could not be decoded");
                return false;
            }

            WallpaperManager.getInstance(context).setBitmap(bitmap);
            return true;
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "Error setting wallpaper", e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean isDone) {
        if (listener != null) {
            listener.onComplete(isDone);
        }
    }

    /**
     * The same choice of size as the wallpaper listener reports: xlarge, then large, then main.
     * Null when the image has none of them.
     */
    private static String getLargestUri(Image image) {
        if (image == null) {
            return null;
        }
        if (image.getXlargeUri() != null && !image.getXlargeUri().isEmpty()) {
            return image.getXlargeUri();
        }
        if (image.getLargeUri() != null && !image.getLargeUri().isEmpty()) {
            return image.getLargeUri();
        }
        if (image.getMainUri() != null && !image.getMainUri().isEmpty()) {
            return image.getMainUri();
        }
        return null;
    }
}
