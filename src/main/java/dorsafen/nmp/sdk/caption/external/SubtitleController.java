/*
 * Plays externally supplied timed-text captions alongside a media player. Caption arrays are
 * stored per language, each with a matching track entry, and one language at a time can be
 * selected. Selecting or seeking calls setProgress, which places mCurrentCaption at the last
 * caption that has begun. A Handler message loop then calls updateSubtitle, which posts due
 * captions through the bridge and schedules itself again for the next caption's begin time; start,
 * pause, seekTo and selection changes cancel or queue that loop.
 */
package dorsafen.nmp.sdk.caption.external;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;

import dorsafen.nmp.sdk.NMPLog;
import dorsafen.nmp.sdk.NMPTimedText;
import dorsafen.nmp.sdk.NMPTrackInfo;

public class SubtitleController {
    private static final String TAG = "SubtitleController";
    
    /**
     * Supplies the playback position used for caption timing and receives each caption to display.
     */
    private MediaPlayerBridge mMediaPlayerBridge = null;
    
    private ArrayList<NMPTrackInfo> mTracks = new ArrayList<NMPTrackInfo>();
    /**
     * Caption arrays keyed by language; setProgress and updateSubtitle walk them by index and
     * assume ascending begin times.
     */
    protected HashMap<String, NMPTimedText[]> mCaptions = new HashMap<String, NMPTimedText[]>();
    /**
     * Holds the selected language, not the track object; null when nothing is selected.
     */
    protected String mSelectedTrack = null;
    /**
     * Index into the selected language's array of the last caption found to have begun.
     */
    protected int mCurrentCaption = 0;
    protected boolean mPlaying = false;
    /**
     * Result of the last setProgress: false when the track has no captions or the position is past
     * the last caption's begin time, which keeps start from queueing updates.
     */
    protected boolean mValid = false;
    
    public interface MediaPlayerBridge {
        public int getCurrentPosition();
        public void postTimedText(NMPTimedText text);
    }
    
