/*
 * Holds a user's favorites as seven lists, one per entity kind, each filled by Jackson or a setter
 * and handed back by its getter as the same list object. toJSON builds a JSONObject by passing
 * each list through toJSONArray, which asks every non-null entity for its own JSON. Being
 * Serializable, the whole set can be passed around as one object.
 */
package com.jalmelio.comicfan.model;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's favorite entities by kind. The lists are kept as given, so callers add to and remove
 * from them in place.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserFavorites implements Serializable {

    /**
     * Null until set; null and empty lists are treated differently by toJSON.
     */
    private List<Character> characters;
    private List<Game> games;
    private List<Movie> movies;
    private List<Publisher> publishers;
    private List<Series> series;
    private List<Team> teams;
    private List<TvShow> tvshows;

    public List<Character> getCharacters() {
        return characters;
    }

    public void setCharacters(List<Character> characters) {
        this.characters = characters;
    }

    public List<Game> getGames() {
        return games;
    }

    public void setGames(List<Game> games) {
        this.games = games;
    }

    public List<Movie> getMovies() {
        return movies;
    }

    public void setMovies(List<Movie> movies) {
        this.movies = movies;
    }

    public List<Publisher> getPublishers() {
        return publishers;
    }

    public void setPublishers(List<Publisher> publishers) {
        this.publishers = publishers;
    }

    public List<Series> getSeries() {
        return series;
    }

    public void setSeries(List<Series> series) {
        this.series = series;
    }

    public List<Team> getTeams() {
        return teams;
    }

    public void setTeams(List<Team> teams) {
        this.teams = teams;
    }

    public List<TvShow> getTvshows() {
        return tvshows;
    }

    public void setTvshows(List<TvShow> tvshows) {
        this.tvshows = tvshows;
    }

    /**
     * One array per kind that is set, under the same keys the API sends favorites in.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();

        try {
            // JSONObject.put with a null value removes the key, so a kind whose list is null is
            // left out instead of being written as null.
            json.put("characters", toJSONArray(characters));
            json.put("games", toJSONArray(games));
            json.put("movies", toJSONArray(movies));
            json.put("publishers", toJSONArray(publishers));
            json.put("series", toJSONArray(series));
            json.put("teams", toJSONArray(teams));
            json.put("tvshows", toJSONArray(tvshows));
        } catch (JSONException je) {
            Log.d("UserFavorites", "JSON Error: " + je);
        }

        return json;
    }

    /**
     * Null in gives null out, which is what lets toJSON drop that kind; an empty list gives an
     * empty array, which is kept.
     */
    private static JSONArray toJSONArray(List<? extends BaseEntity> entities) {
        if (entities == null) {
            return null;
        }
        JSONArray array = new JSONArray();
        for (BaseEntity entity : entities) {
            // Null entries are skipped, so a list of 3 with one null gives an array of 2.
            if (entity != null) {
                array.put(entity.toJSON());
            }
        }
        return array;
    }
}
