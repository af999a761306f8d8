/*
 * Tests JsonFactory's cache keys and its org.json parsing of the API answers, along with the
 * singleton caches that parsing fills. fetch clears the GenericCache entry for a URL before a
 * synchronous request, so each answer is parsed anew; the typed caches are then read to see what
 * parsing stored. The Requests tests go through the request path instead, and point the
 * comicfan.api system property at an unreachable address to tell cached answers from ones that
 * need the network. Cache contents carry from one call to the next within a test, so the order of
 * calls matters.
 */
package com.jalmelio.comicfan.factory;

import com.jalmelio.comicfan.cache.CharacterCache;
import com.jalmelio.comicfan.cache.ComicCache;
import com.jalmelio.comicfan.cache.ComicListCache;
import com.jalmelio.comicfan.cache.EpisodeCache;
import com.jalmelio.comicfan.cache.EpisodeListCache;
import com.jalmelio.comicfan.cache.GameCache;
import com.jalmelio.comicfan.cache.GenericCache;
import com.jalmelio.comicfan.cache.MovieCache;
import com.jalmelio.comicfan.cache.NewsItemCache;
import com.jalmelio.comicfan.cache.PublisherCache;
import com.jalmelio.comicfan.cache.PublisherListCache;
import com.jalmelio.comicfan.cache.TeamCache;
import com.jalmelio.comicfan.cache.TeamMembersCache;
import com.jalmelio.comicfan.cache.TvShowCache;
import com.jalmelio.comicfan.model.ApiResult;
import com.jalmelio.comicfan.model.Game;
import com.jalmelio.comicfan.model.Movie;
import com.jalmelio.comicfan.testing.Requests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the caches and the org.json parsing of JsonFactory rest on. */
@RunWith(RobolectricTestRunner.class)
public class JsonFactoryTest {

    @Test
    public void theCacheKeyIsThePathAndQueryOfTheUrlFlattened() {
        // Keys drop the host, the comicfan prefix and the .json suffix, and join path and query
        // words with underscores. For example, featured.json?items=12&type=characters becomes
        // featured_items_12_type_characters, while app/character/401 keeps app.
        assertEquals("featured_items_12_type_characters",
                JsonFactory.getKey("http://api.sample-host.example/comicfan/featured.json?items=12&type=characters"));
        assertEquals(JsonFactory.getKey("http://api.service.example/app/character/401.json"),
                JsonFactory.getKey("http://api.backend.example/app/character/401.json"));
        assertEquals("app_character_401", JsonFactory.getKey("http://api.backend.example/app/character/401.json"));
        assertEquals("series_new_releases", JsonFactory.getKey("http://api.service.example/comicfan/series/new-releases.json"));
        // The query is decoded and lowercased, and plus, comma and hyphen all become underscores:
        // Night+Warden%2CX-Men gives night_warden_x_men.
        assertEquals("search_query_night_warden_x_men",
                JsonFactory.getKey("http://api.sampleapps.example/comicfan/search.json?query=Night+Warden%2CX-Men"));
        // A longer key is cut to 50 characters, and a string that is no URL gives null.
        assertEquals(50, JsonFactory.getKey("http://api.service.example/comicfan/search.json?query="
                + "a-very-long-query-that-goes-on-and-on-and-on").length());
        assertNull(JsonFactory.getKey("not a url"));
    }

    @Test
    public void eachKindOfObjectIsParsedFromTheStandInsAnswers() {
        // Results are looked up by type and name through byName, since their order is not checked.
        Map<String, ApiResult> featured = byName(fetch("/comicfan/featured.json?items=5"));
        assertEquals("Character", featured.get("Character:Captain Comet").getType());
        assertEquals("Dana Reyes", featured.get("Character:Captain Comet").getDescription());
        assertEquals("Starlight Comics", featured.get("Character:Captain Comet").getMetaData());
        assertEquals("3 Issues", featured.get("Comic Series:Captain Comet").getMetaData());
                assertEquals("Starlight Comics", featured.get("Team:Shadow Syndicate").getDescription());
        assertEquals("4 Episodes", featured.get("TV Show:Comet Corps: Animated").getDescription());
        assertEquals("T", featured.get("Game:Night Warden: Rooftops").getMetaData());
        // Parsing the featured list also files team members and a publisher's items, the latter as
        // kind_id strings such as character_401.
        assertTrue(TeamMembersCache.getInstance().get(501L).contains(401L));
        assertTrue(PublisherListCache.getInstance().get(101L).containsAll(List.of("character_401", "series_201", "team_501")));

        Map<String, ApiResult> releases = byName(fetch("/comicfan/series/new-releases.json"));
        assertTrue(releases.containsKey("Comic Issue:Captain Comet Issue #2"));
        // A comic issue in the list brings its series along, and the series' issue list gains the
        // issue id.
        assertEquals("Captain Comet", ComicCache.getInstance().get(302L).getSeries().getName());
        assertTrue(ComicListCache.getInstance().get(201L).contains(302L));

        Map<String, ApiResult> episodes = byName(fetch("/comicfan/tvshows/new-episodes.json"));
        assertEquals("S2 E1", episodes.get("Episode:Return Orbit").getDescription());
        assertEquals("Comet Corps: Animated", EpisodeCache.getInstance().get(803L).getTvshow().getTitle());
        assertTrue(EpisodeListCache.getInstance().get(701L).contains(803L));

        Map<String, ApiResult> news = byName(fetch("/news.json"));
        assertTrue(news.containsKey("News:Night Warden Chronicles renewed"));
        assertEquals("Comic Fan Daily", NewsItemCache.getInstance().get(1002L).getSource().getName());

        // Results of the detail requests are not checked; the test reads what they stored in
        // PublisherCache and TvShowCache.
        fetch("/app/publisher/101.json");
        assertEquals(3, PublisherCache.getInstance().get(101L).getTotalSeries());
        fetch("/app/tvshow/702.json");
        assertEquals("Orbit TV", TvShowCache.getInstance().get(702L).getOriginalNetwork().getName());

        ApiResult firstFlight = byName(fetch("/app/movie/601.json")).get("Movie:Captain Comet: First Flight");
        // The movie's list metadata is expected as two names joined by a comma and a space.
        assertEquals("Ava Brooks, Marcus Lee", firstFlight.getMetaData());
        Movie movie = MovieCache.getInstance().get(601L);
        // The movie detail is stored as a full object with its online videos, provider and viewing
        // options.
        assertTrue(movie.isFullObject());
        assertEquals("StreamBox", movie.getOnlineVideos().get(0).getProvider().getName());
        assertEquals("rental", movie.getOnlineVideos().get(0).getViewingOptions().get(0).getLicense());

        fetch("/app/game/901.json");
        Game game = GameCache.getInstance().get(901L);
        assertEquals(2, game.getPlatforms().size());
        assertEquals("Pixel Games Market", game.getInventoryItems().get(0).getRetailer().getName());
    }

