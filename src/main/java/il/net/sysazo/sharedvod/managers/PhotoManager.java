package il.net.sysazo.sharedvod.managers;

import android.app.Activity;

import il.velriza.tricom.networking.Pojo.Channel;
import il.velriza.tricom.networking.Pojo.Editorial;
import il.velriza.tricom.networking.Pojo.Node;
import il.velriza.tricom.networking.Pojo.Program;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.networking.models.SearchItem;
import il.net.sysazo.sharedvod.ui.UIConstants;
import il.net.beldelix.GeneralDeclaration;
import il.net.beldelix.SideMenuObject;

/**
 * Class used to concatenate the image path.
 */
public class PhotoManager {

    /**
     * These path segments start empty. Every builder reads them at call time, so until they are
     * assigned the URLs join the domain straight to the id.
     */
    public static String ChannelLogo = "";
    public static String EpgPosterUrl = "";
    public static String PlayP1 = "";
    public static String PlayP1EndingPath = "";
    public static String PlayP2 = "";
    public static String PlayP2EndingPath = "";
    public static String PlayP3 = "";
    public static String PlayPromotionLarge = "";
    public static String PlayPromotionSmall = "";

    /** Concatenate right path according to the flavore
     * @param series This object contains all the data relevant to the series. (UI)
     * @return The image path that the series should be presented on the UI.
     */
    public static String concatenateSeriesImagePath(final Node series) {
        String url;
        switch (AppController.getFlavoreName()) {
            case "next":
            case "play":
                // A virtual link, when present, replaces the id. Id "AB12" gives domain + PlayP3 +
                // "fab12-p3.jpg".
                String id = series.isVirtualLink() ? series.getVirtualLink().toLowerCase() : series.getId().toLowerCase();
                url = GeneralDeclaration.getInstance().getData().getGdParameters().getDomain() + PlayP3 + "f" + id.toLowerCase() + "-p3.jpg";
                break;
            case  "tricom":
                // "tricom" prefers the first promo image and falls back to the id when the array
                // is null or empty.
                if (series.getPromoImages() != null && series.getPromoImages().length != 0) {
                    id = series.getPromoImages()[0].toLowerCase();
                } else {
                    id = series.getId().toLowerCase();
                }url = GeneralDeclaration.getInstance().getData().getGdParameters().getDomain() + PlayP3 + id.toLowerCase() + ".jpg";
                break;
            default:
                // Unknown flavors get no id at all, only domain + PlayP3 + ".jpg".
                url = GeneralDeclaration.getInstance().getData().getGdParameters().getDomain() + PlayP3 + ".jpg";
                break;
        }
        return url;
    }

    /**
     * Concatenate right path according to the flavore.
     * @param movie This object contains all the data relevant to the movie. (UI)
     * @return The image path that the movie should be presented on the UI.
     */
    public static String concatenateMovieImagePath(final Editorial movie) {
        String url;

        String dotJpg = ".jpg";

        // The ending path replaces ".jpg" only when it is non-null and non-empty. The "tricom"
        // branch ignores it and always uses ".jpg".
        if (PlayP2EndingPath != null && !PlayP2EndingPath.equals("")) {
            dotJpg = PlayP2EndingPath;
        }

        switch (AppController.getFlavoreName()) {
            case "next":
                // The last character of the raw id, before lowercasing, becomes a sub-folder, so
                // id "MV123B" gives domain + PlayP2 + "B/mv123b" + dotJpg. An empty id throws
                // StringIndexOutOfBoundsException here.
                url = GeneralDeclaration.getInstance().getData().getGdParameters().getDomain() + PlayP2 + movie.getId().charAt(movie.getId().length() - 1) + "/" + movie.getId().toLowerCase() + dotJpg;
                break;
            case  "tricom":
                String id;
                if (movie.getPromoImages() != null && movie.getPromoImages().length != 0) {
                    id = movie.getPromoImages()[0].toLowerCase();
                } else {
                    id = movie.getId().toLowerCase();
                }
                url = GeneralDeclaration.getInstance().getData().getGdParameters().getDomain() + PlayP2 + id.toLowerCase() + ".jpg";
                break;

            case "play":
                url = GeneralDeclaration.getInstance().getData().getGdParameters().getDomain() + PlayP2 + movie.getId().toLowerCase() + dotJpg;
                break;
            default:
                url = GeneralDeclaration.getInstance().getData().getGdParameters().getDomain() + PlayP2 + dotJpg;
                break;
        }
        return url;
    }

