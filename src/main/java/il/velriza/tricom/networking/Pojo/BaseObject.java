package il.velriza.tricom.networking.Pojo;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * Common base for the Node and Editorial items held by BaseObjectsList.
 */
public abstract class BaseObject implements Comparable<BaseObject>{

    private Date modifiedDate;
    private String universeId;
    private String editorialLayoutInfo;

    public Date getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(Date modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public abstract boolean parcleJsonObject(String jsonObjectStr);

    public String getUniverseId() {
        return universeId;
    }

    public void setUniverseId(String universeId) {
        this.universeId = universeId;
    }

    public String getEditorialLayoutInfo() {
        return editorialLayoutInfo;
    }

    public void setEditorialLayoutInfo(String editorialLayoutInfo) {
        this.editorialLayoutInfo = editorialLayoutInfo;
    }

    /**
     * Objects with a date are ordered oldest first. Objects without a date come after all dated
     * objects and compare equal to each other.
     */
    @Override
    public int compareTo(BaseObject another) {
        if (this.getModifiedDate() != null && another.getModifiedDate() != null) {
            return this.getModifiedDate().compareTo(another.getModifiedDate());
        }
        if (this.getModifiedDate() == null && another.getModifiedDate() == null) {
            return 0;
        }

        return this.getModifiedDate() == null ? 1 : -1;
    }


    public abstract JSONObject createJsonObject();

    /**
     * A folder's editorials (see Node); other items have none.
     */
    public ArrayList<Editorial> getEditorials() {
        return null;
    }

    /**
     * A folder's barker channel ref (see Node); other items have none.
     */
    public String getChanelBarkerRef() {
        return null;
    }
}
