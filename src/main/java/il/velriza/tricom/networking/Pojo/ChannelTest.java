/*
 * Holds display data for one channel: an id, a name, the current show's photo URL and progress, a
 * logo URL, a favorite flag and a list of Program items. It has no JSON conversion, so values
 * arrive only through the constructors and setters.
 */
package il.velriza.tricom.networking.Pojo;

import java.util.ArrayList;

public class ChannelTest {

   private String id;
    private String channelName;
    private String currentShowPhotoUrl;
    private String channelLogoUrl;
    private boolean isFavorite;
    private int currentShowProgress;
    private ArrayList<Program> cahnnelShowList ;

    /**
     * Starts with an empty show list and leaves the other fields at their defaults: null, false or
     * 0.
     */
    public ChannelTest() {
        cahnnelShowList   = new ArrayList<>();
    }

    /**
     * The given list is stored directly rather than copied. Later changes made by the caller show
     * up here, and a null list stays null.
     */
    public ChannelTest(String id, String channelName, String currentShowPhotoUrl,
                       String channelLogoUrl, boolean isFavorite, int currentShowProgress,
                       ArrayList<Program> cahnnelShowList) {
        this.id = id;
        this.channelName = channelName;
        this.currentShowPhotoUrl = currentShowPhotoUrl;
        this.channelLogoUrl = channelLogoUrl;
        this.isFavorite = isFavorite;
        this.currentShowProgress = currentShowProgress;
        this.cahnnelShowList = cahnnelShowList;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getCurrentShowPhotoUrl() {
        return currentShowPhotoUrl;
    }

    public void setCurrentShowPhotoUrl(String currentShowPhotoUrl) {
        this.currentShowPhotoUrl = currentShowPhotoUrl;
    }

    public String getChannelLogoUrl() {
        return channelLogoUrl;
    }

    public void setChannelLogoUrl(String channelLogoUrl) {
        this.channelLogoUrl = channelLogoUrl;
    }

    /**
     * The getter is named getIsFavorite so that it pairs with setIsFavorite.
     */
    public boolean getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public int getCurrentShowProgress() {
        return currentShowProgress;
    }

    public void setCurrentShowProgress(int currentShowProgress) {
        this.currentShowProgress = currentShowProgress;
    }

    public ArrayList<Program> getCahnnelShowList() {
        return cahnnelShowList;
    }

    public void setCahnnelShowList(ArrayList<Program> cahnnelShowList) {
        this.cahnnelShowList = cahnnelShowList;
    }
}