    /**
     * Concatenate right path according to the flavore.
     * @param movie This object contains all the data relevant to the movie. (UI)
     * @return The image path that the movie should be presented on the UI.
     */
    public static String concatenateEditorialSqueredImagePath(final Editorial movie) {
        String url;

        String dotJpg = ".jpg";

        if (PlayP1EndingPath != null && !PlayP1EndingPath.equals("")) {
            dotJpg = PlayP1EndingPath;
        }

        switch (AppController.getFlavoreName()) {
            case "next":
                // Unlike the movie image, both "next" and "play" use the last-character sub-folder
                // here, so id "S9" gives PlayP1 + "9/s9" + dotJpg.
                url = GeneralDeclaration.getInstance().getData().getGdParameters().getDomain() + PlayP1 + movie.getId().charAt(movie.getId().length() - 1) + "/" + movie.getId().toLowerCase() + dotJpg;
                break;
            case  "tricom":
                String id;
                // Same rule as the movie image with the test reversed: the id is used only when
                // the promo array is null or empty.
                if (movie.getPromoImages() == null || movie.getPromoImages().length == 0) {
                    id = movie.getId().toLowerCase();
                } else {
                    id = movie.getPromoImages()[0].toLowerCase();
                }
                url = GeneralDeclaration.getInstance().getData().getGdParameters().getDomain() + PlayP1 + id.toLowerCase() + ".jpg";
                break;

            case "play":
                url = GeneralDeclaration.getInstance().getData().getGdParameters().getDomain() + PlayP1 + movie.getId().charAt(movie.getId().length() - 1) + "/" + movie.getId().toLowerCase() + dotJpg;
                break;
            default:
                url = GeneralDeclaration.getInstance().getData().getGdParameters().getDomain() + PlayP1 + dotJpg;
                break;
        }
        return url;
    }

    /**
     * Concatenate right path according to the flavore.
     * @param id This object is id fot specipic asset in carousel. (UI)
     * @return The image path that the asset id need to be presented on the UI.
     */
    public static String concatenateAssetImagePath(final String id) {
        String url;

        String dotJpg = ".jpg";

        if (PlayP1EndingPath != null && !PlayP1EndingPath.equals("")) {
            dotJpg = PlayP1EndingPath;
        }

        switch (AppController.getFlavoreName()) {
            case "next":
                // An empty id throws StringIndexOutOfBoundsException on this branch only.
                url = GeneralDeclaration.getInstance().getData().getGdParameters().getDomain() + PlayP1 + id.charAt(id.length() - 1) + "/" + id.toLowerCase() + dotJpg;
                break;
            case  "tricom":
                // Unlike the editorial builders, "tricom" honors the PlayP1 ending path here.
                url = GeneralDeclaration.getInstance().getData().getGdParameters().getDomain() + PlayP1 + id.toLowerCase() + dotJpg;
                break;

            // Unknown flavors fall through to the "play" layout.
            default:
            case "play":
                url = GeneralDeclaration.getInstance().getData().getGdParameters().getDomain() + PlayP1 + id.toLowerCase() + dotJpg;

                break;
        }
        return url;
    }

    /**
     * Concatenate right path according to the flavore.
     * @param id This object is id for promotion. (UI)
     * @return The image path that the movie should be presented on the UI.
     */
    public static String concatenatePromotionSmallImagePath(final String id) {
        String url;
        switch (AppController.getFlavoreName()) {
            // All three flavors build the same URL, and unknown flavors share the "next" branch.
            default:
            case "next":
                url = GeneralDeclaration.getInstance().getData().getGdParameters().getDomain() + PlayPromotionSmall + id.toLowerCase() + ".jpg";
                break;
            case  "tricom":
                url = GeneralDeclaration.getInstance().getData().getGdParameters().getDomain() + PlayPromotionSmall + id.toLowerCase() + ".jpg";
                break;
            case "play":
                url = GeneralDeclaration.getInstance().getData().getGdParameters().getDomain() + PlayPromotionSmall + id.toLowerCase() + ".jpg";
                break;
        }
        return url;
    }

