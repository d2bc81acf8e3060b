/*
 * Keeps one bookmarks row, id 1, in the default Realm, with the bookmarks held as a JSON string.
 * buildInsertObject turns a BookmarksResponse into an unmanaged UserBookmarks.
 * insertOrUpdateBookmarks stores it: it asks bookmarksExist first, then runs either a synchronous
 * insert or an asynchronous update. fetchUserBookmarks and deleteBookmarks read and remove that
 * same row, and each method opens its own instance from getDefaultInstance.
 */
package il.net.sysazo.sharedvod.managers.db_bookmarks_manager;

import il.velriza.tricom.networking.Pojo.BookmarksResponse;

import io.realm.Realm;

public class DBBookmarksManager {

    public void insertOrUpdateBookmarks(final UserBookmarks userBookmarks) {
        // A row counts as present only when its bookmarks string is non-null, so a row with id 1
        // but null bookmarks goes down the insert path.
        if (bookmarksExist()) {
            updateBookmarks(userBookmarks);
        } else insertBookmarks(userBookmarks);
    }

    private void insertBookmarks(final UserBookmarks userBookmarks) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // A row found here is reused, which covers the null-bookmarks case above, so the insert
        // never adds a second row with id 1.
        UserBookmarks bm = realm.where(UserBookmarks.class).equalTo("id", 1).findFirst();
        if (bm == null) bm = realm.createObject(UserBookmarks.class);
        bm.setId(1);
        bm.setBookmarks(userBookmarks.getBookmarks());
        realm.commitTransaction();
        realm.close();
    }

    private void updateBookmarks(final UserBookmarks userBookmarks) {
        final Realm realm = Realm.getDefaultInstance();
        // The background transaction writes nothing if row 1 is gone by the time it runs. The
        // outer instance stays open until the success or error callback closes it.
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm bgRealm) {
                UserBookmarks bk =
                        bgRealm.where(UserBookmarks.class)
                                .equalTo("id", 1)
                                .findFirst();
                if (bk != null) {
                    bk.setBookmarks(userBookmarks.getBookmarks());
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                realm.close();
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                realm.close();
            }
        });
    }

    public void deleteBookmarks() {
        final Realm realm = Realm.getDefaultInstance();
        final UserBookmarks bookmarks = fetchUserBookmarks();
        // With no row, fetchUserBookmarks returns a new unmanaged object whose bookmarks are null,
        // so this check keeps it away from deleteFromRealm, which needs a managed object.
        if ((bookmarks != null) && (bookmarks.getBookmarks() != null)) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    bookmarks.deleteFromRealm();
                }
            });
        }
        realm.close();
    }

    public boolean bookmarksExist() {
        Realm realm = Realm.getDefaultInstance();
        UserBookmarks bookmarks = realm.where(UserBookmarks.class).equalTo("id", 1)
                .findFirst();

        boolean exists = bookmarks != null && bookmarks.getBookmarks()!=null;
        realm.close();
        return exists;

    }

    public UserBookmarks fetchUserBookmarks() {
        Realm realm = Realm.getDefaultInstance();
        UserBookmarks bookmarks = realm.where(UserBookmarks.class).equalTo("id", 1)
                .findFirst();
        // The fallback is empty and unmanaged but never null, so callers need no null check, yet
        // it is not a stored row.
        if (bookmarks == null) bookmarks = new UserBookmarks();
        return bookmarks;
    }

    public UserBookmarks buildInsertObject(BookmarksResponse bookmarks) {
        UserBookmarks userBookmarks = new UserBookmarks();
        // The id is left at 0 here; the insert path sets id 1 on the stored row and copies only
        // this string.
        userBookmarks.setBookmarks(bookmarks.createJsonObject().toString());
        return userBookmarks;
    }
}
