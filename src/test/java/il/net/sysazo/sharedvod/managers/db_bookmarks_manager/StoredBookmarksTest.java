/*
 * Exercises the bookmarks store end to end. A response becomes a row through buildInsertObject, is
 * written with insertOrUpdateBookmarks, and is rebuilt into a BookmarksResponse by readBack, so
 * the checks compare parsed bookmarks. A second write of the same response, after it has been
 * changed, must replace the stored list, and deleteBookmarks must leave bookmarksExist false.
 */
package il.net.sysazo.sharedvod.managers.db_bookmarks_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.managers.RealmAsyncWrites;
import il.velriza.tricom.networking.Pojo.BookmarksResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The bookmarks row (AppController's DBBookmarksManager): saved after sign-in and on each play
 * update, read back as the same bookmarks, removed on a forced logout.
 */
@RunWith(RobolectricTestRunner.class)
public class StoredBookmarksTest {

    private static BookmarksResponse readBack(DBBookmarksManager manager) {
        // The stored row holds the bookmarks in serialized form, so a fresh response parses them
        // back into the same shape the test saved.
        BookmarksResponse response = new BookmarksResponse();
        response.parcelJsonObject(manager.fetchUserBookmarks().getBookmarks());
        return response;
    }

    @Test
    public void bookmarksAreSavedUpdatedAndDeleted() throws Exception {
        DBBookmarksManager manager = AppController.getDbBookmarksManager();
        BookmarksResponse bookmarks = new BookmarksResponse("PW541001", 120, "2024-01-01T10:00:00Z");
        manager.insertOrUpdateBookmarks(manager.buildInsertObject(bookmarks));

        BookmarksResponse stored = readBack(manager);
        assertEquals(1, stored.getBookmarks().size());
        assertEquals("PW541001", stored.getBookmarks().get(0).getContentId());
        assertEquals(120, stored.getBookmarks().get(0).getPosition());

        bookmarks.addBookmark(new BookmarksResponse.Bookmark("PW541002", 30, "2024-01-02T10:00:00Z"));
        bookmarks.getBookmarks().get(0).setPosition(600);
        manager.insertOrUpdateBookmarks(manager.buildInsertObject(bookmarks));
        // Waits for pending asynchronous Realm writes so the read sees the update: the first entry
        // moved from 120 to 600 and the second entry appended after it.
        RealmAsyncWrites.await();

        stored = readBack(manager);
        assertEquals(2, stored.getBookmarks().size());
        assertEquals(600, stored.getBookmarks().get(0).getPosition());
        assertEquals("PW541002", stored.getBookmarks().get(1).getContentId());

        manager.deleteBookmarks();
        assertFalse(manager.bookmarksExist());
    }
}
