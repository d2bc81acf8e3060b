/*
 * Holds the metadata of a downloadable asset (content ID, syntax string, per-media info, duration
 * and segment count) in package-private fields that other classes of this package fill and that
 * callers read through final getters. The copy constructor copies the scalar fields and row id and
 * rebuilds each MediaInfo with its own copy constructor, while mMediaPlaylists and mCurMediaIndex
 * stay at null and 0.
 */
package dorsafen.nmp.sdk.download;

import java.util.ArrayList;

public class Asset {
    String mContentID = null;
    String mPRMSynatx = null;
    MediaInfo[] mMediasInfo = null;
    int mDuration = 0;
    int mNumbersOfSegments = 0;
    
    /**
     * Stays -1 until a row id is assigned.
     */
    int mIDInDBTable = -1;
    ArrayList<Playlist.MediaTrack> mMediaPlaylists = null;
    int mCurMediaIndex = 0;

    public Asset(){}
    
    public Asset(Asset asset) {
        mContentID = asset.mContentID;
        mPRMSynatx = asset.mPRMSynatx;
        mDuration = asset.mDuration;
        mNumbersOfSegments = asset.mNumbersOfSegments;
        
        mIDInDBTable = asset.mIDInDBTable;
        
        if (asset.mMediasInfo != null) {
            mMediasInfo = new MediaInfo[asset.mMediasInfo.length];
            for (int i = 0; i < asset.mMediasInfo.length; i++) {
                mMediasInfo[i] = new MediaInfo(asset.mMediasInfo[i]);
            }
        }
    }
    
    public final boolean isProtected() {
        // An empty content ID counts the same as null, so such an asset is reported unprotected.
        return ((mContentID != null) && (!mContentID.isEmpty())); 
    }
    
    public final String getPRMContentID() {
        return mContentID;
    }
    
    public final String getPRMSyntax() {
        return mPRMSynatx;
    }
    
    /**
     * Returns the stored array itself, so changes made by the caller reach this asset.
     */
    public final MediaInfo[] getMediaInfo() {
        return mMediasInfo;
    }
    
    public final int getDuration() {
        return mDuration;
    }
    
    public final int getNumberOfSegments() {
        return mNumbersOfSegments;
    }
    
    @Override
    public final String toString() {
        String str = "Asset: contentID: " + mContentID + "\n" +
                     "prmSynatx: " + mPRMSynatx + "\n" +
                     "duration: " + mDuration + "\n" +
                     "numbersOfSegments: " + mNumbersOfSegments;
        if (mMediasInfo != null && mMediasInfo.length > 0) {
            str += "[";
            for (int i = 0; i < mMediasInfo.length; i++) {
                str += "Media " + i + " info: " + mMediasInfo[i].toString() + "\n"; 
            }
            str += "]";
        }

        return str;
    }
}
