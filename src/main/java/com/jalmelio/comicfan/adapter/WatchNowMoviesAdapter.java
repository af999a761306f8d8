/*
 * Lists movies from a SparseArray keyed by adapter position, all in one row layout. Each bind
 * fills in the title, the first two actors, the thumbnail, a horizontal strip of provider logos
 * and a click listener. It also passes the movie's image to the host activity as a background, so
 * the activity must be a WatchNowActivity whenever a bound movie has an image. setData copies the
 * given array, and getItemCount is 0 until it is called.
 */
package com.jalmelio.comicfan.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalmelio.comicfan.ComicfanBaseActivity;
import com.jalmelio.comicfan.R;
import com.jalmelio.comicfan.WatchNowActivity;
import com.jalmelio.comicfan.listener.MovieOnClickListener;
import com.jalmelio.comicfan.model.Image;
import com.jalmelio.comicfan.model.Movie;
import com.jalmelio.comicfan.model.OnlineVideo;
import com.jalmelio.comicfan.util.ComicFanUtil;
import com.jalmelio.comicfan.util.ImageUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.LinkedList;

public class WatchNowMoviesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Read with data.get(position), so the keys must run 0..n-1.
     */
    private SparseArray<Movie> data;
    private ComicfanBaseActivity activity;

    public class WatchNowMovieViewHolder extends RecyclerView.ViewHolder {

        public WatchNowMovieViewHolder(View itemView) {
            super(itemView);
        }
    }

    public WatchNowMoviesAdapter(ComicfanBaseActivity activity) {
        this.activity = activity;
        // Writes the "scrollTo" extra into the host activity's Intent when the adapter is built.
        this.activity.getIntent().putExtra("scrollTo", "watch_now");
    }

    @Override
    public int getItemViewType(int position) {
        // There is one view type, so every row shares a holder layout.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater)parent.getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.watch_now_movie_list_item, parent, false);
        return new WatchNowMovieViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        Movie movie = data.get(position);
        LongSparseArray<Image> providerImages = new LongSparseArray<>();
        RecyclerView providerScroll = view.findViewById(R.id.provider_scroll);

        // This runs on every bind of a movie with an image, so it is called again each time such a
        // row scrolls into view.
        if (movie != null && movie.getImage() != null) {
            ((WatchNowActivity)activity).setBackgroundImage(movie.getImage());
        }

        // The two-argument getColor only exists from API 23 (M). Older versions use the
        // one-argument form.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            view.setBackgroundColor(activity.getResources().getColor(R.color._white));
        } else {
            view.setBackgroundColor(activity.getResources().getColor(R.color._white, null));
        }

        ((TextView)view.findViewById(R.id.title)).setText(movie.getTitle());

        // The subtitle is hidden unless there are at least three cast entries. With three or more,
        // only the first two are joined: for cast [A, B, C] the subtitle is "A, B".
        if (movie.getCast() == null || movie.getCast().size() < 3) {
            view.findViewById(R.id.subtitle).setVisibility(View.GONE);
        } else {
            LinkedList<String> actors = new LinkedList<>();
            for (int actorIndex = 0; actorIndex < 2; actorIndex++) {
                actors.add(movie.getCast().get(actorIndex).getActor());
            }

            ((TextView)view.findViewById(R.id.subtitle)).setText(ComicFanUtil.stringJoin(actors, ", "));
            // The subtitle is made visible again because a recycled row may have been hidden by an
            // earlier bind.
            view.findViewById(R.id.subtitle).setVisibility(View.VISIBLE);
        }

        if (movie.getImage() != null) {
            view.findViewById(R.id.thumbnail).setVisibility(View.VISIBLE);
            ImageUtil.setUrlDrawable((SimpleDraweeView) view.findViewById(R.id.thumbnail), movie.getImage(),
                    null, ImageUtil.IMAGE_TYPE_MAIN, null);
        } else {
            view.findViewById(R.id.thumbnail).setVisibility(View.GONE);
        }

        // The provider strip is cleared first, so a recycled row does not keep the previous
        // movie's logos.
        providerScroll.setAdapter(null);
        if (movie.getOnlineVideos() != null && !movie.getOnlineVideos().isEmpty()) {
            for(OnlineVideo onlineVideo : movie.getOnlineVideos()) {
                // The key is the provider's root id, so repeated providers collapse to one logo.
                providerImages.put(onlineVideo.getProvider().getRootId(), onlineVideo.getProvider().getImage());
            }

            providerScroll.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            providerScroll.setAdapter(new LogoScrollAdapter(providerImages, activity, LogoScrollAdapter.TYPE_WATCH_NOW));
        }

        view.setOnClickListener(new MovieOnClickListener(activity, movie.getRootId()));
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    public void setData(SparseArray<Movie> movies) {
        // The clone keeps later changes to the caller's array out of the adapter's rows. The Movie
        // objects are shared.
        data = movies.clone();
    }

    public void removeAll() {
        if (data != null) {
            data.clear();
        }
    }
}
