/*
 * Checks that DBSearchHistoryManager stores a whole serialized SearchResponse on each save and
 * returns its items in the same order. The helper builds that JSON from ids and marks an item
 * editorial when its id starts with "e", so both order and flag can be read off the ids.
 */
package il.net.sysazo.sharedvod.managers.db_search_history_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import il.net.sysazo.sharedvod.networking.models.SearchItem;
import il.net.sysazo.sharedvod.networking.models.SearchResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The search history as SearchFragment keeps it: each save replaces the stored list, and it reads
 * back in the order saved (newest first), editorial flag included.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchHistoryTest {

    /**
     * For example, history("e3", "n2") gives two items, e3 editorial and n2 not. Each has title
     * "t-" plus its id and universe 10, and both are wrapped in a SearchResponse and serialized
     * with createJSONObject.
     */
    private static JSONObject history(String... ids) throws Exception {
        ArrayList<SearchItem> items = new ArrayList<>();
        for (String id : ids) {
            SearchItem item = new SearchItem();
            item.parcelJsonObject(new JSONObject().put("id", id).put("title", "t-" + id)
                    .put("universeID", "10").put("isEditorial", id.startsWith("e")));
            items.add(item);
        }
        SearchResponse response = new SearchResponse();
        response.setSearchResults(items);
        return response.createJSONObject();
    }

    private static List<String> ids(List<SearchItem> items) {
        List<String> out = new ArrayList<>();
        for (SearchItem item : items) {
            out.add(item.getId());
        }
        return out;
    }

    @Test
    public void historyReadsBackInSavedOrderAndEachSaveReplacesIt() throws Exception {
        DBSearchHistoryManager manager = new DBSearchHistoryManager();
        manager.insertSearchHistory(history("e3", "n2", "e1"));
        assertEquals(List.of("e3", "n2", "e1"), ids(manager.getSearchHistory()));

        // The second save carries the whole new list, n4 in front of the old three. It replaces
        // the stored list rather than appending to it, so the read yields four items, not seven.
        manager.insertSearchHistory(history("n4", "e3", "n2", "e1"));
        ArrayList<SearchItem> stored = manager.getSearchHistory();
        assertEquals(List.of("n4", "e3", "n2", "e1"), ids(stored));
        assertFalse(stored.get(0).isEditorial());
        assertTrue(stored.get(1).isEditorial());

        manager.deleteSearchHistory();
        assertFalse(manager.searchHistoryExist());
        // After deletion getSearchHistory returns an empty list, not null.
        assertTrue(manager.getSearchHistory().isEmpty());
    }
}
