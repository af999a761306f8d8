/*
 * Builds one full-size page per gallery entry for a ViewPager, each showing either an image or a
 * video thumbnail under a play overlay. The entity's type and id come from the launching intent;
 * for each page the entity is looked up in the cache matching that type, so its own image can
 * stand in for a video that has no thumbnail. Pages are plain views added to and removed from the
 * pager, and each view also serves as its page's key.
 */
package com.jalmelio.comicfan.adapter;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jalmelio.comicfan.ComicfanBaseActivity;
import com.jalmelio.comicfan.R;
import com.jalmelio.comicfan.cache.CharacterCache;
import com.jalmelio.comicfan.cache.ComicCache;
import com.jalmelio.comicfan.cache.EpisodeCache;
import com.jalmelio.comicfan.cache.GameCache;
import com.jalmelio.comicfan.cache.MovieCache;
import com.jalmelio.comicfan.cache.SeriesCache;
import com.jalmelio.comicfan.cache.TeamCache;
import com.jalmelio.comicfan.cache.TvShowCache;
import com.jalmelio.comicfan.listener.VideoOnClickListener;
import com.jalmelio.comicfan.model.GalleryItem;
import com.jalmelio.comicfan.model.Image;
import com.jalmelio.comicfan.model.ImageDimensions;
import com.jalmelio.comicfan.util.ImageUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class ImageCarouselAdapter extends PagerAdapter {

    private ComicfanBaseActivity activity;
    private List<GalleryItem> gallery;
    private SparseArray<RelativeLayout> layouts = null;
    private String placeholder;
    private long id;
    /**
     * Type label from the intent, e.g. "Character" or "TV Show"; it selects the cache and is
     * passed to the video listeners.
     */
    private String type;

    public ImageCarouselAdapter(ComicfanBaseActivity activity, List<GalleryItem> gallery, String placeholder) {
        this.gallery = gallery;
        this.activity = activity;
        this.placeholder = placeholder;
        this.id = activity.getIntent().getLongExtra("id", 0);
        this.type = activity.getIntent().getStringExtra("type");
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

        // instantiateItem returns the inflated view itself, so an identity comparison matches a
        // page to its key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageDimensions dimensions = new ImageDimensions();
        ViewPager pager = (ViewPager)container;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without attaching; the page is added to the pager explicitly just before it is
        // returned.
        RelativeLayout view = (RelativeLayout)inflater.inflate(R.layout.carousel_item, pager, false);
        SimpleDraweeView image = view.findViewById(R.id.image);
        GalleryItem item = gallery.get(position);
        Image originalImage;

        // The loading size comes from the portrait height and width dimensions.
        dimensions.setHeight(activity.getResources().getDimensionPixelSize(R.dimen.image_portrait_height));
        dimensions.setWidth(activity.getResources().getDimensionPixelSize(R.dimen.image_portrait_width));
        // Crops around the top centre of the image.
        image.getHierarchy().setActualImageFocusPoint(new PointF(.5f,0));

        // Computed for every page, image or video; the type must be one of these eight labels,
        // otherwise the fallback is null, and the matched cache must hold the id, since getImage
        // is called on its result.
        originalImage = type.equalsIgnoreCase("Character") ? CharacterCache.getInstance().get(id).getImage() :
                type.equalsIgnoreCase("Comic Issue") ? ComicCache.getInstance().get(id).getImage() :
                type.equalsIgnoreCase("Episode") ? EpisodeCache.getInstance().get(id).getImage() :
                type.equalsIgnoreCase("Game") ? GameCache.getInstance().get(id).getImage() :
                type.equalsIgnoreCase("Movie") ? MovieCache.getInstance().get(id).getImage() :
                type.equalsIgnoreCase("Comic Series") ? SeriesCache.getInstance().get(id).getImage() :
                type.equalsIgnoreCase("Team") ? TeamCache.getInstance().get(id).getImage() :
                type.equalsIgnoreCase("TV Show") ? TvShowCache.getInstance().get(id).getImage() : null;

        // Overlay and play button visibility is set on each newly inflated page in both branches.
        if(item.getImage() != null) {
            //Inserting an image
            ImageUtil.setUrlDrawable(image, item.getImage(), placeholder, ImageUtil.IMAGE_TYPE_FULL, dimensions);
            view.findViewById(R.id.transparent_overlay).setVisibility(View.GONE);
            view.findViewById(R.id.play_button).setVisibility(View.GONE);
        } else {
            //Inserting a video thumbnail
            view.findViewById(R.id.transparent_overlay).setVisibility(View.VISIBLE);
            view.findViewById(R.id.play_button).setVisibility(View.VISIBLE);
            // The whole page and its play button both open the video at this position, for the
            // entity given by type and id.
            view.setOnClickListener(new VideoOnClickListener(activity, type, position, id));
            view.findViewById(R.id.play_button).setOnClickListener(new VideoOnClickListener(activity, type, position, id));

            // A video with no image of its own shows the entity's main image instead.
            if(item.getVideo().getImage() == null) {
                ImageUtil.setUrlDrawable(image, originalImage, null, ImageUtil.IMAGE_TYPE_FULL, dimensions);
            } else {
                ImageUtil.setUrlDrawable(image, item.getVideo().getImage(), null, ImageUtil.IMAGE_TYPE_FULL, dimensions);
            }
        }

        pager.addView(view);
        return view;
    }

    @Override
    public int getCount() {

        // A null or empty gallery yields 0 pages.
        return gallery != null && !gallery.isEmpty() ? gallery.size() : 0;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // Removes the view added in instantiateItem; the object passed in is that same view.
        ViewPager pager = (ViewPager)container;
        View view = (View)object;
        pager.removeView(view);
    }

    public RelativeLayout getLayout(int position) {

        return this.layouts.get(position);
    }

    public List<GalleryItem> getGallery() {

        return this.gallery;
    }
}
