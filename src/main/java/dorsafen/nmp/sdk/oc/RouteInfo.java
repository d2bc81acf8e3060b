/*
 * Reads a MediaRouter route's presentation display for OutputController: whether it has the secure
 * flag, and its text description. These fall back to false and null when the route has no display.
 */
package dorsafen.nmp.sdk.oc;

import android.media.MediaRouter;
import android.view.Display;

public class RouteInfo {
    public boolean isDisplaySecure(MediaRouter.RouteInfo xRouteInfo) {
        Display display = xRouteInfo.getPresentationDisplay();
        if(display != null) {
            // Only the FLAG_SECURE bit decides; other display flags are ignored.
            if((display.getFlags()& Display.FLAG_SECURE) == Display.FLAG_SECURE) {
                return  true;
            }
        }
        return false;
    }

    public String getPresentationDisplay(MediaRouter.RouteInfo xRouteInfo) {
        Display display = xRouteInfo.getPresentationDisplay();
        if(display != null) {
            return display.toString();
        }
        return null;
    }
}
