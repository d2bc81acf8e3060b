package il.net.sysazo.sharedvod.managers.db_search_history_manager;

import io.realm.RealmObject;

/**
 * Realm row. DBSearchHistoryManager always uses id 1 and keeps the recent search results, newest
 * first, as the JSON text of SearchResponse.createJSONObject().
 */
public class SearchHistoryItems extends RealmObject {
    private long id;
    private String searchHistory;

    public SearchHistoryItems() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSearchHistory() {
        return searchHistory;
    }

    public void setSearchHistory(String searchHistory) {
        this.searchHistory = searchHistory;
    }
}
