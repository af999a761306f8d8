package com.jalmelio.comicfan.util;

import android.graphics.Bitmap;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;

/**
 * Keeps a copy of the bitmap a Fresco data source delivers. The bitmap Fresco passes in is valid
 * only during the callback, so the copy is what {@link #getBitmap()} hands out. It stays null
 * until a result arrives, and after a failure.
 */
public class ComicFanBitmapDataSubscriber extends BaseBitmapDataSubscriber {

    private Bitmap bitmap;

    @Override
    protected void onNewResultImpl(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            Bitmap.Config config = bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
            this.bitmap = bitmap.copy(config, false);
        }
    }

    @Override
    protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
        bitmap = null;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
