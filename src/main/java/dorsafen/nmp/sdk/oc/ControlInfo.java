/*
 * Holds one output-control decision: an access state, the state it replaced, a restriction flag,
 * and the resolution or bitrate cap that goes with that state. OutputController keeps one instance
 * and swaps in the one delivered with each usage-rules event. It reads the state and caps from it
 * for its listener.
 */
package dorsafen.nmp.sdk.oc;

import dorsafen.nmp.sdk.NMPLog;

public class ControlInfo {
    private static final String TAG = "ControlInfo";
    private int mRestriction = 0;
    private int mAccessOldState = 0;
    private int mAccessState = 0;
    private int mResolutionLimitW = 0;
    private int mResolutionLimitH = 0;
    private int mBitrateLimit = 0;

    public ControlInfo() {

    }

    /**
     * The third argument is the width under ACCESS_STATE_RESOLUTION_LIMIT and the bitrate cap
     * under ACCESS_STATE_BITRATE_LIMIT; for any other state, both caps stay 0. Because the fields
     * are reset first, setAccessState records an old state of 0.
     */
    public ControlInfo(int AccessRestrictionFlag, int accessState,int resolutionLimitW,int resolutionLimitH) {
        resetControlInfo();
        setRestriction(AccessRestrictionFlag);
        setAccessState(accessState);
        if(mAccessState == OutputController.ACCESS_STATE_RESOLUTION_LIMIT) {
            setResolutionLimitW(resolutionLimitW);
            setResolutionLimitH(resolutionLimitH);
        }else if(mAccessState == OutputController.ACCESS_STATE_BITRATE_LIMIT ){
            setBitrateLimit(resolutionLimitW);
        }
    }

    /**
     * Clears both states and all caps to 0, but leaves the restriction flag as it was.
     */
    public void resetControlInfo(){
        this.mAccessOldState = 0;
        this.mAccessState = 0;
        this.mResolutionLimitW = 0;
        this.mResolutionLimitH = 0;
        this.mBitrateLimit = 0;
    }

    public int getOldAccessState() {
        return this.mAccessOldState;
    }

    public int getAccessState() {
        return this.mAccessState;
    }

    public void setRestriction(int value){
        this.mRestriction = value;
    }

    public int getRestriction(){
        return this.mRestriction;
    }
    /**
     * Each call shifts the current state into the old-state slot, so the old state reflects only
     * the call just before. Setting the same value twice makes both equal.
     */
    public void setAccessState(int value) {
        mAccessOldState = mAccessState;
        mAccessState = value;
        NMPLog.i(TAG, "update accesstate from " + mAccessOldState + " to "+ mAccessState);
    }

    public int getResolutionLimitW() {
        return mResolutionLimitW;
    }

    public void setResolutionLimitW(int resolutionLimitW) {
        this.mResolutionLimitW = resolutionLimitW;
    }

    public int getResolutionLimitH() {
        return mResolutionLimitH;
    }

    public void setResolutionLimitH(int resolutionLimitH) {
        this.mResolutionLimitH = resolutionLimitH;
    }

    public int getBitrateLimit() {
        return mBitrateLimit;
    }

    public void setBitrateLimit(int mBitrateLimit) {
        this.mBitrateLimit = mBitrateLimit;
    }
}
