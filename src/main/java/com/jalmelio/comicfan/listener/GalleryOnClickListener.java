/*
 * Opens GalleryActivity at a given position for a content type and root id, forwarding a cast
 * flag. The current activity's intent extras are not carried over.
 */
package com.jalmelio.comicfan.listener;

import android.content.Intent;
import android.view.View;

import com.jalmelio.comicfan.ComicfanBaseActivity;
import com.jalmelio.comicfan.GalleryActivity;

public class GalleryOnClickListener implements View.OnClickListener {

    private String type;
    private int position;
    private long rootId;
    private boolean cast;
    private ComicfanBaseActivity activity;

    /**
     * This constructor leaves cast at its default of false, so the gallery still receives a "cast"
     * extra, set to false.
     */
    public GalleryOnClickListener(ComicfanBaseActivity activity, String type, int position, long rootId) {
        this.activity = activity;
        this.type = type;
        this.position = position;
        this.rootId = rootId;
    }

    public GalleryOnClickListener(ComicfanBaseActivity activity, String type, int position, long rootId, boolean cast) {
        this.activity = activity;
        this.type = type;
        this.position = position;
        this.cast = cast;
        this.rootId = rootId;
    }

    @Override
    public void onClick(View view) {

        Intent galleryIntent = new Intent(this.activity, GalleryActivity.class);
        galleryIntent.putExtra("type", type);
        galleryIntent.putExtra("position", position);
        galleryIntent.putExtra("cast", cast);
        // The root id travels under the generic "id" key, next to the type that tells what it
        // refers to.
        galleryIntent.putExtra("id", rootId);

        activity.startActivity(galleryIntent);
    }
}
