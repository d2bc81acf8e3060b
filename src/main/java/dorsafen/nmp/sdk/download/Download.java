package dorsafen.nmp.sdk.download;

/**
 * NMP download descriptor class representing a Download Object
 *
 */

public class Download {
	/**
	 * A new download starts as STATE_PREPARING with ERROR_UNKNOWN until either is set.
	 */
	DownloadState mState = DownloadState.STATE_PREPARING;
	DownloadError mReason = DownloadError.ERROR_UNKNOWN;
	String mUUID = null;
	String mURI = null;
	String mLocalURI = null;
    /**
     * Starts as an empty string, not null.
     */
    String mPrivateMetadata = "";
	
	int mStartTime = 0;
	int mTimeElapsed = 0;
	int mTimeRemaining = 0;
	int mBitrateEstimate = 0;
	boolean mIsmp4 = false;
	
	Asset mAsset = new Asset();

	public Download(String uuid, String uri) {
		mUUID = uuid;
		mURI = uri;
		// The MP4 flag comes only from the URL and is never set back to false.
		if (Parser.isMp4Url(mURI)) {
		    mIsmp4 = true;
		}
	}
	
	/**
	 * Package-private copy. mPrivateMetadata is not copied and keeps "". mIsmp4 is recomputed from
	 * the URI. The asset is copied through Asset's copy constructor, so it is not shared.
	 */
	Download(Download dwn) {
		mUUID = dwn.mUUID;
		mState = dwn.mState;
		mReason = dwn.mReason;
		mURI = dwn.mURI;
		mLocalURI = dwn.mLocalURI;
		
		mStartTime = dwn.mStartTime;
		mTimeElapsed = dwn.mTimeElapsed;
		mTimeRemaining = dwn.mTimeRemaining;
		mBitrateEstimate = dwn.mBitrateEstimate;

		mAsset = new Asset(dwn.mAsset);
        if (Parser.isMp4Url(mURI)) {
            mIsmp4 = true;
        }
	}

    /**
     * Getter method for returning the UUID for a given Download object.
     * 
     * @return the UUID for the download object represented by this instance. If none, it may return Null.
     */
    public final String getUUID() {
        return mUUID;
    }
    
    /**
     * Getter method for returning the Download State for a given Download object.
     * 
     * @return the Download State for the download object represented by this instance.
     */
    public final DownloadState getState() {
        return mState;
    }
    
    /**
     * Getter method for returning the Download Error for a given Download object.
     * 
     * @return the Download error for the download object represented by this instance. If none, it may return ERROR_UNKNOWN.
     */
    public final DownloadError getError() {
        return mReason;
    }
    
    /**
     * Getter method for returning the current media URI for a given Download object.
     * 
     * @return the media URI for the download object represented by this instance. If none, it may return Null.
     */
    public final String getURI() {
        return mURI;
    }
    
    /**
     * Getter method for returning the Local URI for a given Download object.
     * 
     * @return the local media URI for the download object represented by this instance. If none, it may return Null.
     */
    public final String getlocalURI() {
        return mLocalURI;
    }

    /**
     * Getter method for returning the start time for a given Download object.
     * 
     * @return the start time for the download object represented by this instance.
     */
    public final int getStartTime() {
        return mStartTime;
    }
    
    /**
     * Getter method for returning the time that the Download object has been running.
     *  
     * @return the execution time for the download object represented by this instance.
     */
    public final int getTimeElapsed() {
        return mTimeElapsed;
    }
    
    /**
     * Getter method for returning the estimated time remaining to Download object completion.
     *  
     * @return the estimated time remaining to Download object completion.
     */
    public final int getTimeRemaining() {
        return mTimeRemaining;
    }
    
    /**
     * Getter method for returning the estimated bitrate associated to the download object represented by this instance.
     *  
     * @return the estimated bitrate for the download object represented by this instance.
     */
    public final int getBitrateEstimate() {
        return mBitrateEstimate;
    }

    /**
     * Getter method for returning Asset of the download object
     *  
     * @return Asset of the download object.
     */
    public final Asset getAsset() {
        return mAsset;
    }
    
    /**
     * Dump for class specific information. 
     */
    @Override
    public final String toString() {
        return "NMPDownload " + "UUID: " + mUUID + " state: " + mState + " reason: " + mReason + "\n" +
                "localURI: " + mLocalURI + "\n" +
                "URI: " + mURI + "\n" +
                "startTime: " + mStartTime +
                "timeElapsed: " + mTimeElapsed +
                "timeRemaining: " + mTimeRemaining + "\n" +
                "bitrateEstimate: " + mBitrateEstimate + "\n" + 
                "asset: " + mAsset.toString();
    }
}
