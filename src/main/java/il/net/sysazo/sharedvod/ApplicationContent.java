/*
 * Keeps one process-wide ApplicationContent instance, created lazily by getInstance, that holds
 * configuration, menu, universe and favourite data set by other code. Favourite records
 * (FavouriteBody) are stored apart from the favourite assets and nodes. getFavoritesList joins
 * them by content id: it copies each record's modified date and universe id onto the matching
 * item, then merges and orders the items in one reused list. setUpUniverseContentFromUniverseArray
 * derives the UniverseContent list from the stored universes, so it needs setUniversesArray to
 * have run first.
 */
package il.net.sysazo.sharedvod;

import il.velriza.tricom.networking.Pojo.BaseObject;
import il.velriza.tricom.networking.Pojo.Editorial;
import il.velriza.tricom.networking.Pojo.FavouriteBody;
import il.velriza.tricom.networking.Pojo.GeneralContent;
import il.velriza.tricom.networking.Pojo.Node;
import il.velriza.tricom.networking.Pojo.UniverseData;
import il.net.sysazo.sharedvod.managers.universe_stack_manager.UniversalsStackManager;
import il.net.sysazo.sharedvod.networking.models.UniverseContent;
import il.net.beldelix.GeneralDeclaration;
import il.net.beldelix.SideMenuObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Singleton holding application content which needs to be accessible across the app
 * (configuration, menu, universes, favourites).
 */
public class ApplicationContent {

    private GeneralDeclaration generalDeclaration;
    /**
     * Favourite records; each links its own id (getId) to a content id in its metadata, which is
     * the key used to join with assets and nodes and by getFavoriteID.
     */
    private ArrayList<FavouriteBody> favouritesLists;
    private ArrayList<GeneralContent> generalContent;

    public ArrayList<BaseObject> getFavoritesList() {
        // Every record with the same content id is applied to an asset in turn, so if records
        // repeat an id, the last one in favouritesLists wins.
        if (favouritesAssets != null) {
            for (Editorial editorial : favouritesAssets) {
                for (FavouriteBody fav : favouritesLists) {
                    if (fav.getMetadata().getId().equals(editorial.getId())) {
                        // The modified date string goes through parseToDate, so a missing or
                        // unparsable date becomes the current time.
                        editorial.setModifiedDate(parseToDate(fav.getModifiedDate()));
                        editorial.setUniverseId(fav.getMetadata().getUniverseID());
                    }
                }
            }
        }

        if (favouritesNodes != null) {
            for (Node node : favouritesNodes) {
                for (FavouriteBody fav : favouritesLists) {
                    if (fav.getMetadata().getId().equals(node.getId())) {
                        node.setModifiedDate(parseToDate(fav.getModifiedDate()));
                        node.setUniverseId(fav.getMetadata().getUniverseID());
                    }
                }
            }
        }

        // The same list object is cleared and refilled on each call rather than replaced, so a
        // reference returned earlier reflects the latest rebuild.
        favoritesList.clear();
        if (favouritesAssets != null)
            favoritesList.addAll(favouritesAssets);
        if (favouritesNodes != null)
            favoritesList.addAll(favouritesNodes);
        // Sorting uses BaseObject's natural ordering, and the reverse then leaves the list in
        // descending order of it. Assets and nodes end up interleaved by that ordering, not
        // grouped by kind.
        Collections.sort(favoritesList);
        Collections.reverse(favoritesList);
        return favoritesList;
    }

    /**
     * Maps a content id to the id of its favourite record, taking the first match. Returns an
     * empty string, not null, when no record matches.
     */
    public String getFavoriteID(String c_id) {
        String res = "";
        for (FavouriteBody fav : favouritesLists) {
            if (fav.getMetadata().getId().equals(c_id)) {
                res = fav.getId();
                break;
            }
        }
        return res;
    }