    protected static final int UPDATE_SUBTITLE = 2;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the controller, so
     * updates run on that thread; each message runs one update and queues the next only while the
     * returned delay is positive.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == UPDATE_SUBTITLE) {
                int delay = updateSubtitle();
                if (delay > 0) {
                    sendEmptyMessageDelayed(UPDATE_SUBTITLE, delay);
                }
            }
        }
    };
    
    public SubtitleController(MediaPlayerBridge mb) {
        mMediaPlayerBridge = mb;
    }
    
    public void addTimedTexts(String language, NMPTimedText[] captions) {
        NMPLog.d(TAG, "Enter with language " + language);
        // Replacing a language drops its old captions and its first track entry; the break leaves
        // the loop right after remove, before the iterator can throw
        // ConcurrentModificationException.
        if (mCaptions.containsKey(language)) {
            NMPLog.w(TAG, language + " is existed, remove old firstly");
            mCaptions.remove(language);
            for (NMPTrackInfo track : mTracks) {
                if (track.getLanguage().equals(language)) {
                    mTracks.remove(track);
                    break;
                }
            }
        }
        mCaptions.put(language, captions);
        NMPTrackInfo track = new NMPTrackInfo(NMPTrackInfo.TRACK_TYPE_TIMEDTEXT, 5, "", language, "", false);
        mTracks.add(track);
        NMPLog.d(TAG, "Leave");
    }
    
    public ArrayList<NMPTrackInfo> getTracks() {
        return mTracks;
    }
    
    /**
     * Compares by reference, so only track objects taken from getTracks match, not equal copies.
     */
    private boolean isExternalTrack(NMPTrackInfo track) {
        if (mTracks == null) {
            return false;
        }
        
        for (NMPTrackInfo itrack : mTracks) {
            if (track == itrack) {
                return true;
            }
        }
        return false;
    }

    public boolean selectOrDeselectTrack(NMPTrackInfo track, boolean select) {
        NMPLog.d(TAG, "Enter");
        if (!isExternalTrack(track)) {
            NMPLog.e(TAG, "Subtitle Track does not exist");
            return false;
        }

        if (select) {
            // Reselecting the selected language returns false with nothing changed.
            if (track.getLanguage().equals(mSelectedTrack)) {
                NMPLog.w(TAG, "Leave with already selected");
                return false;
            }
            
            if (mSelectedTrack != null) {
                mHandler.removeMessages(UPDATE_SUBTITLE);
                for (NMPTrackInfo itrack : mTracks) {
                    if (itrack.getLanguage().equals(mSelectedTrack)) {
                        itrack.setActive(false);
                    }
                }
                mSelectedTrack = null;
            }
            
            track.setActive(true);
            mSelectedTrack = track.getLanguage();
            // The index belonged to the previous language's array, so it is reset before
            // setProgress searches the new one from its first caption.
            mCurrentCaption = 0;
            mValid = setProgress(mMediaPlayerBridge.getCurrentPosition());
            
            if (mPlaying && mValid) {
                mHandler.sendEmptyMessage(UPDATE_SUBTITLE);
            }
        }
        else {
            // Deselecting a language that is not selected changes nothing but still returns true.
            if (track.getLanguage().equals(mSelectedTrack)) {
                track.setActive(false);
                mHandler.removeMessages(UPDATE_SUBTITLE);
                mSelectedTrack = null;
            }
        }
        
        NMPLog.d(TAG, "Leave");
        return true;
    }
    
    public void start() {
        NMPLog.d(TAG, "Enter");
        mPlaying = true;
        if (mSelectedTrack != null && mValid) {
            mHandler.sendEmptyMessage(UPDATE_SUBTITLE);
        }
        NMPLog.d(TAG, "Leave");
    }
    
    public void pause() {
        NMPLog.d(TAG, "Enter");
        mPlaying = false;
        // mCurrentCaption is kept, so start resumes from the same caption.
        if (mSelectedTrack != null) {
            mHandler.removeMessages(UPDATE_SUBTITLE);
        }
        NMPLog.d(TAG, "Leave");
    }
    
    public void seekTo(int msec) {
        NMPLog.d(TAG, "Enter with msec " + msec);
        if (mSelectedTrack != null) {
            // Only the position is recomputed; no update is queued here, so posting restarts on a
            // later start or selection.
            mHandler.removeMessages(UPDATE_SUBTITLE);
            
            mValid = setProgress(msec);
        }
        NMPLog.d(TAG, "Leave");
    }
    
    public void reset() {
        mHandler.removeMessages(UPDATE_SUBTITLE);
        mTracks.clear();
        mCaptions.clear();
        mSelectedTrack = null;
        mCurrentCaption = 0;
        mPlaying = false;
        mValid = false;
    }

    private boolean setProgress(int msec) {
        NMPLog.d(TAG, "Enter with msec " + msec);
        // Requires mSelectedTrack to have an entry in mCaptions. Example: begin times 1000, 3000,
        // 5000, index 0, msec 3500: 3500 is not below 1000, so the search runs forward, passes
        // indexes 0 and 1 and stops at 5000, leaving mCurrentCaption 1. A position before the
        // first caption leaves it at 0.
        NMPTimedText[] captions = mCaptions.get(mSelectedTrack);
        if (captions.length == 0) {
            NMPLog.w(TAG, "Leave with no subtitle any more");
            return false;
        }
        NMPTimedText lastCaption = captions[captions.length - 1];
        // A position equal to the last begin time still counts as valid.
        if (msec > lastCaption.getBeginTime()) {
            NMPLog.w(TAG, "Leave with no subtitle any more");
            return false;
        }

        // Seeking backwards searches from the start up to the current caption,
        // otherwise the search continues from the current caption.
        int i = mCurrentCaption;
        int end;
        if (msec < captions[i].getBeginTime()) {
            end = i;
            i = 0;
        }
        else {
            end = captions.length;
        }
        mCurrentCaption = i;

        for (; i < end; i++) {
            if (captions[i].getBeginTime() > msec) {
                break;
            }
            mCurrentCaption = i;
        }
        NMPLog.d(TAG, "Leave with mCurrentCaption " + mCurrentCaption);
        return true;
    }
    
    /**
     * Posts at most one caption per call. Example: mCurrentCaption 1, position 3500, begin times
     * 1000, 3000, 5000: index 1 gives delay -500, index 2 gives 1500, so caption 1 is posted if
     * its end time is after 3500, the index becomes 2 and 1500 is returned. At 5000 the last
     * caption gives delay 0 and is posted, and returning 0 ends the loop.
     */
    private int updateSubtitle() {
        long delay = 0;
        NMPTimedText[] captions = mCaptions.get(mSelectedTrack);
        int msec = mMediaPlayerBridge.getCurrentPosition();
        int i = mCurrentCaption;
        for (; i < captions.length; i++) {
            delay = captions[i].getBeginTime() - msec;
            if (delay > 0) {
                // A caption is posted only when the index moves on, and only if it has not already
                // ended.
                if (mCurrentCaption != i) {
                    if (captions[i-1].getEndTime() > msec) {
                        mMediaPlayerBridge.postTimedText(captions[i-1]);
                    }
                    mCurrentCaption = i;
                }
                break;
            }
            
            // Reached only once the last caption has begun; its delay is not positive, so the
            // returned value stops the loop.
            if (i == (captions.length - 1)) {
                NMPLog.w(TAG, "last frame, i " + i);
                mMediaPlayerBridge.postTimedText(captions[i]);
            }
        }
        
        // A gap too large for an int is returned as 0, which also stops the loop.
        if (delay > Integer.MAX_VALUE) {
            delay = 0;
        }
        
        return (int) delay;
    }
}