    /**
     * Concatenate right path according to the flavore.
     * @param id This object is id for promotion. (UI)
     * @return The image path that the movie should be presented on the UI.
     */
    public static String concatenatePromotionLargeImagePath(final String id) {
        String url;
        switch (AppController.getFlavoreName()) {
            default:
            case "next":
                url = GeneralDeclaration.getInstance().getData().getGdParameters().getDomain() + PlayPromotionLarge + id.toLowerCase() + ".jpg";
                break;
            case  "tricom":
                url = GeneralDeclaration.getInstance().getData().getGdParameters().getDomain() + PlayPromotionLarge + id.toLowerCase() + ".jpg";
                break;

            case "play":
                url = GeneralDeclaration.getInstance().getData().getGdParameters().getDomain() + PlayPromotionLarge + id.toLowerCase() + ".jpg";
                break;
        }
        return url;
    }

    /**
     * Concatenate right path according to the flavore.
     * @param id This object is id for promotion. (UI)
     * @return The image path that the movie should be presented on the UI.
     */
    public static String concatenateMoviePromotionLargeImagePath(final String id) {
        String url;
        switch (AppController.getFlavoreName()) {
            default:
            case "next":
                url = GeneralDeclaration.getInstance().getData().getGdParameters().getDomain() + PlayPromotionLarge + id.toLowerCase() + ".jpg";
                break;
            case  "tricom":
                url = GeneralDeclaration.getInstance().getData().getGdParameters().getDomain() + PlayPromotionLarge + id.toLowerCase() + ".jpg";
                break;

            case "play":
                url = GeneralDeclaration.getInstance().getData().getGdParameters().getDomain() + PlayPromotionLarge + id.toLowerCase() + ".jpg";
                break;
        }
        return url;
    }

    /**
     * Concatenate right path according to the flavore.
     * @param id This object is id for promotion. (UI)
     * @return The image path that the movie should be presented on the UI.
     */
    public static String concatenateMoviePromotionSmallImagePath(final String id) {
        String url;
        switch (AppController.getFlavoreName()) {
            default:
            case "next":
                url = GeneralDeclaration.getInstance().getData().getGdParameters().getDomain() + PlayPromotionSmall + id.toLowerCase() + ".jpg";
                break;
            case  "tricom":
                url = GeneralDeclaration.getInstance().getData().getGdParameters().getDomain() + PlayPromotionSmall + id.toLowerCase() + ".jpg";
                break;

            case "play":
                url = GeneralDeclaration.getInstance().getData().getGdParameters().getDomain() + PlayPromotionSmall + id.toLowerCase() + ".jpg";
                break;
        }
        return url;
    }

    /**
     * Returns the placeholder resource according to the flavore.
     * @param placeholderType for choosing the placeholder (0 to 3)
     * @param a Activity
     * @return The placeholder according for the flavore, or 0 if none matches
     */
    public static int getPlaceHolderByFlavore(int placeholderType, Activity a) {
        // Stays 0 for an unknown flavor or a type outside 0 to 3, so callers must handle a zero
        // resource id.
        int res = 0;
        switch (placeholderType) {
            case UIConstants.PLACEHOLDERS_PROMOTION:
                switch (AppController.getFlavoreName()) {
                    case "next":
                        // Only type 0 depends on the device: tablets get the extra-wide
                        // placeholder for "next" and "tricom".
                        if(Utils.isTablet(a))
                            res = R.drawable.next_extra_wide_placeholder;
                        else
                            res = R.drawable.next_placeholder_squere;
                        break;
                    case "tricom":
                        if(Utils.isTablet(a))
                            res = R.drawable.altice_extra_wide_placeholder;
                        else
                            res = R.drawable.placeholder_large;
                        break;
                    case "play":
                        res = R.drawable.play_series_placeholder;
                        break;
                    default:
                        break;
                }
                break;
            case UIConstants.PLACEHOLDERS_MOVIE:
                switch (AppController.getFlavoreName()) {
                    case "next":
                        res = R.drawable.next_portrait_placeholder;
                        break;
                    case "tricom":
                        res = R.drawable.placeholder_rectangle;
                        break;
                    case "play":
                        res = R.drawable.play_movie_placeholder;
                        break;
                    default:
                        break;
                }
                break;
            case UIConstants.PLACEHOLDERS_SERIES:
                switch (AppController.getFlavoreName()) {
                    case "next":
                        res = R.drawable.next_small_squere_placeholder;
                        break;
                    case "tricom":
                        res = R.drawable.placeholder_squered;
                        break;
                    case "play":
                        res = R.drawable.play_series_placeholder;
                        break;
                    default:
                        break;
                }
                break;
            case UIConstants.PLACEHOLDERS_LARGE:
                switch (AppController.getFlavoreName()) {
                    case "next":
                        res = R.drawable.next_placeholder_squere;
                        break;
                    case "tricom":
                        res = R.drawable.placeholder_large;
                        break;
                    case "play":
                        res = R.drawable.play_promotions_placeholder_large;
                        break;
                    default:
                        break;
                }
                break;
            default:
                res = 0;
                break;
        }
        return res;
    }