    @Test
    public void aListItemDoesNotReplaceTheFullObjectInTheCache() {
        // The detail request stores character 402 as a full object with credits.
        fetch("/app/character/402.json");
        assertTrue(CharacterCache.getInstance().get(402L).isFullObject());

        ApiResult warden = byName(fetch("/comicfan/most-popular.json?items=5&type=characters")).get("Character:Night Warden");
        // After a list answer names the same character, the cache still holds the full object, and
        // the list item reports that it is there.
        assertTrue(CharacterCache.getInstance().get(402L).isFullObject());
        assertFalse(CharacterCache.getInstance().get(402L).getCredits().isEmpty());
        assertTrue(warden.isFullObjectInCache());
    }

    @Test
    public void aSecondRequestForTheSameListIsServedFromTheCache() throws IOException {
        String teams = "http://api.sample-host.example/comicfan/most-popular.json";
        String search = "http://api.sampleapps.example/comicfan/search.json";
        // Fills the caches for the teams list, team 501's detail and the search before the API
        // address is taken away.
        Requests first = Requests.send(teams, 0, "items", "3", "type", "teams");
        assertEquals(1, first.code);
        assertEquals(1, Requests.send("http://api.service.example/app/team/501.json", 7).code);
        // the search's first result, the team, is then held only as a list item
        TeamCache.getInstance().remove(502L);
        // Removing team 502 and the search's cached answer makes the search be fetched and parsed
        // now.
        GenericCache.getInstance().remove(JsonFactory.getKey(search + "?query=syndicate"));
        assertEquals(1, Requests.send(search, 14, "query", "syndicate").code);

        String api = System.getProperty("comicfan.api");
        // From here on no request can reach a server, so any answer with the first round's code
        // must come from the cache.
        System.setProperty("comicfan.api", unreachable());
        try {
            Requests second = Requests.send(teams, 0, "items", "3", "type", "teams");
            assertEquals(1, second.code);
            // The second answer must hold the same team names in the same order as the first.
            assertEquals(names(first), names(second));
            // a detail is reused because it holds a full object; a search is asked again
            assertEquals(1, Requests.send("http://api.service.example/app/team/501.json", 7).code);
            assertEquals(2, Requests.send(search, 14, "query", "syndicate").code);
        } finally {
            // Restores the earlier API address so later requests reach the server again.
            System.setProperty("comicfan.api", api);
        }
    }

    @Test
    public void aListAskedAgainIsReadFromTheNewAnswer() {
        String search = "http://api.sampleapps.example/comicfan/search.json";
        // The first search result is team 502, which is not yet held as a full object.
        ApiResult team = Requests.send(search, 14, "query", "syndicate").data.<ApiResult>getParcelableArrayList("results").get(0);
        assertEquals(502, team.getRootId());
        assertFalse(team.isFullObjectInCache());

        // Fetching team 502's detail stores the full object, so the repeated search must now
        // report it as full in cache.
        assertEquals(1, Requests.send("http://api.service.example/app/team/502.json", 7).code);
        team = Requests.send(search, 14, "query", "syndicate").data.<ApiResult>getParcelableArrayList("results").get(0);
        assertTrue(team.isFullObjectInCache());
    }

    /** Fetches a stand-in answer on the synchronous (org.json) path, parsed afresh. */
    private static List<ApiResult> fetch(String pathAndQuery) {
        // Every fetch uses the same host, which the key ignores.
        String url = "http://api.service.example" + pathAndQuery;
        GenericCache.getInstance().remove(JsonFactory.getKey(url));
        return JsonFactory.getInstance().makeSynchronousRequest(url, null);
    }

    /** The results by "type:name". */
    private static Map<String, ApiResult> byName(List<ApiResult> results) {
        Map<String, ApiResult> byName = new HashMap<>();
        for (ApiResult result : results) {
            // A later result with the same type and name replaces an earlier one.
            byName.put(result.getType() + ":" + result.getName(), result);
        }
        return byName;
    }

    private static List<String> names(Requests answer) {
        List<String> names = new ArrayList<>();
        for (ApiResult result : answer.data.<ApiResult>getParcelableArrayList("results")) {
            names.add(result.getName());
        }
        return names;
    }

    /** A base URL on this machine where nothing listens. */
    private static String unreachable() throws IOException {
        // Port 0 lets the system pick a free loopback port. The socket closes when the try block
        // ends, so nothing listens there when the URL is used.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + socket.getLocalPort();
        }
    }
}
