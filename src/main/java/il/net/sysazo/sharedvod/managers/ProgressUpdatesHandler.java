/*
 * Keeps a list of download progress rings, each keyed by a DRM id and the screen showing it, and
 * pushes download progress and state to them. A ring is first registered by DRM id.
 * setProgressUpdateViewUuid later stamps the download's uuid on every entry with that DRM id, and
 * from then on progress, state and view swaps are matched by uuid. The same DRM id can hold one
 * entry per screen type. Every method that reads or changes entries is synchronized on the
 * handler, except registerAssetProgressUpdates and unRegisterAssetProgressUpdates.
 */
package il.net.sysazo.sharedvod.managers;

import il.net.sysazo.sharedvod.ui.costum_views.downloadbutton.RingProgressBar;
import il.net.beldelix.GeneralDeclaration;

import java.util.ArrayList;

public class ProgressUpdatesHandler {

    //ENUMS AND DEFINITIONS

    /**
     * Defines the screen where the progress bar is located; registered views are matched per screen type.
     */
    public enum ScreenType {
        SERIES_FRAGMENT,
        MOVIE_FRAGMENT,
        DOWNLOADS_FRAGMENT
    }


    /**
     * One registered ring. Its uuid stays null until setProgressUpdateViewUuid stamps it, and
     * until then every uuid-based call skips the entry.
     */
    public static class DownloadProgress {
        private String uuid;
        private String drmId;
        private RingProgressBar downloadView;
        private ScreenType screenType;

        public DownloadProgress() {

        }

        public DownloadProgress(String drmId, RingProgressBar downloadView,ScreenType screenType) {
            this.drmId = drmId;
            this.downloadView = downloadView;
            this.screenType = screenType;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getDrmId() {
            return drmId;
        }

        public void setDrmId(String drmId) {
            this.drmId = drmId;
        }

        public RingProgressBar getDownloadView() {
            return downloadView;
        }

        public void setDownloadView(RingProgressBar downloadView) {
            this.downloadView = downloadView;
        }

        public ScreenType getScreenType() {
            return screenType;
        }

        public void setScreenType(ScreenType screenType) {
            this.screenType = screenType;
        }
    }

    /**
     * Progress value at which the ready-for-playing callback fires. It stays 0 when the general
     * parameters are not loaded at construction.
     */
    private int minDownloadPrecentForPlaying;
    private ArrayList<DownloadProgress>downloadQueueListProgressViews = new ArrayList<>();

    public ProgressUpdatesHandler() {
        if(GeneralDeclaration.getInstance() != null && GeneralDeclaration.getInstance().getData() != null &&
                GeneralDeclaration.getInstance().getData().getGdParameters() != null) {
            minDownloadPrecentForPlaying = GeneralDeclaration.getInstance().getData().getGdParameters().getMinDownloadPercentageValForPlaying();
        }
    }

    /**
     * Adds a new entry when this DRM id has none for the given screen, and otherwise hands the new
     * ring to updateDownloadViewWithDrmId. Example: registering DRM id A for MOVIE_FRAGMENT and
     * then for DOWNLOADS_FRAGMENT yields two entries.
     */
    public void registerAssetProgressUpdates(String drmId,RingProgressBar ringProgressBar, ProgressUpdatesHandler.ScreenType screenType) {
        if (assetNotExist(drmId,screenType)) {
            downloadQueueListProgressViews.add(new DownloadProgress(drmId, ringProgressBar,screenType));
        } else {
            updateDownloadViewWithDrmId(drmId, ringProgressBar,screenType);
        }
    }

    /**
     * Removes at most one entry. The loop keeps overwriting the match, so when several entries
     * share the uuid only the last one in list order is removed. Entries without a uuid never
     * match. setProgressWithUuid also calls this while it walks a copy of the list.
     */
    public void unRegisterAssetProgressUpdates(String uuId) {
        DownloadProgress progressToUnregister = null;
        if (downloadQueueListProgressViews != null && !downloadQueueListProgressViews.isEmpty()) {
            for (DownloadProgress downloadProgress : downloadQueueListProgressViews) {
                if(downloadProgress.getUuid()!=null) {
                    if (downloadProgress.getUuid().equals(uuId))
                        progressToUnregister = downloadProgress;
                }
            }
        }
        if(progressToUnregister != null) {
            downloadQueueListProgressViews.remove(progressToUnregister);
        }
    }

