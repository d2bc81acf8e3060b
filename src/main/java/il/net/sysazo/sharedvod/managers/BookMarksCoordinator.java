/*
 * Keeps the playback positions stored with downloaded items in step with the user's server
 * bookmarks. mergeBookmark writes one known position onto the matching download and saves it as
 * that download's private metadata JSON. mergeAllBookmarks checks every user bookmark against the
 * downloads and keeps the larger position: downloads that are ahead are sent on in one batch
 * through the playing manager, and the rest take the server value and are saved locally. Both
 * methods do nothing when there is no download manager or the download list is null or empty.
 */
package il.net.sysazo.sharedvod.managers;

import il.velriza.tricom.login.UserLoginData;
import il.velriza.tricom.networking.Pojo.BookmarksResponse;
import il.velriza.tricom.networking.Pojo.Editorial;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.networking.models.SharedVodDownload;

import java.util.ArrayList;

public class BookMarksCoordinator {


    /**
     * Only the first download whose id equals the editorial's id is updated, because the loop
     * breaks on it; with no match nothing is written.
     */
    public static void mergeBookmark(Editorial editorial, int bookMark) {

        if(AppController.getDownload2GoManager() != null) {
            ArrayList<SharedVodDownload> sharedVodDownloads = AppController.getDownload2GoManager().fetchSharedVodDownloads();
            if(sharedVodDownloads != null && !sharedVodDownloads.isEmpty()) {
                for(SharedVodDownload sharedVodDownload : sharedVodDownloads) {
                    if(sharedVodDownload.getId().equals(editorial.getId())) {
                        sharedVodDownload.setBookmark(bookMark);
                        // The whole download is serialized again, so the stored metadata carries
                        // the new bookmark along with the rest of its fields.
                        AppController.getDownload2GoManager().getDownloadManager().
                                setPrivateMetadata(sharedVodDownload.getUuid(),
                                        sharedVodDownload.createJsonObject().toString());
                        break;
                    }
                }
            }
        }
    }


    public static void mergeAllBookmarks() {

        // With a null bookmarks wrapper or a null list, no download is read or changed.
        if (UserLoginData.getUser().getBookmarks() != null &&
                UserLoginData.getUser().getBookmarks().getBookmarks() != null)
            if(AppController.getDownload2GoManager() != null) {
                ArrayList<SharedVodDownload> sharedVodDownloads = AppController.getDownload2GoManager().fetchSharedVodDownloads();
                ArrayList<SharedVodDownload> toUpdate = new ArrayList<>();
                if(sharedVodDownloads != null && !sharedVodDownloads.isEmpty()) {
                    for (BookmarksResponse.Bookmark bookmark : UserLoginData.getUser().getBookmarks().getBookmarks()) {
                        for (SharedVodDownload sharedVodDownload : sharedVodDownloads) {
                            if (sharedVodDownload.getId().equals(bookmark.getContentId())) {
                                //compare bookMark with the one on the app
                                if (sharedVodDownload.getBookmark() > bookmark.getPosition()) {
                                    bookmark.setPosition(sharedVodDownload.getBookmark());
                                    toUpdate.add(sharedVodDownload);
                                }
                                else {
                                    sharedVodDownload.setBookmark(bookmark.getPosition());
                                    AppController.getDownload2GoManager().getDownloadManager().
                                            setPrivateMetadata(sharedVodDownload.getUuid(),
                                                    sharedVodDownload.createJsonObject().toString());
                                }
                                // Each bookmark is matched to at most one download, the first with
                                // that content id.
                                break;
                            }
                        }
                    }
                    // The update is sent once, after all bookmarks are compared, and only when at
                    // least one download was ahead.
                    if(!toUpdate.isEmpty()) {
                        AppController.getPlayingManager().serviceActionSendBookmarksUpdates(toUpdate);
                    }
                }
            }

    }
}
