/*
 * Records one user activity: a description, a points value, a last-modified time, an image and
 * links to any of nine kinds of catalog entity. toJSON turns the activity into a JSON object, and
 * OrderBy.Time sorts activities by their last-modified time.
 */
package com.jalmelio.comicfan.model;

import android.util.Log;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class RecentActivity implements Serializable {

    private String activityDescription;
    private int points;
    private Date lastModifiedDate;
    private Character character;
    private Comic comic;
    private Game game;
    private Episode episode;
    private Publisher publisher;
    private Movie movie;
    private Series series;
    private Team team;
    private TvShow tvshow;
    private Image image;

    public String getActivityDescription() {
        return activityDescription;
    }

    public void setActivityDescription(String activityDescription) {
        this.activityDescription = activityDescription;
    }

    public Character getCharacter() {
        return character;
    }

    public void setCharacter(Character character) {
        this.character = character;
    }

    public Comic getComic() {
        return comic;
    }

    public void setComic(Comic comic) {
        this.comic = comic;
    }

    public Game getGame() {
        return game;
    }

    public void setGame(Game game) {
        this.game = game;
    }

    public Episode getEpisode() {
        return episode;
    }

    public void setEpisode(Episode episode) {
        this.episode = episode;
    }

    public Publisher getPublisher() {
        return publisher;
    }

    public void setPublisher(Publisher publisher) {
        this.publisher = publisher;
    }

    public Movie getMovie() {
        return movie;
    }

    public void setMovie(Movie movie) {
        this.movie = movie;
    }

    public Series getSeries() {
        return series;
    }

    public void setSeries(Series series) {
        this.series = series;
    }

    public Team getTeam() {
        return team;
    }

    public void setTeam(Team team) {
        this.team = team;
    }

    public TvShow getTvshow() {
        return tvshow;
    }

    public void setTvshow(TvShow tvshow) {
        this.tvshow = tvshow;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public Date getLastModifiedDate() {
        return lastModifiedDate;
    }

    public void setLastModifiedDate(Date lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }

    /**
     * Builds a new object on each call. Nested entities go in only when set, each through its own
     * toJSON, and the image is not written.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        // The pattern yields English day and month abbreviations plus the zone name. Setting UTC
        // on the formatter makes the output the same whatever the device's time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            json.put("activityDescription", this.activityDescription);
            json.put("points", this.points);
            if (this.getLastModifiedDate() != null) json.put("lastModifiedDate", sdf.format(this.lastModifiedDate));
            else json.put("lastModifiedDate", sdf.format(Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTime()));
            if (this.character != null) json.put("character", this.character.toJSON());
            if (this.game != null) json.put("game", this.game.toJSON());
            if (this.movie != null) json.put("movie", this.movie.toJSON());
            if (this.publisher != null) json.put("publisher", this.publisher.toJSON());
            if (this.series != null) json.put("series", this.series.toJSON());
            if (this.team != null) json.put("team", this.team.toJSON());
            if (this.tvshow != null) json.put("tvshow", this.tvshow.toJSON());
            if (this.comic != null) json.put("comic", this.comic.toJSON());
            if (this.episode != null) json.put("episode", this.episode.toJSON());

        } catch (JSONException e) {
            // A failing put is only logged at debug level, and the caller still gets the object
            // with whatever keys were added before the failure.
            Log.d("RecentActivity", "JSON Error: " + e);
        }
        return json;
    }

    public enum OrderBy implements Comparator<RecentActivity> {

        Time {
            // A null activity or a missing time counts as 0 ms, so it sorts with, and ties
            // against, an activity dated at the epoch.
            public int compare(RecentActivity a1, RecentActivity a2) {
                long v1;
                long v2;
                if (a1 != null && a1.getLastModifiedDate() != null) v1 = a1.getLastModifiedDate().getTime();
                else v1 = 0; // null first
                if (a2 != null && a2.getLastModifiedDate() != null) v2 = a2.getLastModifiedDate().getTime();
                else v2 = 0; // null first
                // Compares explicitly instead of returning a cast difference: two times about
                // 2,500,000,000 ms apart would overflow an int and flip the sign.
                return v1 < v2 ? -1 : v1 > v2 ? 1 : 0;
            }
        };

        /**
         * Newest first, with undated activities moved to the end.
         */
        public Comparator<RecentActivity> descending() {
            return Collections.reverseOrder(this);
        }

        public Comparator<RecentActivity> ascending() {
            return this;
        }

        public abstract int compare(RecentActivity a1, RecentActivity a2);

    }
}