    /**
     * Returns the favorite icon according to the flavore.
     * @param status id favorite on or off
     * @return the icons according to the flavore
     */
    public static int getFavoritesIconByFlavore(boolean status) {
        int favoriteIcon;
        switch (AppController.getFlavoreName()) {
            // Unknown flavors fall through to "next", and "play" reuses the "next" icons.
            default:
            case "next":
                favoriteIcon = status ? R.drawable.next_item_fav_on : R.drawable.next_item_fav_off;
                break;
            case  "tricom":
                favoriteIcon = status ? R.drawable.favorite_on : R.drawable.favorite_off;
                break;
            case "play":
                favoriteIcon =  status ? R.drawable.next_item_fav_on : R.drawable.next_item_fav_off;
                break;
        }

        return favoriteIcon;
    }
    /**
     * Returns the bottom-bar favorite icon for the current flavor.
     */
    public static int getFavoritesButtomBarIconByFlavore(boolean status) {
        int favoriteIcon;
        switch (AppController.getFlavoreName()) {
            case "next":
               if (status) {
                   favoriteIcon = R.drawable.favorite_red_next;
               }else {
                   favoriteIcon = R.drawable.favorite_white_next;
               }
                break;
            case  "tricom":
                if (status) {
                    favoriteIcon = R.drawable.ic_favorite_on;
                }else {
                    favoriteIcon = R.drawable.ic_favorite_off;
                }
                break;
            case "play":
                if (status) {
                   favoriteIcon = R.drawable.favorite_red_play;
                }else {
                    favoriteIcon = R.drawable.favorite_white_play;
                }

                break;
            // Unknown flavors always get the "on" icon, whatever the status.
            default:
                favoriteIcon = R.drawable.ic_favorite_on;
                break;
        }

        return favoriteIcon;
    }

