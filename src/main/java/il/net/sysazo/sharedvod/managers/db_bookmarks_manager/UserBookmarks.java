/*
 * Realm model for the single bookmarks row: a numeric id, which DBBookmarksManager sets to 1, and
 * the bookmarks serialized as one JSON string.
 */
package il.net.sysazo.sharedvod.managers.db_bookmarks_manager;

import io.realm.RealmObject;

public class UserBookmarks extends RealmObject {
    private long id;
    private String bookmarks;

    public UserBookmarks() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getBookmarks() {
        return bookmarks;
    }

    public void setBookmarks(String bookmarks) {
        this.bookmarks = bookmarks;
    }
}
