/*
 * Unit tests for WatchListContentAdapter, fed with lists that Gson parses from JSON built by the
 * movie and episode helpers. Each test checks how the entries are grouped into headers and
 * children, and how setContentPlayPositions maps content ids to programs' elapsed times.
 */
package ca.valdetro.adapters;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import ca.valdetro.AppTestCase;
import ca.valdetro.gsonmodels.WatchListItemModel;
import ca.valdetro.objects.VCSDocument;

/** The watch list's rules: episodes folded under their series and season, positions matched by content id. */
@RunWith(RobolectricTestRunner.class)
public class WatchListContentAdapterTest extends AppTestCase {

    @Test
    public void onlyConsecutiveEpisodesOfOneSeasonShareAHeader() throws Exception {
        // Only 405 and 406 are consecutive episodes of season 302, so they share a group. The
        // movie gets a group with no children. Episode 407, back in season 302 but after the
        // movie, starts its own group. Episode 409 of season 303 and episode 401 of season 301
        // each start one more. That makes 5 groups with children [2, 0, 1, 1, 1].
        WatchListContentAdapter adapter = adapter(episode(405, 201, 302), episode(406, 201, 302), movie(102),
                episode(407, 201, 302), episode(409, 202, 303), episode(401, 201, 301));
        assertEquals(5, adapter.getGroupCount());
        int[] children = new int[5];
        for (int i = 0; i < 5; i++) {
            children[i] = adapter.getChildrenCount(i);
        }
        assertEquals("[2, 0, 1, 1, 1]", Arrays.toString(children));
        // Within a group, children keep their input order, so 406 is the second child.
        assertEquals(406, adapter.getChild(0, 1).getWatchListProgram().getIdInteger());
    }

    @Test
    public void aPositionGoesToTheProgramWhoseIdEndsTheContentId() throws Exception {
        WatchListContentAdapter adapter = adapter(movie(102), movie(1102), episode(405, 201, 302), episode(406, 201, 302));
        // "11_1102" also ends in the digits 102, yet only the 1102 movie must get 3000 seconds.
        // The 102 movie and episode 405, which have no position, stay at 0.
        adapter.setContentPlayPositions(new ArrayList<>(Arrays.asList(position("11_1102", 3000), position("11_406", 900))));
        assertEquals(0, ((WatchListItemModel) adapter.getGroup(0)).getWatchListProgram().getMediaElapsedTime());
        assertEquals(3000, ((WatchListItemModel) adapter.getGroup(1)).getWatchListProgram().getMediaElapsedTime());
        assertEquals(0, adapter.getChild(2, 0).getWatchListProgram().getMediaElapsedTime());
        assertEquals(900, adapter.getChild(2, 1).getWatchListProgram().getMediaElapsedTime());
    }

    private static WatchListContentAdapter adapter(String... items) {
        ArrayList<WatchListItemModel> list = new Gson().fromJson("[" + String.join(",", items) + "]",
                new TypeToken<ArrayList<WatchListItemModel>>() { }.getType());
        WatchListContentAdapter adapter = new WatchListContentAdapter(RuntimeEnvironment.getApplication(), true);
        adapter.addAll(list);
        return adapter;
    }

    private static String movie(int id) {
        // The wrapping entry id is offset by 8000 to keep it apart from the program id; movie(102)
        // gives entry 8102 for program 102.
        return "{\"id\":" + (8000 + id) + ",\"program\":{\"id\":" + id + ",\"type\":\"Movie\",\"runtime\":6000}}";
    }

    private static String episode(int id, int series, int season) {
        return "{\"id\":" + (8000 + id) + ",\"program\":{\"id\":" + id + ",\"type\":\"Episode\",\"runtime\":1800,"
                + "\"season\":{\"id\":" + season + ",\"series\":{\"id\":" + series + "}}}}";
    }

    private static VCSDocument position(String contentId, int seconds) throws Exception {
        // The position is stored as a string under "ph_pos", the form the adapter is given here.
        return new VCSDocument(new JSONObject().put("content_id", contentId).put("ph_pos", String.valueOf(seconds)));
    }
}
