/*
 * Maps a team's long key to its members' character ids in a TwoLevelLruCache named "teammembers";
 * getInstance returns null before init.
 */
package com.jalmelio.comicfan.cache;

import android.content.Context;

import com.jalmelio.comicfan.model.Character;

import java.util.ArrayList;
import java.util.List;

public class TeamMembersCache extends TwoLevelLruCache<Long, List<Long>> {
    private static TeamMembersCache singleton;

    private TeamMembersCache(Context context) {
        super(context, "teammembers");
    }

    public static TeamMembersCache getInstance() {
        return singleton;
    }

    public static void init(Context context) {
        if (singleton == null)
            singleton = new TeamMembersCache(context);
    }

    /**
     * Each id is resolved through CharacterCache and added as returned, so a member that is not
     * cached appears as null and the size equals the id count. Returns null when nothing, or an
     * empty list, is stored.
     */
    public List<Character> getTeamMembers(long key) {
        List<Long> ids = singleton.get(key);
        List<Character> characters = null;
        if (ids != null && !ids.isEmpty()) {
            characters = new ArrayList<>(ids.size());
            for (Long id : ids) {
                Character c = CharacterCache.getInstance().get(id);
                characters.add(c);
            }
        }
        return characters;
    }
}
