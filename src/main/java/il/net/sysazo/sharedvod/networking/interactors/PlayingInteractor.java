/*
 * Wraps the playback network calls for VOD and live TV and keeps the state of the current play
 * session: its ID, its timeout, a creating-session flag and a single keep-alive Timer. Creating a
 * session of either kind stores the new ID and hands it to the PlayingManager. It then replaces
 * any running keep-alive timer with one that periodically asks the PlayingManager returned by
 * AppController to send a keep-alive for the current ID. Clearing shouldKeepAliveTimerRun makes
 * the next tick cancel the timer. sendBookmarks also updates the user's in-memory bookmark list
 * and the bookmarks database before it posts the bookmark to the server.
 */
package il.net.sysazo.sharedvod.networking.interactors;

import il.velriza.tricom.login.UserLoginData;
import il.velriza.tricom.networking.Pojo.AddBookmarkRequest;
import il.velriza.tricom.networking.Pojo.AllocationResponse;
import il.velriza.tricom.networking.Pojo.BookmarksResponse;
import il.velriza.tricom.networking.Pojo.Channel;
import il.velriza.tricom.networking.Pojo.CreateSessionResponse;
import il.velriza.tricom.networking.Pojo.Editorial;
import il.velriza.tricom.networking.Pojo.EntitlementsResponse;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.networking.managers.PlayingManager;
import il.net.sysazo.sharedvod.networking.network_managers.PlayingNetworkManager;
import il.net.beldelix.GeneralDeclaration;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class PlayingInteractor {

    /**
     * One timer is shared by VOD and linear sessions, and each newly created session replaces it.
     */
    private Timer keepAliveTimer;
    /**
     * Checked on every tick; setting it to false makes the next tick cancel the timer rather than
     * send a keep-alive.
     */
    private boolean shouldKeepAliveTimerRun;
    private PlayingManager playingManager;

    //<editor-fold desc="Class fields">
    private int timeout;
    /**
     * The timer tasks read this field at each tick, not a captured copy, so changing it through
     * setSessionId changes which ID the running timer sends.
     */
    private String sessionId;
    private String contentType;
    /**
     * Set to true only through setCreatingSeassion; both create methods clear it once their
     * network call returns without throwing, whatever the response says.
     */
    private boolean isCreatingSeassion;
    //</editor-fold>


    //Constructor
    public PlayingInteractor(PlayingManager _playingManager) {
        PlayingNetworkManager.init();
        playingManager = _playingManager;
    }


    //<editor-fold desc="VOD Play Session Sequence">
    public AllocationResponse getXML(String uid) throws Exception {
        return PlayingNetworkManager.getXML(uid);
    }


    public EntitlementsResponse getEntitlements(String virtualChannel, String linearLocator) throws Exception {
        return PlayingNetworkManager.getEntitlements(virtualChannel, linearLocator);
    }

    public CreateSessionResponse createSession(String virtualChannel, String egid) throws Exception {
        CreateSessionResponse createSessionResponse = PlayingNetworkManager.createSession(virtualChannel, egid);

        // Cleared before the success check, so a failed response also ends the creating state.
        isCreatingSeassion = false;

        if (createSessionResponse.getSuccessResponse() != null) {
            // The previous session ID is passed to closeLinearSession before it is overwritten, so
            // starting a VOD session ends the old one; createLinearSession does not do this.
            playingManager.closeLinearSession(sessionId);
            sessionId = createSessionResponse.getSuccessResponse().getSessionId();
            playingManager.setCurrentSessionId(sessionId);
            timeout = createSessionResponse.getSuccessResponse().getTimeout();


            shouldKeepAliveTimerRun = true;
            // The old timer has to be cancelled before it is replaced; otherwise its thread would
            // keep firing alongside the new one.
            cancelKeepAliveTimer();
            keepAliveTimer = new Timer();
            // The period is the session timeout scaled by the general-declaration factor and cast
            // to long. For example, a timeout of 300 and a factor of 0.8 give 240, so the first
            // keep-alive comes after 240 s and then one every 240 s.
            long delayInSeconds =  (long)(timeout*GeneralDeclaration.getInstance().getData().getGdParameters().getDorsafenTimeoutInterval());
            keepAliveTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's own background thread.
                    if (shouldKeepAliveTimerRun) {
                        AppController.getPlayingManager().serviceActionSendKeepAlive(sessionId);
                    } else {
                        cancelKeepAliveTimer();
                    }
                }
            }, TimeUnit.SECONDS.toMillis(delayInSeconds), TimeUnit.SECONDS.toMillis(delayInSeconds));
        }

        // Returned as is even when it failed, so callers check getSuccessResponse themselves.
        return createSessionResponse;
    }

    /**
     * cancel stops future ticks and purge removes cancelled tasks from the queue. The field is not
     * cleared, and calling this again is harmless because Timer.cancel may be repeated.
     */
    public void cancelKeepAliveTimer() {
        if (keepAliveTimer != null) {
            keepAliveTimer.cancel();
            keepAliveTimer.purge();
        }
    }

    public String sendLogOrder(Editorial editorial, String accountNumber, String sessionId, String parentNodeId, String universeId) throws Exception {
        return PlayingNetworkManager.sendLogOrder(editorial, accountNumber, sessionId, parentNodeId, universeId);
    }

    public String sendKeepAlive(String sessionId) throws Exception {
        return PlayingNetworkManager.sendKeepAlive(sessionId);
    }

    public String closeSession(String sessionId) throws Exception {
        return PlayingNetworkManager.closeSession(sessionId);
    }

    /**
     * The local bookmark list and the database are updated before the network call, so the local
     * change stays even if addBookmark throws.
     */
    public String sendBookmarks(Editorial editorial, String contentType, int position) throws Exception {
        this.contentType = contentType;

        UserLoginData  user = UserLoginData.getUser();
        // The same DRM ID goes into the request and is passed to addBookmark separately.
        String drmId = editorial.getChosenTechnical().getMedia().getAV_PlaylistName().getDrmId();

        AddBookmarkRequest addBookmarkRequest = new AddBookmarkRequest(
                user.getCurrentAccount(),
                user.getUserID(),
                user.getContextServiceInfo().getResult().getDeviceUid(),
                drmId,
                editorial.getTitle(),
                contentType,
                position,
                new ArrayList<>(Arrays.asList(editorial.getUniverseId())),
                handleBookmarkCreationDate(editorial),
                editorial.getRentalWindow());

        // The creation date has already been computed in the request arguments above, so it reads
        // the stored bookmark before its position is changed here.
        handleLocalUserBookmarks(editorial, contentType, position);

        return PlayingNetworkManager.addBookmark(drmId, addBookmarkRequest);
    }

    /**
     * Returns the stored creation date of this content's bookmark only while its rental window is
     * still open, and null otherwise. The expiry is the creation time in seconds plus the window,
     * compared with the current time minus three hours. For example, a creation at second
     * 1,000,000 with window "172800" expires at 1,172,800; if the shifted current time is
     * 1,100,000, the date is returned.
     */
    private String handleBookmarkCreationDate(Editorial editorial) {
        if (UserLoginData.getUser().getBookmarks() != null && UserLoginData.getUser().getBookmarks().getBookmarks() != null) {
            for (BookmarksResponse.Bookmark bookmark : UserLoginData.getUser().getBookmarks().getBookmarks()) {
                // The first matching bookmark whose date parses decides the result. A date that
                // fails to parse is logged, and the loop moves on to any later match.
                if (editorial.getId().equals(bookmark.getContentId())) {
                    try {

                        String lang = "en";
                        if (AppController.isRTL()) {
                            lang = "iw";
                        }
                        Locale current = new Locale(lang);

                        // The 'Z' is a quoted literal, so the text is read in the formatter's
                        // default time zone, not as UTC.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'",current);
                        Date mDate = sdf.parse(bookmark.getCreationDate());
                        long timeInMilliseconds = mDate.getTime();


                        long timeInSeconds = TimeUnit.MILLISECONDS.toSeconds(timeInMilliseconds);

                        if (editorial.getRentalWindow() != null && !editorial.getRentalWindow().equals("")) {
                            // A window that is not numeric throws NumberFormatException, which is
                            // not caught here and reaches the caller of sendBookmarks.
                            long rentalWindowInSeconds = Integer.parseInt(editorial.getRentalWindow());
                            long expirationDate = timeInSeconds + rentalWindowInSeconds;

                            long curentDate = System.currentTimeMillis();

                            Calendar c = Calendar.getInstance();
                            c.setTime(new Date(curentDate));
                            c.add(Calendar.HOUR_OF_DAY, -3);

                            long curentDateInSeconds = TimeUnit.MILLISECONDS.toSeconds(c.getTime().getTime());

                            if (expirationDate > curentDateInSeconds) {
                                return bookmark.getCreationDate();
                            } else {
                                return null;
                            }

                        } else {
                            return null;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
            // No bookmark for this content means no creation date is sent.
            return null;
        } else {
            return null;
        }
    }

    /**
     * Moves the first bookmark with this content ID to the new position, or appends a new one with
     * an empty creation date. The whole list is then written to the bookmarks database. A user
     * with no list gets a new response holding only this entry.
     */
    private void handleLocalUserBookmarks(Editorial editorial, String contentType, int position) {
        if (UserLoginData.getUser().getBookmarks() != null && UserLoginData.getUser().getBookmarks().getBookmarks() != null) {
            boolean isDuplicate = false;
            for (BookmarksResponse.Bookmark bookmark : UserLoginData.getUser().getBookmarks().getBookmarks()) {
                if (editorial.getId().equals(bookmark.getContentId())) {
                    bookmark.setPosition(position);
                    isDuplicate = true;
                    break;
                }
            }

            if (!isDuplicate) {
                UserLoginData.getUser().getBookmarks().addBookmark(new BookmarksResponse.Bookmark(editorial.getId(), position, ""));
            }

            AppController.getDbBookmarksManager().insertOrUpdateBookmarks(AppController.getDbBookmarksManager().buildInsertObject(UserLoginData.getUser().getBookmarks()));
        } else {

            BookmarksResponse bookmarksResponse = new BookmarksResponse(editorial.getId(), position, "");
            UserLoginData.getUser().setBookmarks(bookmarksResponse);

            AppController.getDbBookmarksManager().insertOrUpdateBookmarks(AppController.getDbBookmarksManager().buildInsertObject(UserLoginData.getUser().getBookmarks()));
        }
    }
    //</editor-fold>


    //<editor-fold desc="LIVE TV Play Session Sequence">
    public AllocationResponse getLinearXML(String channelUid) throws IOException {
        return PlayingNetworkManager.getLinearXML(channelUid);
    }

    public EntitlementsResponse getLinearEntitlements(String virtualChannel, String egid) throws IOException {
        return PlayingNetworkManager.getLinearEntitlements(virtualChannel, egid);
    }

    /**
     * Unlike createSession, this leaves the previous session open and sends its first keep-alive
     * at once.
     */
    public CreateSessionResponse createLinearSession(String virtualChannel, String egid) throws IOException {
        CreateSessionResponse createSessionResponse = PlayingNetworkManager.createLinearSession(virtualChannel, egid);

        isCreatingSeassion = false;

        if (createSessionResponse.getSuccessResponse() != null) {
            sessionId = createSessionResponse.getSuccessResponse().getSessionId();
            playingManager.setCurrentSessionId(sessionId);
            timeout = createSessionResponse.getSuccessResponse().getTimeout();

            shouldKeepAliveTimerRun = true;
            cancelKeepAliveTimer();
            // The timer is kept in a final local so the task cancels its own timer, not whichever
            // one keepAliveTimer refers to later.
            final Timer timer = new Timer();
            keepAliveTimer = timer;
            // The period is timeout × 850 ms, which is 85% of a timeout given in seconds; a
            // timeout of 60 gives one keep-alive every 51 s.
            keepAliveTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // Ticks also stop as soon as the PlayingManager reports that nothing is
                    // playing.
                    if (shouldKeepAliveTimerRun && AppController.getPlayingManager().isCurrentlyPlaying()) {
                        AppController.getPlayingManager().serviceActionSendLinearKeepAlive(sessionId);
                    } else {
                        timer.cancel();
                        timer.purge();
                    }
                }
            }, 0, timeout * 850);
        }

        return createSessionResponse;
    }

    public String sendLinearCdr(Channel channel, String sessionId) throws IOException {
        return PlayingNetworkManager.sendLinearCdr(channel, sessionId);
    }

    public String sendLinearLogOrder(Channel channel, String accountNumber, String sessionId, String businessProductRef) throws IOException {
        return PlayingNetworkManager.sendLinearLogOrder(channel, accountNumber, sessionId, businessProductRef);
    }

    public String sendLinearKeepAlive(String sessionId) throws IOException {
        return PlayingNetworkManager.sendLinearKeepAlive(sessionId);
    }

    /**
     * Static, so a linear session can be closed without an interactor instance.
     */
    public static String closeLinearSession(String sessionId) throws IOException {
        return PlayingNetworkManager.closeLinearSession(sessionId);
    }
    //</editor-fold>


    //<editor-fold desc="Getters & Setters">
    public String getSessionId() {
        return sessionId;
    }

    /**
     * Because the timer tasks read this field, this changes the ID the running keep-alive sends.
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public boolean isShouldKeepAliveTimerRun() {
        return shouldKeepAliveTimerRun;
    }

    /**
     * Passing false stops the running keep-alive timer at its next tick.
     */
    public void setShouldKeepAliveTimerRun(boolean shouldKeepAliveTimerRun) {
        this.shouldKeepAliveTimerRun = shouldKeepAliveTimerRun;
    }
    //</editor-fold>

    public boolean isCreatingSeassion() {
        return isCreatingSeassion;
    }

    public void setCreatingSeassion(boolean creatingSeassion) {
        isCreatingSeassion = creatingSeassion;
    }

    /**
     * Maps "S" and "series" to "1", and "M" and "movie" to "2". Any other type gives an empty
     * list, and a null type throws NullPointerException from the string switch.
     */
    private ArrayList<String> getBookmarkTag(String type) {
        ArrayList<String> bookmarkTagList = new ArrayList<>();
        switch (type) {
            case "S": {
                bookmarkTagList.add("1");
                break;
            }
            case "M": {
                bookmarkTagList.add("2");
                break;
            }
            case "series": {
                bookmarkTagList.add("1");
                break;
            }
            case "movie": {
                bookmarkTagList.add("2");
                break;
            }
        }
        return bookmarkTagList;
    }
}
