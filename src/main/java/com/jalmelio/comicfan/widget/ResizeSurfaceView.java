package com.jalmelio.comicfan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.ViewGroup;

/**
 * A SurfaceView that can be resized to the largest size with the video's aspect ratio that fits a
 * given area.
 */
public class ResizeSurfaceView extends SurfaceView {

    public ResizeSurfaceView(Context context) {
        super(context);
    }

    public ResizeSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizeSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Fits a videoWidth by videoHeight picture into surfaceWidth by surfaceHeight. For example, a
     * 1280 by 720 video in a 1080 by 1920 area becomes 1080 by 607. Zero sizes are ignored.
     */
    public void adjustSize(int surfaceWidth, int surfaceHeight, int videoWidth, int videoHeight) {
        if (surfaceWidth <= 0 || surfaceHeight <= 0 || videoWidth <= 0 || videoHeight <= 0) {
            return;
        }

        int width;
        int height;
        if ((long) surfaceWidth * videoHeight > (long) surfaceHeight * videoWidth) {
            // The area is wider than the video: full height, narrower width.
            height = surfaceHeight;
            width = (int) ((long) surfaceHeight * videoWidth / videoHeight);
        } else {
            width = surfaceWidth;
            height = (int) ((long) surfaceWidth * videoHeight / videoWidth);
        }

        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        setLayoutParams(layoutParams);
    }
}