    /**
     * Builds the image path for a search result. Editorial items follow the square editorial rules
     * per flavor; other items use the series layout for every flavor.
     */
    public static String concatenateSearchItemImagePath(final SearchItem item) {
        String url;
        String dotJpg = ".jpg";

        if (item.isEditorial()) {

            if (PlayP1EndingPath != null && !PlayP1EndingPath.equals("")) {
                dotJpg = PlayP1EndingPath;
            }

            switch (AppController.getFlavoreName()) {
                case "next":
                    url = GeneralDeclaration.getInstance().getData().getGdParameters().getDomain() + PlayP1 + item.getId().charAt(item.getId().length() - 1) + "/" + item.getId().toLowerCase() + dotJpg;
                    break;
                case "tricom":
                    String id;
                    // Here the promo image is a single string, and only null falls back to the id,
                    // so an empty string yields domain + PlayP1 + ".jpg".
                    if (item.getPromoImages() == null) {
                        id = item.getId().toLowerCase();
                    } else {
                        id = item.getPromoImages().toLowerCase();
                    }
                    url = GeneralDeclaration.getInstance().getData().getGdParameters().getDomain() + PlayP1 + id.toLowerCase() + ".jpg";
                    break;
                case "play":
                    url = GeneralDeclaration.getInstance().getData().getGdParameters().getDomain() + PlayP1 + item.getId().charAt(item.getId().length() - 1) + "/" + item.getId().toLowerCase() + dotJpg;
                    break;
                default:
                    url = GeneralDeclaration.getInstance().getData().getGdParameters().getDomain() + PlayP1 + dotJpg;
                    break;
            }
        } else {
            // Non-editorial search items ignore the flavor and follow the series layout: without a
            // promo image, id "AB1" gives domain + PlayP3 + "fab1-p3.jpg".
            if (item.getPromoImages() == null || item.getPromoImages().isEmpty()) {
                String id = item.getId().toLowerCase();
                url = GeneralDeclaration.getInstance().getData().getGdParameters().getDomain() + PlayP3 + "f" + id.toLowerCase() + "-p3.jpg";
            } else {
                String id = item.getPromoImages().toLowerCase();
                // No extension is added on this branch, so the promo image value must already
                // carry one, e.g. "Promo.PNG" gives domain + PlayP3 + "promo.png".
                url = GeneralDeclaration.getInstance().getData().getGdParameters().getDomain() + PlayP3 + id.toLowerCase();
            }
        }
        return url;
    }

    /**
     * Concatenate right path according to the flavore.
     * Not implemented: always returns an empty path.
     * @param channel This object contains all the data relevant to the channel. (UI)
     * @return The image path that the channel should be presented on the UI.
     */
    public static String concatenateChannelImagePath(final Channel channel) {
        return "";
    }


    /**
     * Concatenate right path according to the flavore.
     * @param program This object contains all the data relevant to the program. (UI)
     * @return The image path that the program should be presented on the UI.
     */
    public static String concatenateChannelCurrentProgramImagePath(final Program program) {
        // Any exception, such as a null program, a null or empty promo list or missing parameters,
        // turns into an empty path instead of propagating.
        try {
            switch (AppController.getFlavoreName()) {
                case "next":
                    // The path is built on the media server, not the domain. Promo "1a2b" gives
                    // mediaServer + "/" + EpgPosterUrl + "event_0x1a2b.jpg".
                    return GeneralDeclaration.getInstance().getData().getGdParameters().getMediaServer() + "/" + EpgPosterUrl + "event_0x" + program.getPromoImages().get(0) + ".jpg";
                case  "tricom":
                    return GeneralDeclaration.getInstance().getData().getGdParameters().getMediaServer() + "/" + EpgPosterUrl + program.getPromoImages().get(0) + ".jpg";
                default:
                    return "";
            }
        }catch (Exception e) {
            return "";
        }
    }

    /**
     * Concatenate right path according to the flavore.
     * @param channel This object contains all the data relevant to the channel. (UI)
     * @return The image path that the channel should be presented on the UI.
     */
    public static String concatenateChannelLogoPath(final Channel channel) {
        String url;

        switch (AppController.getFlavoreName()) {
            case "next":
                // The "next" flavor adds the "/" itself and the "_xxxhdpi.png" suffix. Technical
                // id "12" gives mediaServer + "/" + ChannelLogo + "12_xxxhdpi.png".
                url = GeneralDeclaration.getInstance().getData().getGdParameters().getMediaServer() + "/"+ ChannelLogo + channel.getTechnical().getId()+"_xxxhdpi.png";
                break;
            case  "tricom":
                // No separator is inserted here, so the media server or ChannelLogo must end with
                // one.
                url = GeneralDeclaration.getInstance().getData().getGdParameters().getMediaServer() + PhotoManager.ChannelLogo + channel.getTechnical().getId() + ".png";
                break;

            default:
            // "play" and unknown flavors have no channel logo and get an empty path.
            case "play":
                url = "";
                break;
        }
        return url;
    }

    /**
     * Appends the menu's "on" image to the domain with no separator or extension added.
     */
    public static String concatenateSideMenuImagePath(final SideMenuObject menu) {
        String url;
        url = GeneralDeclaration.getInstance().getData().getGdParameters().getDomain() + menu.getImage_on();
        return url;
    }
}
