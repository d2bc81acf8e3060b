package dorsafen.nmp.sdk.download;

/**
 * Per-rendition download state: bitrate, resolution, byte and segment counters, selection flag and
 * URI. Counters start at zero and the URI stays null until set.
 */
public class MediaInfo {
	/** The infos  */
	protected int mBitrate = 0;
	protected String mResolution = "";
	protected long mTotalSizeInBytesEstimate = 0; // number of bytes for the estimated total size
	protected long mTotalSizeInBytesDownloaded = 0; // number of bytes for the already downloaded size
	protected int mNumberOfSegmentsDownloaded = 0; // number of segments downloaded
	protected boolean mSelected = false; // is the media selected for downloading.
	protected String mURI = null;
	
	/**
	 *   Constructor
	 */
	protected MediaInfo(int bitrate, String resolution, String URI) {
		mBitrate = bitrate;
		mResolution = resolution;
		// setUri is overridable, so a subclass override runs here before that subclass's own
		// fields are initialised.
		setUri(URI); 
	}
	
	/**
	 * Copies every field, including the counters and the selection flag. The URI also goes through
	 * setUri, so an override applies to copies too.
	 */
	protected MediaInfo(MediaInfo mediaInfo) {
		this.mBitrate = mediaInfo.mBitrate;
		this.mResolution = mediaInfo.mResolution;
		this.mTotalSizeInBytesEstimate = mediaInfo.mTotalSizeInBytesEstimate;
		this.mTotalSizeInBytesDownloaded = mediaInfo.mTotalSizeInBytesDownloaded;
		this.mNumberOfSegmentsDownloaded = mediaInfo.mNumberOfSegmentsDownloaded;
		this.mSelected = mediaInfo.mSelected;
		setUri(mediaInfo.mURI);
	}
	
	/**
	 * Get the bit rate associated with the content.
	 * @return The bit rate.
	 */
	public final int getBitrate() {
		return mBitrate;
	}
	
	/**
	 * Get the resolution associated with the content.
	 * @return The resolution.
	 */
	public final String getResolution() {
		return mResolution;
	}
	
	/**
	 * Get the total estimated size for this content.
	 * @return The total size in Bytes, -1 means the actual size is too long.
	 */
	public final int getTotalSizeEstimate() {
		// Negative values and values above Integer.MAX_VALUE both map to -1. For example,
		// 3,000,000,000 bytes returns -1. Use getTotalSizeEstimateWithLong for the full value.
		return (mTotalSizeInBytesEstimate < 0 || mTotalSizeInBytesEstimate > Integer.MAX_VALUE)?-1:(int)mTotalSizeInBytesEstimate;
	}
	
	/**
	 * Raw stored value, not clamped, so it may be negative if set so.
	 */
	public final long getTotalSizeEstimateWithLong() {
		return mTotalSizeInBytesEstimate;
	}

	
	/**
	 * Get the size already downloaded for this content.
	 * @return The total download size in Bytes, -1 means the actual size is too long.
	 */
	public final int  getTotalSizeDownload() {
		// Same -1 mapping as getTotalSizeEstimate; the long variant gives the unclamped count.
		return (mTotalSizeInBytesDownloaded<0 || mTotalSizeInBytesDownloaded > Integer.MAX_VALUE)?-1:(int)mTotalSizeInBytesDownloaded;
	}
	
	public final long getTotalSizeDownloadWithLong() {
		return mTotalSizeInBytesDownloaded;
	}
		
	/**
	 * Get the number of segments already downloaded for this content.
	 * @return The number of segments already downloaded.
	 */
	public final int  getNumberOfSegmentsDownloaded() {
		return mNumberOfSegmentsDownloaded;
	}
	

	@Override
	public final String toString() {
	    return    "MediaInfo birate: " +  mBitrate + "\n" +
	               "resolution: " +  mResolution + "\n" +
	               "selected: " + mSelected + "\n" +
	               "totalSizeInBytesEstimate: " + mTotalSizeInBytesEstimate + "\n" +
	               "totalSizeInBytesDownloaded: " + mTotalSizeInBytesDownloaded + "\n" +
	               "numberOfSegmentsDownloaded: " + mNumberOfSegmentsDownloaded;
	}

	/**
	 * Set the URI associated to the current media.
	 * 
	 * @param URI
	 *            The new URI.
	 */
	protected void setUri(String URI) {
		mURI = URI;
	}
	
	/**
	 * Set the estimate of the total size associated with this media. There is
	 * no guaranty that the exact value will be given upon completion of the
	 * download because of potential metadata embedded in segments for
	 * example.
	 * 
	 * @param size
	 *            The size in bytes.
	 */
	protected void setTotalSizeInBytesEstimate(long size) {
		mTotalSizeInBytesEstimate = size;		
	}
	
	/**
	 * Set the flag for passed data
	 * 
	 * @param selected
	 *            flag of data.
	 */
	protected void setSelected(boolean selected) {
		mSelected = selected;
	}
	
	protected void setNumberOfSegmentsDownloaded(int numberOfSegments) {
		mNumberOfSegmentsDownloaded = numberOfSegments;
	}
}
