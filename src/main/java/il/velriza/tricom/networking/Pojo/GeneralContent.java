package il.velriza.tricom.networking.Pojo;

import java.util.ArrayList;

/**
 * Class represent an object that consists of a title, a subtitle and a list of paragraphs.
 */

public class GeneralContent {

    //region Members

    private final String id;
    private final String title;
    private final String subTitle;
    private final ArrayList<Paragraph> paragraphs;

    //endregion

    //region Constructors

    public GeneralContent(String id, String title, String subTitle, ArrayList<Paragraph> paragraphs) {

        // No null checks; values are kept as given.
        this.id = id;
        this.title = title;
        this.subTitle = subTitle;
        this.paragraphs = paragraphs;

    }

    //endregion

    //region Get

    public String getId() {
        return id;
    }
    public String getTitle() {
        return title;
    }
    public String getSubTitle() {
        return subTitle;
    }

    /**
     * The fields are final, but this returns the stored list itself, so callers can still add or
     * remove paragraphs.
     */
    public ArrayList<Paragraph> getParagraphs() {
        return paragraphs;
    }

    //endregion
}
