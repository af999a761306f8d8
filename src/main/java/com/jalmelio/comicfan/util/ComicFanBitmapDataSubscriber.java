package com.jalmelio.comicfan.util;

import android.graphics.Bitmap;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Keeps a copy of the bitmap a Fresco data source delivers. The bitmap Fresco passes in is valid
 * only during the callback, so the copy is what {@link #getBitmap()} hands out. getBitmap waits
 * (at most RESULT_WAIT_SECONDS) for the data source to finish; it is null after a failure.
 */
public class ComicFanBitmapDataSubscriber extends BaseBitmapDataSubscriber {
    private static final int RESULT_WAIT_SECONDS = 5;

    private final CountDownLatch finished = new CountDownLatch(1);
    private volatile Bitmap bitmap;

    @Override
    protected void onNewResultImpl(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            Bitmap.Config config = bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
            this.bitmap = bitmap.copy(config, false);
        }
        finished.countDown();
    }

    @Override
    protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
        bitmap = null;
        finished.countDown();
    }

    public Bitmap getBitmap() {
        try {
            finished.await(RESULT_WAIT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return bitmap;
    }
}
