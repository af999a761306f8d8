/*
 * Holds one decoded API response. Jackson fills whichever entity lists and user the response
 * carries and ignores keys with no matching property. No field is checked against another, so the
 * lists, the user and the totals are independent values.
 */
package com.jalmelio.comicfan.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * An API response as Jackson reads it: one list per kind of entity, the user for user calls, and
 * the paging totals.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Results {

    /**
     * totalResults and limit are primitives, so a response without them leaves 0, which cannot be
     * told apart from a real 0.
     */
    private int totalResults;
    private int limit;
    /**
     * A list absent from the response stays null rather than empty, so check for null before
     * iterating.
     */
    private List<Movie> movies;
    private List<Comic> comics;
    private List<Game> games;
    private List<Team> teams;
    /**
     * Jackson derives the property name from getTvshows and setTvshows, so the JSON key must be
     * "tvshows" spelled exactly that way.
     */
    private List<TvShow> tvshows;
    private List<Episode> episodes;
    private List<Character> characters;
    private List<Series> series;
    private List<Publisher> publishers;
    private List<NewsItem> newsItems;
    /**
     * Stays null unless the response includes a user object.
     */
    private User user;

    public int getTotalResults() {
        return totalResults;
    }

    public void setTotalResults(int totalResults) {
        this.totalResults = totalResults;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public List<Movie> getMovies() {
        return movies;
    }

    public void setMovies(List<Movie> movies) {
        this.movies = movies;
    }

    public List<Comic> getComics() {
        return comics;
    }

    public void setComics(List<Comic> comics) {
        this.comics = comics;
    }

    public List<Game> getGames() {
        return games;
    }

    public void setGames(List<Game> games) {
        this.games = games;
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

    public List<Episode> getEpisodes() {
        return episodes;
    }

    public void setEpisodes(List<Episode> episodes) {
        this.episodes = episodes;
    }

    public List<Character> getCharacters() {
        return characters;
    }

    public void setCharacters(List<Character> characters) {
        this.characters = characters;
    }

    public List<Series> getSeries() {
        return series;
    }

    public void setSeries(List<Series> series) {
        this.series = series;
    }

    public List<Publisher> getPublishers() {
        return publishers;
    }

    public void setPublishers(List<Publisher> publishers) {
        this.publishers = publishers;
    }

    public List<NewsItem> getNewsItems() {
        return newsItems;
    }

    public void setNewsItems(List<NewsItem> newsItems) {
        this.newsItems = newsItems;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
