package dorsafen.nmp.sdk.download;

import android.content.Context;

/**
 * NMP download manager class and entry point for creating, 
 * controlling and removing all download-related objects.
 *
 */

public class DownloadManager {
	public static final String TAG = "DownloadManager";
	/**
	 * Every public method forwards to this single instance, which is set only in a constructor and
	 * never reassigned. No method adds checks or changes arguments or results.
	 */
	private DownloadManagerImp mDManager = null;

	/**
     * DownloadManager Constructor
     * 
     * @param context Context;
     */
	public DownloadManager(Context context) {
		// Same as calling the two-argument constructor with refreshMetadataOnResume set to false.
		mDManager = new DownloadManagerImp(context, false);
	}
	
	/**
     * DownloadManager Constructor
     * 
     * @param context Context;
     * @param refreshMetadataOnResume boolean, true to re-fetch the playlists before resuming;
     */
	public DownloadManager(Context context, boolean refreshMetadataOnResume) {
		// The flag is passed on unchanged; this class does not read it.
		mDManager = new DownloadManagerImp(context, refreshMetadataOnResume);
	}
	
	/**
     * Method to register to the Download Notification.
     * 
     * @param onListener {@link dorsafen.nmp.sdk.download.IDownloadListener}
     * @return true if successfully register to Download Notification, false otherwise;
     */
	public boolean registerDownloadStateListener(IDownloadListener onListener) {
		return mDManager.registerDownloadStateListener(onListener);
	}
	
	/**
     * Method to unregister to the Download Notification.
     * 
     * @param onListener {@link dorsafen.nmp.sdk.download.IDownloadListener}
     * @return true if successfully unregister to Download Notification, false otherwise;
     */
	public boolean unregisterDownloadStateListener(IDownloadListener onListener) {
		return mDManager.unregisterDownloadStateListener(onListener);
	}
	
	/**
     * set the storage directory of downloaded content. 
     * 
     * @param storage base directory of downloaded content
     * @return true if storage is set, false on failed
     */
	public boolean setStorage(String storage) {
		return mDManager.setStorage(storage);
	}
	
	/**
     * Get the storage directory of downloaded contents. 
     * 
     * @return string storage directory for the Downloads;
     */
	public String getStorage() {
		return mDManager.getStorage();
	}
	
	/**
     * Create a new Download object for the content URI passed as parameter. 
     *    
     * @param uri content URI.
     * @return the UUID of the created download object, or null if the download object could not be created.
     */
	public String registerDownload(String uri) {
		return mDManager.registerDownload(uri);
	}
	
	/**
     * Get all downloads within the application instance maintained by the download manager and return in an array.
     *  
     * @return a newly allocated array of NMPDownload Objects if downloads exist, null otherwise;
     */
    public Download[] getDownloads() {
    	return mDManager.getDownloads();
    }
    
    /**
     * Get the download object associated to the uuid passed as parameter
     * 
     * @param uuid uuid of the Download to be returned. 
     * @return null in case of any error, download object otherwise.
     */
    public Download getDownloadByUUID(String uuid) {
    	return mDManager.getDownloadByUUID(uuid);
    }
    
    /**
     * Get all downloads associated to a particular content id.
     *  
     * @param contentID contentID.
     * @return a newly allocated array of NMPDownload Objects if downloads exist, null otherwise;
     */
    public Download[] getDownloadByContentId(String contentID) {
    	return mDManager.getDownloadByContentId(contentID);
    }
    
    /**
     * Removes the download object identified by the UUID parameter.
     *  
     * @param uuid Download UUID to be removed.
     * @return the result of the remove operation.
     */
    public boolean removeDownload(String uuid) {
    	return mDManager.removeDownload(uuid);
    }
    
    /**
     * Method to initiate the beginning of a download.
     *  
     * @param uuid uuid for the selected download object.
     * @param bitrate bitrate in bps of the asset's media to download;
     * @return true in case of a success start, false otherwise.
     */
    public boolean startDownload(String uuid, int bitrate) {
    	// bitrate is forwarded as given; no check against the asset's media is made here.
    	return mDManager.startDownload(uuid, bitrate);
    }
    
    /**
     * Method to pause an ongoing download. Download can be later resumed with successive calls 
     * to resume().
     *   
     * @param uuid uuid for the selected download object.
     * @return true in case of a success start, false otherwise.
     */
    public boolean pauseDownload(String uuid) {
    	return mDManager.pauseDownload(uuid);
    }
    
    /**
     * Method to resume a paused download.
     *   
     * @param uuid uuid for the selected download object.
     * @return true in case of a success start, false otherwise.
     */
    public boolean resumeDownload(String uuid) {
    	return mDManager.resumeDownload(uuid);
    }

    /**
     * Method to add private metadata to a download object.
     * These metadata can be retrieved later to identify the content.
     *   
     * @param uuid uuid for the selected download object.
     * @param metadata the metadata in JSON format.
     */
    public void setPrivateMetadata(String uuid, String metadata) {
    	// No result is returned, so an unknown uuid cannot be detected from this call.
    	mDManager.setPrivateMetadata(uuid, metadata);
    }

    /**
     * Method to retrieve private metadata associated to a download object.
     *   
     * @param uuid uuid for the selected download object.
     * @return the metadata in JSON format associated to this download or null for any error.
     */
    public String getPrivateMetadata(String uuid) {
    	return mDManager.getPrivateMetadata(uuid);
    }
}