    /**
     * Stamps the uuid on every entry with this DRM id, across all screen types, which links those
     * entries to later uuid-based updates.
     */
    public synchronized void setProgressUpdateViewUuid(String uuid, String drmId){
        if(downloadQueueListProgressViews != null && !downloadQueueListProgressViews.isEmpty())
            for(DownloadProgress downloadProgress : downloadQueueListProgressViews){
                if(downloadProgress.getDrmId().equals(drmId)){
                    downloadProgress.setUuid(uuid);
                }
            }
    }


    /**
     * Sets the progress on each ring whose entry has this uuid. An entry whose ring is null is
     * unregistered instead.
     */
    public synchronized void setProgressWithUuid(String uuid, int progress){
        if(downloadQueueListProgressViews != null && !downloadQueueListProgressViews.isEmpty())
            // iterate over a copy, since entries without a view are removed from the list
            for(DownloadProgress downloadProgress : new ArrayList<>(downloadQueueListProgressViews)){
                if(downloadProgress.getUuid()!=null){
                    if(downloadProgress.getUuid().equals(uuid)){
                        if(downloadProgress.getDownloadView() !=null) {
                            downloadProgress.getDownloadView().setProgress(progress);
                            // The callback fires only on an exact match with the threshold.
                            // Example: with a threshold of 20, progress 20 fires it and progress
                            // 21 does not.
                            if(progress == minDownloadPrecentForPlaying) {
                                downloadProgress.getDownloadView().getListener().onMinProgressReadyForPlaying(downloadProgress.getDownloadView());
                            }
                        }else {
                            unRegisterAssetProgressUpdates(uuid);
                        }
                    }
                }
            }
    }

    /**
     * Applies the state to every ring whose entry has this uuid, on any screen. Null rings are
     * skipped here, not removed.
     */
    public synchronized void setDownloadStateWithUuid(String uuid, RingProgressBar.DownloadState state) {
        if (downloadQueueListProgressViews != null && !downloadQueueListProgressViews.isEmpty()) {
            for (DownloadProgress downloadProgress : downloadQueueListProgressViews) {
                if (downloadProgress.getUuid() != null && downloadProgress.getUuid().equals(uuid)) {
                    if (downloadProgress.getDownloadView() != null) {
                        downloadProgress.getDownloadView().setDownloadState(state);
                    }
                }
            }
        }
    }

    /**
     * Swaps the ring only for entries that match both the uuid and the screen type.
     */
    public synchronized void updateDownloadViewWithUuid(String uuid, RingProgressBar ringProgressBar, ProgressUpdatesHandler.ScreenType screenType){
        if(downloadQueueListProgressViews != null && !downloadQueueListProgressViews.isEmpty()){
            for(DownloadProgress downloadProgress : downloadQueueListProgressViews){
                if(downloadProgress.getUuid()!=null){
                    if(downloadProgress.getUuid().equals(uuid) && downloadProgress.getScreenType() == screenType){
                        downloadProgress.setDownloadView(ringProgressBar);
                    }
                }
            }
        }
    }

    /**
     * Swaps the ring for entries that match both the DRM id and the screen type. Entries that do
     * not yet carry a uuid are left unchanged.
     */
    public synchronized void updateDownloadViewWithDrmId(String drmId, RingProgressBar ringProgressBar, ProgressUpdatesHandler.ScreenType screenType){
        if(downloadQueueListProgressViews != null && !downloadQueueListProgressViews.isEmpty()){
            for(DownloadProgress downloadProgress : downloadQueueListProgressViews){
                if(downloadProgress.getUuid()!=null){
                    if(downloadProgress.getDrmId().equals(drmId) && downloadProgress.getScreenType() == screenType){
                        downloadProgress.setDownloadView(ringProgressBar);
                    }
                }
            }
        }
    }

    /**
     * Returns true when no entry has this DRM id on this screen type. Entries with a null DRM id
     * are skipped.
     */
    public synchronized boolean assetNotExist(String drmId,ProgressUpdatesHandler.ScreenType screenType){
        boolean isUnique = true;
        if(downloadQueueListProgressViews != null && !downloadQueueListProgressViews.isEmpty()){
            for(DownloadProgress downloadProgress : downloadQueueListProgressViews){
                if(downloadProgress.getDrmId()!=null){
                    if(downloadProgress.getDrmId().equals(drmId) && downloadProgress.getScreenType() == screenType) {
                        isUnique = false;
                    }
                }
            }
        }
        return isUnique;
    }

}
