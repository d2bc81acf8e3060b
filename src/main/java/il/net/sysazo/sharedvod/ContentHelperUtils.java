/*
 * Static helpers that read app-wide singletons: universes and their screen types and metadata from
 * ApplicationContent, configured ids and translations from GeneralDeclaration, and the logged-in
 * user's bookmarks and purchases from UserLoginData. Universe lookups feed the screen-type
 * lookups, and those return either the first metadata entry or one matched by id, sometimes after
 * writing the universe id onto it. Context ids are mapped to layouts by comparing them with
 * configured values, or to screen ids by reading flag bits from their highest byte. The other
 * helpers compare the current epoch time in seconds with program periods, decide access from
 * purchase lists with TVOD expiry checks, and format timestamps and ratings. No state is kept
 * here, so every call reads the singletons again.
 */
package il.net.sysazo.sharedvod;

import il.velriza.tricom.login.UserLoginData;
import il.velriza.tricom.networking.Pojo.AccountUidResponse;
import il.velriza.tricom.networking.Pojo.BookmarksResponse;
import il.velriza.tricom.networking.Pojo.Channel;
import il.velriza.tricom.networking.Pojo.Channels;
import il.velriza.tricom.networking.Pojo.Editorial;
import il.velriza.tricom.networking.Pojo.FavouriteBody;
import il.velriza.tricom.networking.Pojo.Node;
import il.velriza.tricom.networking.Pojo.Program;
import il.velriza.tricom.networking.Pojo.UniverseData;
import il.net.beldelix.Constants;
import il.net.beldelix.GeneralDeclaration;
import il.net.sysazo.sharedvod.ui.UIConstants;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class ContentHelperUtils {

    /**
     * Returns the universe whose id equals the argument, or else the first universe in the list.
     * An empty universe list makes the fallback get(0) throw IndexOutOfBoundsException, so this
     * never returns null for a missing id.
     */
    public static UniverseData.Universe getRequestedUniverse(String characteristicId) {
        for(UniverseData.Universe universe : ApplicationContent.getInstance().getUniversesArray()){
            if(universe.getUniverseID().equals(characteristicId)){
                return  universe;
            }
        }

        return ApplicationContent.getInstance().getUniversesArray().get(0);
    }

    /**
     * Uses the same matching as getRequestedUniverse. On a match it returns the argument's own id,
     * and otherwise the id of the first universe.
     */
    public static String getRequestedUniverseID(String characteristicId) {
        for(UniverseData.Universe universe : ApplicationContent.getInstance().getUniversesArray()){
            if(universe.getUniverseID().equals(characteristicId)){
                return  universe.getUniverseID();
            }
        }
        return ApplicationContent.getInstance().getUniversesArray().get(0).getUniverseID();
    }

    /**
     * This is the only universe lookup that checks for a null universe list. It answers false in
     * that case instead of throwing.
     */
    public static boolean isUniverseIDExists(String characteristicId) {
        if(ApplicationContent.getInstance().getUniversesArray()==null) {
            return false;
        }
        for(UniverseData.Universe universe : ApplicationContent.getInstance().getUniversesArray()){
            if(universe.getUniverseID().equals(characteristicId)){
                return  true;
            }
        }
        return false;
    }

    /**
     * Matches on the root id rather than the universe id. Unlike getRequestedUniverse, it returns
     * null when nothing matches.
     */
    public static UniverseData.Universe getRequestedUniverseByRootID(String rootId){
        for(UniverseData.Universe universe : ApplicationContent.getInstance().getUniversesArray()){
            if(universe.getRootID().equals(rootId)) {
                return universe;
            }
        }
        return null;
    }

    /**
     * The root screen type is the first one whose context id is the literal "0". It returns null
     * if no screen type has that context id.
     */
    public static UniverseData.ScreenType getRootRequestedScreenType(UniverseData.Universe universe){

        for(UniverseData.ScreenType screenType : universe.getScreenTypes()){
            if(screenType.getContextID().equals("0")){
                return screenType;
            }
        }
        return null;
    }

    /**
     * Returns the first screen type whose category equals the given string, or null. Callers pass
     * node context ids and configured ids as the category.
     */
    public static UniverseData.ScreenType getRequestedScreenType(UniverseData.Universe universe, String screenTypeCategory){

        for(UniverseData.ScreenType screenType : universe.getScreenTypes()){
            if(screenType.getScreenTypeCategory().equals(screenTypeCategory)){
                return screenType;
            }
        }
        return null;
    }

    public static UniverseData.Metadata getRequestedMetadata(UniverseData.ScreenType screenType, String metaDataId){

        for(UniverseData.Metadata metadata : screenType.getMetadata()){
            if(metadata.getMetadataID().equals(metaDataId)){
                return metadata;
            }
        }
        return null;
    }

    /**
     * Resolves the universe by root id, then the screen type whose category equals the node's
     * context id, and returns that screen type's first metadata entry.
     */
    public static UniverseData.Metadata getRelevanteMetadataForRoot(String rootId, Node node) {
        UniverseData.Universe universe = getRequestedUniverseByRootID(rootId);
        UniverseData.ScreenType screenType = getRequestedScreenType(universe, node.getContextId());
        return screenType.getMetadata().get(0);
    }

    /**
     * Same chain as getRelevanteMetadataForRoot, but the universe is found by universe id, so an
     * unknown id falls back to the first universe.
     */
    public static UniverseData.Metadata getRelevanteMetadata(String universeId, Node node) {
        UniverseData.Universe universe = getRequestedUniverse(universeId);
        UniverseData.ScreenType screenType = getRequestedScreenType(universe, node.getContextId());
        return screenType.getMetadata().get(0);
    }

    /**
     * Looks in the linear universe's program-list screen type, whose category comes from the GD
     * parameters. A metadata entry is chosen only if it is in the configured btv id list and its
     * id is also "41".
     */
    public static UniverseData.Metadata getProgramsMetadata(){

        UniverseData.Metadata relevanteMetadata = new UniverseData.Metadata();

        UniverseData.Universe universe = getRequestedUniverse(String.valueOf(UIConstants.LINEAR_UNIVERSE_ID));
        if (universe != null) {
            UniverseData.ScreenType screenType = getRequestedScreenType(universe, String.valueOf(GeneralDeclaration.getInstance().getData().getGdParameters().getProgramList()));
            for (UniverseData.Metadata metadata : screenType.getMetadata()) {
                if (isChannelsMetadataId(metadata.getMetadataID())) {
                    if (metadata.getMetadataID().equals("41")) {
                        // The universe id is written onto the metadata object held in the universe
                        // data, not onto a copy, so later readers of that object see it too.
                        metadata.setUniversId(universe.getUniverseID());
                        relevanteMetadata = metadata;
                        break;
                    }
                }
            }
        }

        // If nothing matched, the caller gets a freshly built, empty Metadata rather than null.
        return relevanteMetadata;
    }

    /**
     * Uses the screen type with category "14" in the linear universe and takes its first metadata
     * entry, with no id filter. It stamps the universe id on that entry in the same way as
     * getProgramsMetadata.
     */
    public static UniverseData.Metadata getEpgProgramsMetadata(){

        UniverseData.Metadata relevanteMetadata = new UniverseData.Metadata();

        UniverseData.Universe universe = getRequestedUniverse(String.valueOf(UIConstants.LINEAR_UNIVERSE_ID));
        if (universe != null) {
            UniverseData.ScreenType screenType = getRequestedScreenType(universe, "14");
            relevanteMetadata = screenType.getMetadata().get(0);
            relevanteMetadata.setUniversId(universe.getUniverseID());
        }
        return relevanteMetadata;
    }

    /**
     * Mirrors getProgramsMetadata, using the current-program screen type from the GD parameters
     * and metadata id "42".
     */
    public static UniverseData.Metadata getCurrnetProgramMetadata(){

        UniverseData.Metadata relevanteMetadata = new UniverseData.Metadata();

        UniverseData.Universe universe = getRequestedUniverse(String.valueOf(UIConstants.LINEAR_UNIVERSE_ID));
        if (universe != null) {
            UniverseData.ScreenType screenType = getRequestedScreenType(universe, String.valueOf(GeneralDeclaration.getInstance().getData().getGdParameters().getCurrent_program()));
            for (UniverseData.Metadata metadata : screenType.getMetadata()) {
                if (isChannelsMetadataId(metadata.getMetadataID())) {
                    if (metadata.getMetadataID().equals("42")) {
                        metadata.setUniversId(universe.getUniverseID());
                        relevanteMetadata = metadata;
                        break;
                    }
                }
            }
        }

        return relevanteMetadata;
    }
    /**
     * Falls back to "0" when the platform data or its primary universe is null.
     */
    public static String getMainUniverseId(){
        return (ApplicationContent.getInstance().getPlatformData()!=null && ApplicationContent.getInstance().getPlatformData().getPrimaryUniverse()!=null)?ApplicationContent.getInstance().getPlatformData().getPrimaryUniverse():"0";
    }

    /**
     * Null, empty and the literal "NULL" all map to error. Any other non-numeric text makes
     * Integer.parseInt throw NumberFormatException.
     */
    public static Constants.LayoutType convertContextIdToLayoutType(String contextId) {

        if(contextId == null || contextId.equals("NULL") || contextId.equals("")){
            return Constants.LayoutType.error;
        }

        GeneralDeclaration.GdParameters gdParametes = GeneralDeclaration.getInstance().getData().getGdParameters();
        int value = Integer.parseInt(contextId);

        // The checks run in order, so if two configured layout values are equal, the earlier
        // branch decides the result. A value that matches none of them also ends as error.
        if(value == gdParametes.getFirstScreenLayout()){

            return Constants.LayoutType.Carousel;

        }else if (value == gdParametes.getLayoutMovieGrid()){

            return Constants.LayoutType.editorialsGrid;

        }else if(value == gdParametes.getFolderScreenLayoutGrid()){

            return Constants.LayoutType.nodeGrid;

        }else if(value == gdParametes.getLayoutNotMovieNotChapter()){

            return Constants.LayoutType.assetsGrid;

        }else if(value == gdParametes.getLayoutSeason() || value == gdParametes.getLayoutChapterFromSeason()){

            // Three configured values lead to seasons: the season layout and both chapter layouts.
            return Constants.LayoutType.seasons;

        }else if(value == gdParametes.getLayoutChapterFromSeasons()){

            return Constants.LayoutType.seasons;
        }

        return Constants.LayoutType.error;
    }

    // Splits a byte into bits; index 7 holds the most significant bit, index 0 the least.
    public static boolean[] bits(byte value) {
        boolean[] bits = new boolean[8];

        // Shifting left each time brings the next lower bit into position 0x80. The compound shift
        // narrows back to byte, so only the 8 bits of the argument are ever read.
        for(int i = bits.length - 1; i >= 0; --i, value <<= 1) {
            bits[i] = (value & 0x80) != 0;
        }
        return bits;
    }


    public static String getScreenIdByContextId(Node value) {
        Integer contextId = 0;

        if (value.getContextId() != null && !value.getContextId().isEmpty()) {

            // The trimmed value is written back into the node, so this call changes its input.
            // Trim only removes spaces at the ends; a space inside the number still makes parseInt
            // throw.
            if(value.getContextId().contains(" ")){
                value.setContextId(value.getContextId().trim());
            }

            contextId = Integer.parseInt(value.getContextId());
            // the screen flags are taken from the highest byte of the context id
            boolean[] resultArray = bits(ByteBuffer.allocate(4).putInt(contextId).array()[0]);

            // The two flags plus whether the node has children give the result. When both flags
            // are set and there are children, no branch matches and the else returns "".
            if (!resultArray[1] && !resultArray[6] && value.getChildren().size() > 0) {
                return "0";
            } else if (!resultArray[1] && !resultArray[6] && value.getChildren().size() == 0) {
                return "1";
            } else if (!resultArray[1] && resultArray[6] && value.getChildren().size() > 0) {
                return "2";
            } else if (!resultArray[1] && resultArray[6] && value.getChildren().size() == 0) {
                return "3";
            } else if (resultArray[1] && !resultArray[6] && value.getChildren().size() > 0) {
                return "4";
            } else if (resultArray[1] && !resultArray[6] && value.getChildren().size() == 0) {
                return "5";
            } else if (resultArray[1] && resultArray[6] && value.getChildren().size() == 0) {
                return "7";
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * Each of these five is*MetadataId checks does a linear, exact-match search of one configured
     * id list in the GD parameters. A null metadataId never matches, because it is the argument to
     * equals.
     */
    public static boolean isPromotionsMetadataId(String metadataId) {
        String[] promotion = GeneralDeclaration.getInstance().getData().getGdParameters().getMetadataIds().getPromotion();
        for (String id : promotion) {
            if (id.equals(metadataId)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isVirtualLinkMetadataId(String metadataId) {
        String[] virtualLinks = GeneralDeclaration.getInstance().getData().getGdParameters().getMetadataIds().getVirtualLink();
        for (String id : virtualLinks) {
            if (id.equals(metadataId)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNodesMetadataId(String metadataId) {
        String[] nodes = GeneralDeclaration.getInstance().getData().getGdParameters().getMetadataIds().getNode();
        for (String id : nodes) {
            if (id.equals(metadataId)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isChannelsMetadataId(String metadataId) {
        String[] btvIds = GeneralDeclaration.getInstance().getData().getGdParameters().getMetadataIds().getBtv();
        for (String id : btvIds) {
            if (id.equals(metadataId)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isEditorialMetadataId(String metadataId) {
        String[] editorials = GeneralDeclaration.getInstance().getData().getGdParameters().getMetadataIds().getEditorials();
        for (String id : editorials) {
            if (id.equals(metadataId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares the editorial id with the metadata id of each favourite entry. A null favourites
     * list counts as not favourite.
     */
    public static boolean isFavoriteContent(Editorial editorial) {
        if (ApplicationContent.getInstance().getFavouritesLists() != null) {
            for (int i = 0; i < ApplicationContent.getInstance().getFavouritesLists().size(); i++) {
                if (editorial.getId().equals(ApplicationContent.getInstance().getFavouritesLists().get(i).getMetadata().getId())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Uses a raw Map and calls toString on the value. Both a missing key and missing GD data give
     * "".
     */
    public static String getTranslationByKey(String translationKey) {
        if (GeneralDeclaration.getInstance().getData() != null) {
            Map translationsMap = GeneralDeclaration.getInstance().getData().getTranslationsArr();
            if (translationsMap.containsKey(translationKey)) {
                return translationsMap.get(translationKey).toString();
            }
        }

        return "";
    }

    /**
     * Returns the universe id stored with the first favourite whose metadata id matches, or ""
     * when none does. Unlike isFavoriteContent, this does not check the favourites list for null.
     */
    public static String getFavoriteUniverseID(String characteristicId) {
        for(FavouriteBody favouriteBody : ApplicationContent.getInstance().getFavouritesLists()){
            if(characteristicId.equals(favouriteBody.getMetadata().getId())){
                return  favouriteBody.getMetadata().getUniverseID();
            }
        }

        return "";
    }

    /**
     * Gives every editorial of the folder the folder's id as its parent id. The parent context id
     * is only written when the folder has one, so a null leaves the editorial's previous value in
     * place.
     */
    public static void setParentIdForChieldrenEditorials(Node parentFolder) {
        if (parentFolder.getEditorials() != null) {
            for (Editorial editorial : parentFolder.getEditorials()) {
                editorial.setParent_id(parentFolder.getId());
                if (parentFolder.getContextId() != null) {
                    editorial.setParentContextId(parentFolder.getContextId());
                }
            }
        }
    }

    /**
     * Despite the method name, this returns the playback position stored in the first bookmark for
     * the content id. It returns 0 when there is no match or no bookmark data.
     */
    public static int getBookmarkDuration(String contentId) {
        if (UserLoginData.getUser().getBookmarks() != null && UserLoginData.getUser().getBookmarks().getBookmarks() != null) {
            for (BookmarksResponse.Bookmark bookmark : UserLoginData.getUser().getBookmarks().getBookmarks()) {
                if (contentId.equals(bookmark.getContentId())) {
                    return  bookmark.getPosition();
                }
            }
        }

        return 0;
    }

    /**
     * Uses the current program's duration, narrowed to int, as the maximum position. It returns 0
     * when the channel has no current program.
     */
    public static int getChannelBookmarkMax(Channel channel) {
        int summ = 0;
        if (channel.getCurrentProgram() != null) {
            summ = (int) channel.getCurrentProgram().getPeriod().getDuration();
        }

        return summ;
    }

    /**
     * The position is the number of seconds since the current program started. For example, start
     * 1000 and now 1300 give 300. The result can go past the program's duration once the program
     * is over.
     */
    public static int getChannelBookmarkPosition(Channel channel) {
        long millis = System.currentTimeMillis();
        int summ = 0;
        if (channel.getCurrentProgram() != null) {
            summ = (int) (millis / 1000 - channel.getCurrentProgram().getPeriod().getStart());
        }

        return summ;
    }

    /**
     * Computes exactly the same elapsed seconds as getChannelBookmarkPosition.
     */
    public static int getCurrentLiveStreamPositionInSeconds(Channel channel) {
        long millis = System.currentTimeMillis();

        int summ = 0;
        if (channel.getCurrentProgram() != null) {
            summ = (int) (millis / 1000 - channel.getCurrentProgram().getPeriod().getStart());
        }

        return summ;

    }

    /**
     * A missing current program counts as not ended. Otherwise the elapsed time is compared
     * strictly with the duration: start 1000 and duration 1800 give true at second 2799 and false
     * from second 2800 on.
     */
    public static boolean currentProgramDidntEnd(Channel channel) {

        boolean currentProgramDidntEnd = true;
        if (channel.getCurrentProgram() == null) {
            return true;
        }
        int summ = (int) (System.currentTimeMillis() / 1000 - channel.getCurrentProgram().getPeriod().getStart());
        if (summ < getChannelBookmarkMax(channel)) {//position less than max
            currentProgramDidntEnd = true;
        } else {
            currentProgramDidntEnd = false;
        }
        return currentProgramDidntEnd;
    }

    /**
     * Returns the index of the first program whose start and end both bound the current second,
     * with both ends included. If none matches, or the list is empty, it returns 0, the same value
     * as a match on the first program.
     */
    public static int getPositionOfCurrentProgramByTime(ArrayList<Program> programs) {
        int timeInSec = (int) (System.currentTimeMillis() / 1000);
        int position = 0;
        for (int i = 0; i < programs.size(); i++) {
            if ((timeInSec >= programs.get(i).getPeriod().getStart()) && (timeInSec <= programs.get(i).getPeriod().getEnd())) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Epoch seconds are narrowed to int, as are the other time helpers below.
     */
    public static int getCurrentTime() {
        long values = System.currentTimeMillis();
        return (int) (values / 1000);
    }

    public static int getCurrentTimePlusOneDay() {
        // The offset 3600000 * 24 is 86,400,000 ms, which fits in an int before it is added to the
        // long millisecond time.
        long values = System.currentTimeMillis() + (3600000 * 24);
        return (int) (values / 1000);
    }

    public static int getTimeHalfDayAgo() {
        long values = System.currentTimeMillis() - (3600000 * 12);
        return (int) (values / 1000);
    }

    public static int getTimeHalfDayAhead() {
        long values = System.currentTimeMillis() + (3600000 * 12);
        return (int) (values / 1000);
    }

    /**
     * Treats both the start and the end second as airing, matching
     * getPositionOfCurrentProgramByTime.
     */
    public static boolean isProgramAiringNow(Program program) {
        if (program == null) {
            return false;
        }
        int timeInSec = (int) (System.currentTimeMillis() / 1000);
        return (timeInSec >= program.getPeriod().getStart()) && (timeInSec <= program.getPeriod().getEnd());
    }

    /**
     * The buffer position is taken as seconds from the program start. For example, start 1000 and
     * end 2800 give true for 1799, since 2799 < 2800, and false for 1800.
     */
    public static boolean isBufferPositionBeforeProgramEnd(Program program, long bufferPositionSec) {
        return (program.getPeriod().getStart() + bufferPositionSec) < (program.getPeriod().getEnd());
    }

    /**
     * TimeUnit truncates, so 119 seconds gives 1 minute.
     */
    public static int convertTimeFromSecToMin(int timeInSec) {
        return (int) TimeUnit.SECONDS.toMinutes(timeInSec);
    }

    /**
     * This also truncates: 119999 ms gives 1 minute.
     */
    public static int convertTimeFromMiliToMin(int timeInMilli) {
        return (int) TimeUnit.MILLISECONDS.toMinutes(timeInMilli);
    }

    /**
     * Subscription and TVOD purchase results are merged, and access is granted if any product of
     * the chosen technical matches a purchase's origin key. The break only leaves the inner loop,
     * but once isAllowed is true it stays true. This path does not check TVOD expiry.
     */
    public static boolean isAllowedContentForUser(Editorial editorial) {
        boolean isAllowed = false;

        if (UserLoginData.getUser() != null && UserLoginData.getUser().getProducts() != null && UserLoginData.getUser().getProducts().getResult() != null) {

            ArrayList<AccountUidResponse.Result> allAllowedPurchases = new ArrayList<>();
            allAllowedPurchases.addAll(UserLoginData.getUser().getProducts().getResult());
            if(UserLoginData.getUser().getTvodProducts().getResult()!=null){
                allAllowedPurchases.addAll(UserLoginData.getUser().getTvodProducts().getResult());
            }

            for (int i = 0; i < editorial.getChosenTechnical().getProducts().size(); i++) {
                for (int n = 0; n < allAllowedPurchases.size(); n++) {
                    if (editorial.getChosenTechnical().getProducts().get(i).getId().equals(allAllowedPurchases.get(n).getPurchasedItemOriginKey())) {
                        isAllowed = true;
                        break;
                    }
                }
            }
        }

        return isAllowed;
    }

    /**
     * For each editorial product in order, subscription entries are scanned before TVOD entries.
     * The first id match decides the result at once: a TVOD-flagged purchase gives access only
     * while its expiry lies ahead, and any other purchase always gives access. An expired TVOD
     * match therefore returns false, even if a later product would have matched a valid purchase.
     */
    public static boolean isContentAllowed(List<Editorial.Product> editorialPurchases,AccountUidResponse productsUserPurchases, AccountUidResponse tvodPurchases) {
        boolean isAllowed = false;

        if (editorialPurchases != null && productsUserPurchases != null && productsUserPurchases.getResult() != null) {

            ArrayList<AccountUidResponse.Result> allAllowedPurchases = new ArrayList<>();
            allAllowedPurchases.addAll(productsUserPurchases.getResult());
            if(tvodPurchases != null && tvodPurchases.getResult()!=null){
                allAllowedPurchases.addAll(tvodPurchases.getResult());
            }

            for (int i = 0; i < editorialPurchases.size(); i++) {
                for (int n = 0; n < allAllowedPurchases.size(); n++) {
                    if (editorialPurchases.get(i).getId().equals(allAllowedPurchases.get(n).getPurchasedItemOriginKey())) {
                        if (allAllowedPurchases.get(n).isTvodProduct()) {
                            isAllowed = contentExpiryDateValid(allAllowedPurchases.get(n));

                        } else {
                            isAllowed = true;
                        }
                        return isAllowed;
                    }
                }
            }
        }


        return isAllowed;
    }

    /**
     * With no TVOD purchases, or an empty list, deleting is allowed. Otherwise the first match
     * decides: a TVOD-flagged purchase may be deleted only once it has expired, and a match not
     * flagged as TVOD blocks deletion. No match leaves the initial true.
     */
    public static boolean isCanDeleteTVODAsset(List<Editorial.Product> editorialProducts, AccountUidResponse tvodPurchases) {
        boolean isAllowed = true;

        if (tvodPurchases != null && tvodPurchases.getResult() != null && !tvodPurchases.getResult().isEmpty()) {

            ArrayList<AccountUidResponse.Result> allAllowedPurchases = new ArrayList<>();
            allAllowedPurchases.addAll(tvodPurchases.getResult());
            for (int i = 0; i < editorialProducts.size(); i++) {
                for (int n = 0; n < allAllowedPurchases.size(); n++) {
                    if (editorialProducts.get(i).getId().equals(allAllowedPurchases.get(n).getPurchasedItemOriginKey())) {
                        if (allAllowedPurchases.get(n).isTvodProduct()) {
                            isAllowed = !contentExpiryDateValid(allAllowedPurchases.get(n));

                        } else {
                            isAllowed = false;
                        }
                        return isAllowed;
                    }
                }
            }
        } else {
            return true;
        }


        return isAllowed;
    }

    /**
     * The expiry string is read as epoch milliseconds, so a non-numeric value makes Long.parseLong
     * throw. The purchase is valid only while the current time is strictly before that instant.
     */
    private static boolean contentExpiryDateValid(AccountUidResponse.Result tvodContent) {
        boolean isAllowed;
        Date currentDate = new Date();
        currentDate.setTime(System.currentTimeMillis());

        Date purchaseDate = new Date();
        purchaseDate.setTime(Long.parseLong(tvodContent.getExpiryDate()));

        isAllowed = currentDate.before(purchaseDate);
        return isAllowed;
    }

    /**
     * Builds one entry per channel in list order, wrapping each tvChannel value in double quotes.
     * For example, 12 becomes "12" with the quotes included.
     */
    public static String[] buildChannelNumbersStringArray(Channels channels) {
        String[] channelsQueryValues = new String[channels.getChannelArrayList().size()];

        for (int i = 0; i < channels.getChannelArrayList().size(); i++) {
            channelsQueryValues[i] = "\"" + channels.getChannelArrayList().get(i).getChannelEditorial().getTvChannel() + "\"";
        }

        return channelsQueryValues;
    }

    public static String getDateFromSeconds(long timestampSec, String dateFormat) {
        String offset = "";
        String timeZonePref = "";
        int daylight_savings_offset = GeneralDeclaration.getInstance().getData().getGdParameters().getDaylight_savings_offset();
        // Integer division drops any part of an hour. So 10800 gives "GMT+3", -7200 gives "GMT-2",
        // 5400 gives "GMT+1", and 0 gives "GMT0", which resolves to GMT.
        int daylight_savings_offset_in_hours = (daylight_savings_offset / 3600);

        if (daylight_savings_offset_in_hours > 0)
            offset = "+" + daylight_savings_offset_in_hours;
        else
            offset = daylight_savings_offset_in_hours + "";

        timeZonePref = "GMT" + offset;

        SimpleDateFormat simple = new SimpleDateFormat(dateFormat);
        simple.setTimeZone(TimeZone.getTimeZone(timeZonePref));
        // The timestamp is in epoch seconds and is multiplied by 1000.
        Date presentTime = new Date(timestampSec * 1000l);
        return simple.format(presentTime.getTime());
    }

    /**
     * Day names are in English, or use the "iw" (Hebrew) locale when the app is right-to-left.
     */
    public static String getDayNameFromSeconds(long timestampSec ) {
        String lang = "en";
        if(AppController.isRTL()){
            lang = "iw";
        }
        Locale locale = new Locale(lang);
        SimpleDateFormat outFormat = new SimpleDateFormat("EEEE", locale);
        // This is also epoch seconds. The day name uses the device's default time zone, not the
        // offset used in getDateFromSeconds.
        Date presentTime = new Date(timestampSec * 1000l);
        return outFormat.format(presentTime.getTime());
    }

 public static String getRatingByFlavore(String assetRating) {

     // the item flavor is fixed, so no rating is returned
     String itemFlavor = "next";
     switch (itemFlavor) {
         case "next": {
             return "";
         }
         case "tricom": {
             return getRatingForTricomAsset(assetRating);
         }
         default:
             return "";
     }

 }

    /**
     * Maps "2" to "8+" and both "4" and "5" to "18+". The code "1" and any unknown code give "". A
     * null code makes the switch throw NullPointerException.
     */
    private static String getRatingForTricomAsset(String asset_rating) {
        switch (asset_rating){
            case "1":{
                return "";
            }
            case "2":{
                return "8+";
            }
            case "3":{
                return "14+";
            }
            case "4":{
                return "18+";
            }
            case "5":{
                return "18+";
            }
        }
        return "";
    }

    /**
     * Maps "8" to "8+", "14" to "14+", and "18" and "9" through "12" to "18+". "0", "7" and any
     * other code give "".
     */
    private static String getRatingForPlayOrNextAsset(String asset_rating) {
        switch (asset_rating){
            case "0":{
                return "";
            }
            case "7":{
                return "";
            }
            case "8":{
                return "8+";
            }
            case "14":{
                return "14+";
            }
            case "18":{
                return "18+";
            }
            case "9":{
                return "18+";
            }
            case "10":{
                return "18+";
            }case "11":{
                return "18+";
            }
            case "12":{
                return "18+";
            }
        }
        return "";
    }


}
