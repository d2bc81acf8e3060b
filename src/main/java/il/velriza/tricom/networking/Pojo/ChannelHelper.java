/*
 * Holds a channel's title, its numeric id and a flag named isBringDataRightNow. The single
 * constructor sets all three, and setters can change them. toString prints all three fields, for
 * example ChannelHelper{title='News', channelID=5, isBringDataRightNow=true}.
 */
package il.velriza.tricom.networking.Pojo;

public class ChannelHelper {

    private String title;
    private int channelID;
    private boolean isBringDataRightNow;

    public ChannelHelper(String title,int channelID,boolean isBringDataRightNow) {
        this.title = title;
        this.channelID = channelID;
       this.isBringDataRightNow = isBringDataRightNow;
    }



    public int getChannelID() {
        return channelID;
    }

    public void setChannelID(int channelID) {
        this.channelID = channelID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isBringDataRightNow() {
        return isBringDataRightNow;
    }

    public void setBringDataRightNow(boolean bringDataRightNow) {
        isBringDataRightNow = bringDataRightNow;
    }

    @Override
    public String toString() {
        return "ChannelHelper{" +
                "title='" + title + '\'' +
                ", channelID=" + channelID +
                ", isBringDataRightNow=" + isBringDataRightNow +
                '}';
    }
}
