/*
 * Shows the legal terms in a dialog by taking the first entry of the app's cached general content
 * and building styled text views for its title, subtitle and each paragraph. The views are built
 * once, in onCreate, and when they are done the listener is told to dismiss its progress bar, so
 * setListener must be called before the dialog is first shown. Within a paragraph's body, each
 * space-separated word equal to that paragraph's first bold word is wrapped in a red font tag and
 * rendered as HTML.
 */
package il.net.sysazo.sharedvod.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.widget.LinearLayout;

import il.velriza.tricom.networking.Pojo.GeneralContent;
import il.velriza.tricom.networking.Pojo.Paragraph;
import il.net.sysazo.sharedvod.ApplicationContent;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.ui.costum_views.ContentTextView;

import java.util.ArrayList;

public class LegalConditionsFragment extends Dialog implements DialogInterface.OnCancelListener {

    LegalConditionsFragmentListener listener;
    private Context context;
    private LinearLayout termsLayout;

    public LegalConditionsFragment(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terms_layout);
        termsLayout = (LinearLayout) findViewById(R.id.terms_layout);
        // Must run after termsLayout is found, because showTheTerms adds its views into it.
        getGeneralContent();
    }

    public void setListener(LegalConditionsFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        //do nothing
    }

    private void getGeneralContent() {

        ArrayList<GeneralContent> generalContents = ApplicationContent.getInstance().getGeneralContent();
        // With no cached content nothing is added and the listener is not called.
        if (generalContents != null) {
            GeneralContent generalContent = getTheContent(generalContents);
            showTheTerms(generalContent);
        }

    }

    public interface LegalConditionsFragmentListener {
        void dismissProgresssBar();
    }

    private GeneralContent getTheContent(ArrayList<GeneralContent> generalContents) {
        // Only the first entry is used; an empty list yields null, which showTheTerms ignores.
        if (generalContents.size() > 0) {
            return generalContents.get(0);
        }
        return null;
    }

    private void showTheTerms(GeneralContent generalContent) {
        if (generalContent != null) {

            ContentTextView title = new ContentTextView(context, 24, R.color.redTextColor, "fonts/hot_bold.ttf", generalContent.getTitle(), false);
            termsLayout.addView(title);

            ContentTextView subTitle = new ContentTextView(context, 18, R.color.redTextColor, "fonts/hot_bold.ttf", generalContent.getSubTitle(), false);
            termsLayout.addView(subTitle);

            ArrayList<Paragraph> paragraphs = generalContent.getParagraphs();
            //go over all paragraphs and create TextView for each
            for (Paragraph paragraph : paragraphs) {
                ContentTextView small_title = new ContentTextView(context, 21, R.color.redTextColor, "fonts/hot_bold.ttf", paragraph.getTitle(), true);
                termsLayout.addView(small_title);

                ContentTextView small_subtitle = new ContentTextView(context, 18, R.color.redTextColor, "fonts/hot_bold.ttf", paragraph.getSubTitle(), true);
                termsLayout.addView(small_subtitle);

                String contentOfParagraph = paragraph.getContent();
                // The plain-text body gets a trailing newline; this text is replaced below when
                // the paragraph has bold words.
                ContentTextView content = new ContentTextView(context, 15, R.color.textColor, "fonts/hot_medium.ttf", contentOfParagraph + "\n", false);
                ArrayList<String> boldTexts = paragraph.getBoldWords();

                if (boldTexts != null) {
                    String boldWord = "";
                    // Only the first bold word is highlighted and the rest of the list is ignored;
                    // the HTML version drops the newline and ends with an empty paragraph tag
                    // instead.
                    if (boldTexts.size() > 0) {
                        boldWord = boldTexts.get(0);
                        content.setText(Html.fromHtml(findAllWords(contentOfParagraph, boldWord) + "<p />"));
                    }
                }


                termsLayout.addView(content);
            }

            // Reached only when content was found, after every paragraph's views are added.
            listener.dismissProgresssBar();
        }
    }

    /**
     * Splits on single spaces and rebuilds the text word by word, wrapping exact, case-sensitive
     * matches of boldWord in a red font tag. Example: "a b a" with boldWord "a" gives "<font
     * color=#cc0029>a</font> b <font color=#cc0029>a</font> " with a trailing space. A word with
     * punctuation attached, such as "a,", does not match.
     */
    private static String findAllWords(String contentOfParagraph, String boldWord) {
        String[] contentWords = contentOfParagraph.split(" ");

        String strHighlighted = "";
        for (String currWord : contentWords) {
            if (currWord.equals(boldWord)) {
                strHighlighted = strHighlighted + "<font color=" + "#cc0029" + ">";
                strHighlighted = strHighlighted + currWord;
                strHighlighted = strHighlighted + "</font>";
                strHighlighted = strHighlighted + " ";
            } else
                strHighlighted = strHighlighted + currWord + " ";
        }

        return strHighlighted;
    }

}
