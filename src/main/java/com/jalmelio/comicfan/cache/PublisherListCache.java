/*
 * Stores, per long key, a list of tagged ids such as "character_12", "series_5" or "team_4", and
 * rebuilds typed lists from them. Each getter keeps the ids with its own prefix, parses the rest
 * as a long, and fetches the object from CharacterCache, SeriesCache or TeamCache, skipping ids
 * that cache lacks. Those caches and this one must be initialised first.
 */
package com.jalmelio.comicfan.cache;

import android.content.Context;

import com.jalmelio.comicfan.model.Character;
import com.jalmelio.comicfan.model.Series;
import com.jalmelio.comicfan.model.Team;

import java.util.ArrayList;
import java.util.List;

public class PublisherListCache extends TwoLevelLruCache<Long, List<String>> {
    private static PublisherListCache singleton;

    private PublisherListCache(Context context) {
        super(context, "publisherlist");
    }

    public static PublisherListCache getInstance() {
        return singleton;
    }

    public static void init(Context context) {
        if (singleton == null)
            singleton = new PublisherListCache(context);
    }

    /**
     * Returns null unless at least one character is found; for ["character_12", "team_4"] with
     * character 12 cached, the result is a one-element list.
     */
    public List<Character> getCharacters(long key) {
        List<String> ids = singleton.get(key);
        List<Character> characters = null;
        if (ids != null && !ids.isEmpty()) {
            for (String id : ids) {
                if (id.startsWith("character_")) {
                    // A suffix that is not a number makes Long.parseLong throw
                    // NumberFormatException.
                    Character c = CharacterCache.getInstance().get(Long.parseLong(id.replace("character_", "")));
                    if (c != null) {
                        if (characters == null)
                            characters = new ArrayList<>();
                        characters.add(c);
                    }
                }
            }
        }
        return characters;
    }

    /**
     * Unlike the other two getters, this creates the list as soon as any ids are stored, so a
     * stored list with no cached series gives an empty list rather than null.
     */
    public List<Series> getSeries(long key) {
        List<String> ids = singleton.get(key);
        List<Series> series = null;
        if (ids != null && !ids.isEmpty()) {
            series = new ArrayList<>();
            for (String id : ids) {
                if (id.startsWith("series_")) {
                    Series s = SeriesCache.getInstance().get(Long.parseLong(id.replace("series_", "")));
                    if (s != null) {
                        if (series == null)
                            series = new ArrayList<>();
                        series.add(s);
                    }
                }
            }
        }
        return series;
    }

    public List<Team> getTeams(long key) {
        List<String> ids = singleton.get(key);
        List<Team> teams = null;
        if (ids != null && !ids.isEmpty()) {
            for (String id : ids) {
                if (id.startsWith("team_")) {
                    Team t = TeamCache.getInstance().get(Long.parseLong(id.replace("team_", "")));
                    if (t != null) {
                        if (teams == null)
                            teams = new ArrayList<>();
                        teams.add(t);
                    }
                }
            }
        }
        return teams;
    }
}
