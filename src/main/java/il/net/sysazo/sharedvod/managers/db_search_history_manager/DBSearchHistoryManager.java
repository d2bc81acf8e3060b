package il.net.sysazo.sharedvod.managers.db_search_history_manager;

import il.net.sysazo.sharedvod.networking.models.SearchItem;
import il.net.sysazo.sharedvod.networking.models.SearchResponse;

import java.util.ArrayList;

import org.json.JSONObject;

import io.realm.Realm;

/**
 * Keeps one SearchHistoryItems row, looked up by id 1: the search history as SearchFragment
 * orders and trims it (newest first), saved whole on every change.
 */
public class DBSearchHistoryManager {

    public DBSearchHistoryManager() {
    }

    /**
     * Replaces the stored history with the given one, synchronously. A null object stores
     * nothing.
     */
    public void insertSearchHistory(final JSONObject searchHistory) {
        if (searchHistory == null) return;
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                SearchHistoryItems items = realm.where(SearchHistoryItems.class).equalTo("id", 1)
                        .findFirst();
                if (items == null) {
                    items = realm.createObject(SearchHistoryItems.class);
                    items.setId(1);
                }
                items.setSearchHistory(searchHistory.toString());
            }
        });
        realm.close();
    }

    /**
     * The stored items in their saved order, read back through SearchResponse.parcelJsonObject.
     * Never null; the list is the caller's to change.
     */
    public ArrayList<SearchItem> getSearchHistory() {
        Realm realm = Realm.getDefaultInstance();
        SearchHistoryItems items = realm.where(SearchHistoryItems.class).equalTo("id", 1)
                .findFirst();
        String json = items != null ? items.getSearchHistory() : null;
        realm.close();
        ArrayList<SearchItem> history = new ArrayList<>();
        if (json == null) return history;
        SearchResponse response = new SearchResponse();
        response.parcelJsonObject(json);
        if (response.getSearchResults() != null) {
            history.addAll(response.getSearchResults());
        }
        return history;
    }

    public boolean searchHistoryExist() {
        Realm realm = Realm.getDefaultInstance();
        SearchHistoryItems items = realm.where(SearchHistoryItems.class).equalTo("id", 1)
                .findFirst();
        boolean exists = items != null && items.getSearchHistory() != null;
        realm.close();
        return exists;
    }

    public void deleteSearchHistory() {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                SearchHistoryItems items = realm.where(SearchHistoryItems.class).equalTo("id", 1)
                        .findFirst();
                if (items != null) {
                    items.deleteFromRealm();
                }
            }
        });
        realm.close();
    }
}