    // Format to Date
    private Date parseToDate(String modified_date) {
        // DateFormat.parse(String) reads only as much text as the pattern needs, so trailing
        // characters after the seconds are ignored. A new formatter is built on each call.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        // Defaults to the current time, which is what null or unparsable input yields; parse
        // errors are only printed, not rethrown.
        Date parsed = new Date();
        try {
            if (modified_date != null) {
                parsed = format.parse(modified_date);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return parsed;
    }

    public void setFavoritesList(ArrayList<BaseObject> favoritesList) {
        this.favoritesList = favoritesList;
    }

    /**
     * Created eagerly so getFavoritesList can clear and refill it without creating a list first.
     */
    private ArrayList<BaseObject> favoritesList = new ArrayList<>();

    private UniverseData.PlatformId platformData;
    private ArrayList<UniverseData.Universe> universeArrayList;
    private ArrayList<SideMenuObject> menuObjects;
    /**
     * The single shared instance, created on the first getInstance call.
     */
    private static ApplicationContent instance;
    private UniverseData.Metadata originalMetadata;

    private UniverseContent epgBtvUniverseContent;

    private ArrayList<UniverseContent> universeContentArrayList;

    /**
     * Both favourite collections start empty, but the setters may replace them, including with
     * null, which the methods below check for.
     */
    private ArrayList<Editorial> favouritesAssets = new ArrayList<>();
    private List<Node> favouritesNodes = new ArrayList<>();

    public GeneralDeclaration getGeneralDeclaration() {
        return generalDeclaration;
    }

    ArrayList<Editorial> kidumimMovies;
    ArrayList<Node> kidumimSeries;
    private UniversalsStackManager fallbackStackManager;

    public String getCurrentFragmentTagFallback() {
        return currentFragmentTagFallback;
    }

    public void setCurrentFragmentTagFallback(String currentFragmentTagFallback) {
        this.currentFragmentTagFallback = currentFragmentTagFallback;
    }

    public String currentFragmentTagFallback = "";

    public ArrayList<UniverseContent> getFallbackUniverseContent() {
        return fallbackUniverseContent;
    }

    public void setFallbackUniverseContent(ArrayList<UniverseContent> fallbackUniverseContent) {
        this.fallbackUniverseContent = fallbackUniverseContent;
    }

    private ArrayList<UniverseContent> fallbackUniverseContent;

    public UniversalsStackManager getFallbackStackManager() {
        return fallbackStackManager;
    }

    public void setFallbackStackManager(UniversalsStackManager fallbackStackManager) {
        // Stores a new UniversalsStackManager constructed from the argument instead of the
        // argument itself, so getFallbackStackManager returns that new object, not the one passed
        // in.
        this.fallbackStackManager = new UniversalsStackManager(fallbackStackManager);
    }

    public ArrayList<UniverseContent> getUniverseContentArrayList() {
        return universeContentArrayList;
    }

    public void setUniverseContentArrayList(ArrayList<UniverseContent> universeContentArrayList) {
        this.universeContentArrayList = universeContentArrayList;
    }

    public void setGeneralDeclaration(GeneralDeclaration generalDeclaration) {
        this.generalDeclaration = generalDeclaration;
    }

    public ArrayList<FavouriteBody> getFavouritesLists() {
        return favouritesLists;
    }

    public void setFavouritesLists(ArrayList<FavouriteBody> favouritesLists) {
        this.favouritesLists = favouritesLists;
    }

    public ArrayList<SideMenuObject> getMenuObjects() {
        return menuObjects;
    }

    public void setMenuObjects(ArrayList<SideMenuObject> menuObjects) {
        this.menuObjects = menuObjects;
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static ApplicationContent getInstance() {
        if (instance == null) {
            instance = new ApplicationContent();
        }
        return instance;
    }

    public ArrayList<Editorial> getKidumimMovies() {
        return kidumimMovies;
    }

    public void setKidumimMovies(ArrayList<Editorial> kidumimMovies) {
        this.kidumimMovies = kidumimMovies;
    }

    public ArrayList<Node> getKidumimSeries() {
        return kidumimSeries;
    }

    public void setKidumimSeries(ArrayList<Node> kidumimSeries) {
        this.kidumimSeries = kidumimSeries;
    }

    public void setPlatformData(UniverseData.PlatformId platformData) {
        this.platformData = platformData;
    }

    public UniverseData.PlatformId getPlatformData() {
        return platformData;
    }

    public void setUniversesArray(ArrayList<UniverseData.Universe> arrayList) {
        this.universeArrayList = arrayList;
    }

    public ArrayList<UniverseData.Universe> getUniversesArray() {
        return this.universeArrayList;
    }

    public ArrayList<Editorial> getFavouritesAssets() {
        // Unlike getFavouritesNodes, this getter replaces a null list with an empty one, so it
        // never returns null.
        if (favouritesAssets == null)
            favouritesAssets = new ArrayList<>();
        return favouritesAssets;
    }

    public void setFavouritesAssets(ArrayList<Editorial> favouritesAssets) {
        this.favouritesAssets = favouritesAssets;
    }

    public List<Node> getFavouritesNodes() {
        return favouritesNodes;
    }

    public void setFavouritesNodes(List<Node> favouritesNodes) {
        this.favouritesNodes = favouritesNodes;
    }

    /**
     * Ignores an asset whose id is already stored and keeps the earlier object. For example, with
     * ids A and B stored, adding another asset with id A changes nothing. The duplicate check is a
     * linear scan.
     */
    public void addFvouritesAssets(Editorial asset) {
        if (favouritesAssets == null)
            favouritesAssets = new ArrayList<>();

        for (Editorial old : favouritesAssets) {
            if (old.getId().equals(asset.getId()))
                return;
        }
        favouritesAssets.add(asset);
    }

    /**
     * Applies the same id-based duplicate rule to nodes, creating the list first if it is null.
     */
    public void addFavouritesNodes(Node node) {
        if (favouritesNodes == null)
            favouritesNodes = new ArrayList<>();

        for (Node old : favouritesNodes) {
            if (old.getId().equals(node.getId()))
                return;
        }
        favouritesNodes.add(node);
    }

    /**
     * Linear search by id; returns null when the list is null or no asset matches.
     */
    public Editorial getFavoriteAssetById(String id) {
        if (favouritesAssets != null) {
            for (Editorial editorial : favouritesAssets) {
                if (editorial.getId().equals(id))
                    return editorial;
            }
        }
        return null;
    }

    public void setgeneralContent(ArrayList<GeneralContent> generalContent) {
        this.generalContent = generalContent;
    }

    public ArrayList<GeneralContent> getGeneralContent() {
        return generalContent;
    }

    public UniverseData.Metadata getOriginalMetadata() {
        return originalMetadata;
    }

    public void setOriginalMetadata(UniverseData.Metadata originalMetadata) {
        this.originalMetadata = originalMetadata;
    }

    public UniverseContent getEpgBtvUniverseContent() {
        return epgBtvUniverseContent;
    }

    public void setEpgBtvUniverseContent(UniverseContent epgBtvUniverseContent) {
        this.epgBtvUniverseContent = epgBtvUniverseContent;
    }

    // Builds the UniverseContent list from the stored universes array
    public void setUpUniverseContentFromUniverseArray() {
        // Clearing in place keeps the existing list object, so code holding it from
        // getUniverseContentArrayList sees the rebuilt contents.
        if (universeContentArrayList != null) {
            universeContentArrayList.clear();
        }
        if (universeContentArrayList == null) {
            universeContentArrayList = new ArrayList<>();
        }

        // Builds one UniverseContent per universe, in array order, from its id, marketing name and
        // root id. With two universes stored, the list ends with exactly two entries.
        for (UniverseData.Universe universe : getUniversesArray()) {
            final UniverseContent universeContent = new UniverseContent(universe.getUniverseID(), universe.getUniverseMarketingname(), universe.getRootID());
            universeContentArrayList.add(universeContent);
        }
    }
}
