/*
 * Exposes player and app controls to the page loaded in the web view: MainFragment registers an
 * instance under the JavaScript name "Android", and each @JavascriptInterface method passes its
 * arguments on unchanged to the matching IMainFragment method and returns its result. Page script
 * can reach only the methods that carry that annotation. Some script-facing names differ from the
 * interface names; for example, playvideo calls playNewVideo and playerBufferDurationMS calls
 * getWindowBufferDurationMS. WebView calls these methods on its own background thread, so the
 * implementation decides which calls must move to the UI thread.
 */
package il.net.sysazo.sharedvod.tv;

import android.webkit.JavascriptInterface;

public class JavaScriptClass {

    /**
     * Receives every bridged call; it is set once in the constructor and never reassigned in this
     * class.
     */
    private IMainFragment iMainFragment;

    /**
     * Package-private, so only code in this package can create the bridge; MainFragment passes
     * itself.
     */
    JavaScriptClass(IMainFragment mainFragment) {
        this.iMainFragment = mainFragment;
    }

    /**
     * All four values come from page script as strings and are passed on without parsing or null
     * checks.
     */
    @JavascriptInterface
    public void playvideo(String url,String token,String videoType,String streamType) {
        iMainFragment.playNewVideo(url,token,videoType,streamType);
    }

    @JavascriptInterface
    public void setPlayerView(int width, int height, int marignLeft, int marginTop, int marginRight, int marginbottom,  boolean isPip){
        iMainFragment.setPlayerView(width, height,  marignLeft,  marginTop,  marginRight,  marginbottom,isPip);
    }

    @JavascriptInterface
    public void setLayoutParam(boolean isPip){
        iMainFragment.setLayoutParam(isPip);
    }

    @JavascriptInterface
    public void closeplayer(){
        iMainFragment.closePlayer();
    }

    /**
     * The result goes straight back to script; MainFragment answers with the device id or an empty
     * string.
     */
    @JavascriptInterface
    public String GetDeviceID() {
        return iMainFragment.getDeviceID();
    }

    @JavascriptInterface
    public void ExitApp(){
        iMainFragment.exitApp();
    }

    @JavascriptInterface
    public void ChangeLayout(boolean isPip){
        iMainFragment.changeLayout(isPip);
    }

    @JavascriptInterface
    public long getDuration(){
        return iMainFragment.getDuration();
    }

    @JavascriptInterface
    public long getCurrentTime(){
        return iMainFragment.getCurrentTime();
    }

    @JavascriptInterface
    public boolean getIsPaused(){
        return iMainFragment.getIsPaused();
    }

    @JavascriptInterface
    public void setPlay(){
        iMainFragment.setPlay();
    }

    @JavascriptInterface
    public void setPause(){
        iMainFragment.setPause();
    }

    /**
     * Here the position arrives as a string, while Rewind, FastForward and goToLive take a long
     * millisecond value.
     */
    @JavascriptInterface
    public void seekTo(String positionToSeek){
        iMainFragment.seekTo(positionToSeek);
    }

    @JavascriptInterface
    public void finishLoaded(){
        iMainFragment.finishLoaded();
    }

    @JavascriptInterface
    public void Rewind(long positionMS){
        iMainFragment.rewind(positionMS);
    }

    @JavascriptInterface
    public long playerBufferDurationMS(){
        return iMainFragment.getWindowBufferDurationMS();
    }

    @JavascriptInterface
    public void FastForward(long positionMS){
        iMainFragment.fastForward(positionMS);
    }

    @JavascriptInterface
    public long getWindowBufferStartMS(){
        return iMainFragment.getWindowBufferStartMS();
    }

    @JavascriptInterface
    public void goToLive(long positionMS){
        iMainFragment.goToLive(positionMS);
    }

    @JavascriptInterface
    public void seekToSaveAssetPosition(String positionToSeek){
        iMainFragment.seekToSaveAssetPosition(positionToSeek);
    }

    @JavascriptInterface
    public void changeUrl(String url){
        iMainFragment.changeUrl(url);
    }

    /**
     * The contract the bridge calls into, implemented by MainFragment; besides the page commands
     * it holds the page-load signal finishLoaded and the query methods whose results go back to
     * script.
     */
    public interface IMainFragment{

        String getDeviceID();

        void playNewVideo(String url,String token,String videoType,String streamType);

        void closePlayer();

        void finishLoaded();

        void exitApp();

        void changeLayout(boolean isPip);

        long getDuration();

        long getCurrentTime();

        boolean getIsPaused();

        void setPlay();

        void setPause();

        void seekTo(String positionMS);

        void fastForward(long positionMS);

        void rewind(long positionMS);

        long getWindowBufferDurationMS();

        long getWindowBufferStartMS();

        void setPlayerView(int width, int height, int marignLeft, int marginTop, int marginRight, int marginbottom, boolean isPip);

        void setLayoutParam(boolean isPip);

        void goToLive(long positionMS);

        void seekToSaveAssetPosition(String positionToSeek);

        void changeUrl(String url);
    }
}
