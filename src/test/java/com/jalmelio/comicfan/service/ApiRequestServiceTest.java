/*
 * Sends requests through ApiRequestService with Requests.send, against the API server the test run
 * points the app at. Each test checks the final result code and bundle that reach the receiver, or
 * the character that CharacterCache holds afterwards.
 */
package com.jalmelio.comicfan.service;

import com.jalmelio.comicfan.cache.CharacterCache;
import com.jalmelio.comicfan.model.ApiResult;
import com.jalmelio.comicfan.testing.Requests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestServiceTest {

    @Test
    public void featuredCharactersComeBackThroughTheReceiver() {
        // Request type 1 with two name-value pairs; Requests.send turns them into paramNames and a
        // params bundle.
        Requests answer = Requests.send("http://api.sample-host.example/comicfan/featured.json", 1,
                "items", "12", "type", "characters");

        // Code 1 is the final result that Requests waits for, and the bundle echoes the request
        // type.
        assertEquals(1, answer.code);
        assertEquals(1, answer.data.getInt("requestType"));
        List<ApiResult> results = answer.data.getParcelableArrayList("results");
        assertFalse(results.isEmpty());
        for (ApiResult result : results) {
            assertEquals("Character", result.getType());
        }
    }

    @Test
    public void characterDetailIsCachedByRootId() {
        Requests answer = Requests.send("http://api.service.example/app/character/401.json", 2);

        assertEquals(1, answer.code);
        // The detail request for id 401 must leave a full character in CharacterCache under that
        // id.
        com.jalmelio.comicfan.model.Character character = CharacterCache.getInstance().get(401L);
        assertNotNull(character);
        assertEquals("Dana Reyes", character.getName());
        assertTrue(character.isFullObject());
    }

    @Test
    public void unknownIdGivesNoResult() {
        Requests answer = Requests.send("http://api.service.example/app/character/999999.json", 2);

        // An unknown id passes if the request ends with code 2 or with an empty results list.
        assertTrue(answer.code == 2 || ((List<?>) answer.data.getParcelableArrayList("results")).isEmpty());
    }
}
