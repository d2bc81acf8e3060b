/*
 * Holds one paragraph's title, subtitle, content and the words to show in bold, all set once by
 * the constructor.
 */
package il.velriza.tricom.networking.Pojo;

import java.util.ArrayList;

public class Paragraph {
    private final String title;
    private final String subTitle;
    private final String content;
    /**
     * The list is stored and returned as passed, with no copy, so changes made by the caller show
     * through the getter.
     */
    private final ArrayList<String> boldWords;

    public Paragraph(String title, String subTitle, String content, ArrayList<String> boldWords) {
        this.title = title;
        this.subTitle = subTitle;
        this.content = content;
        this.boldWords = boldWords;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getContent() {
        return content;
    }

    public ArrayList<String> getBoldWords() {
        return boldWords;
    }
}
