package com.jalmelio.comicfan.listener;

import android.content.Intent;
import android.view.View;

import com.jalmelio.comicfan.ComicfanBaseActivity;
import com.jalmelio.comicfan.VideoPlayerActivity;
import com.jalmelio.comicfan.cache.GameCache;
import com.jalmelio.comicfan.cache.MovieCache;
import com.jalmelio.comicfan.model.Game;
import com.jalmelio.comicfan.model.Movie;

/**
 * Opens VideoPlayerActivity for the video at a given position in the gallery of the item with
 * rootId. Only movies (the trailer, always item 0) and games (their videos, items 0 to n-1) have
 * videos; any other item gets no url, which the player shows as an error.
 */
public class VideoOnClickListener implements View.OnClickListener {

    private String type;
    private int position;
    private long rootId;
    private ComicfanBaseActivity activity;

    public VideoOnClickListener(ComicfanBaseActivity activity, String type, int position, long rootId) {
        this.activity = activity;
        this.type = type;
        this.position = position;
        this.rootId = rootId;
    }

    @Override
    public void onClick(View view) {
        String url = null;
        String name = null;
        String category = null;

        if ("Movie".equalsIgnoreCase(type)) {
            Movie movie = MovieCache.getInstance().get(rootId);
            if (movie != null) {
                name = movie.getTitle();
                if (movie.getTrailer() != null) {
                    url = movie.getTrailer().getUrl();
                }
            }
            category = "movies";
        } else if ("Game".equalsIgnoreCase(type)) {
            Game game = GameCache.getInstance().get(rootId);
            if (game != null) {
                name = game.getName();
                if (game.getVideos() != null && position < game.getVideos().size()) {
                    url = game.getVideos().get(position).getUrl();
                }
            }
            category = "games";
        }

        Intent videoIntent = new Intent(this.activity, VideoPlayerActivity.class);
        videoIntent.putExtra("url", url);
        videoIntent.putExtra("name", name);
        videoIntent.putExtra("id", rootId);
        videoIntent.putExtra("category", category);
        // The player names its screen view after this value, e.g. "movie_video_player".
        videoIntent.putExtra("type", type != null ? type.toLowerCase() : null);

        activity.startActivity(videoIntent);
    }
}
