/*
 * A TextView that first paints an optional window rectangle and then the normal text. When the
 * edge setting is uniform and TextAttributes have been added, it paints the text again in
 * segments, each with its own color, underline, bold and italic. The attributes are matched in
 * list order against the laid-out lines, so callers should add them in display order, each holding
 * a piece of the shown text.
 */
package dorsafen.nmp.sdk.caption;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.TextPaint;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import dorsafen.nmp.sdk.subtitle.settings.SubtitleColor;
import dorsafen.nmp.sdk.subtitle.settings.SubtitleEdgeAttribute;
import dorsafen.nmp.sdk.subtitle.settings.SubtitleSettings;

public class SubtitleView extends TextView {
    /**
     * Segments in display order. drawing starts from the first one.
     */
    List  <TextAttribute> mAttrbuteList =  new ArrayList <TextAttribute>();

    int mWindowSide = 0;
    int mWindowWidth = 0;
    int mWindowHeight = 0;
    /**
     * The window is painted only when this is not the transparent value.
     */
    int mWindowColor = SubtitleColor.TRANSPARENT.getValue();

    public SubtitleView(Context context) {
        super(context);
    }

    public void clearAttributes() {
        mAttrbuteList.clear();
    }

    public void addTextAttribute(TextAttribute ta)
    {
        mAttrbuteList.add(ta);
    }

    public void setWindowSide(int side) {
        mWindowSide = side;
    }

    public void setWindowSize(int width, int height) {
        mWindowWidth = width;
        mWindowHeight = height;
    }

    public void setWindowColor(int color) {
        mWindowColor = color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draw the Window first then the text

        if (mWindowColor != SubtitleColor.TRANSPARENT.getValue()) {
            Paint paint = super.getPaint();
            Paint.Style saveStyle = paint.getStyle();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(mWindowColor);

            // The window grows by mWindowSide on each side from the padded text origin. Example:
            // left padding 10, top padding 5, side 4, width 200 and height 50 give Rect(6, 1, 214,
            // 59).
            Rect wr = new Rect(
                    super.getCompoundPaddingLeft() - mWindowSide,
                    super.getCompoundPaddingTop() - mWindowSide,
                    super.getCompoundPaddingLeft() + mWindowSide + mWindowWidth,
                    super.getCompoundPaddingTop() + mWindowSide + mWindowHeight);
            canvas.drawRect(wr,paint);
            // Restores the paint's style so the base text drawing below is not affected.
            paint.setStyle(saveStyle);
        }


        super.onDraw(canvas);

        SubtitleSettings s = SubtitleSettings.getInstance();
        // Per-segment painting happens only for the uniform edge setting. Otherwise the plain
        // TextView drawing stands.
        if (s.getEdge().getAttribute() != SubtitleEdgeAttribute.EDGE_UNIFORM) return;

        Layout layout = super.getLayout();
        if (layout == null || mAttrbuteList.isEmpty()) return;

        TextPaint paint = super.getPaint();
        Paint.Style saveStyle = paint.getStyle();
        paint.setStyle(Paint.Style.FILL);

        String displayString = layout.getText().toString();

        // Draw the string by groups of attributes, breaking the groups per line.

        TextAttribute ta = mAttrbuteList.get(0);

        int displayStringIndex = 0;
        int attributeIndex = 0;

        for (int line = 0; line < layout.getLineCount(); line++){
            int ls = layout.getLineStart(line);
            int le = layout.getLineEnd(line);
            String l = displayString.substring(ls, le);

            float offset = 0;

            // look for beginning of the string
            int x = l.indexOf(ta.text);

            String lText;
            // if text is not found, then it is partial so use the line
            if (x == -1)
                lText = l;
            else
                lText = ta.text;

            // Track the current working string
            int consumed = displayStringIndex;
            // Finds where the whole line falls inside the current segment's text, counting from
            // what earlier lines used. The result is -1 when the line does not lie inside the
            // segment. consumed holds how much of the segment earlier lines drew.
            displayStringIndex = ta.text.indexOf(l, displayStringIndex);
            // the line may start with the rest of an attribute wrapped from the line above
            if (x == -1 && displayStringIndex == -1 && consumed > 0
                    && l.startsWith(ta.text.substring(consumed))) {
                lText = ta.text.substring(consumed);
                x = 0;
            }

            // Draws the segments of one line from left to right, advancing offset by each drawn
            // width.
            while (x != -1 || displayStringIndex != -1){
                paint.setColor(ta.color);
                paint.setUnderlineText(ta.underline);

                // update fake bold and italic
                Typeface tf = paint.getTypeface();
                int style = Typeface.NORMAL;
                if (ta.bold) style |= Typeface.BOLD;
                if (ta.italic) style |= Typeface.ITALIC;
                Typeface f =   Typeface.create(tf, style);
                paint.setTypeface(f);

                canvas.drawText(lText,
                        super.getCompoundPaddingLeft() + layout.getLineLeft(line) + offset,
                        super.getCompoundPaddingTop() + layout.getLineBaseline(line),
                        paint);
                paint.setTypeface(tf);

                if (displayStringIndex != -1) {
                    // The whole line lay inside the segment. Example: "Hello world" wrapped as
                    // "Hello " then "world" gives 6 on the first line, which is kept as progress.
                    // On the second line it gives 6+5=11, the full length, so drawing moves to the
                    // next segment.
                    int currentStringLength = displayStringIndex + lText.length();
                    if (currentStringLength == ta.text.length()) {
                        attributeIndex++; // force moving to the next one
                        if (attributeIndex < mAttrbuteList.size()) {
                            ta = mAttrbuteList.get(attributeIndex);
                            displayStringIndex = 0;
                        }
                    } else {
                        displayStringIndex = currentStringLength;
                    }
                    break;
                }
                // The segment ended within this line, so drawing moves to the next segment,
                // starting right after the drawn width.
                attributeIndex++;
                if (attributeIndex >= mAttrbuteList.size()){
                    break;
                }
                offset += paint.measureText(lText);
                int start = x + lText.length();
                ta = mAttrbuteList.get(attributeIndex);
                lText = ta.text;
                // Searches the line from the previous segment's start for the next segment's text.
                x = l.indexOf(ta.text,x);
                // the attribute may begin here and wrap onto the next line
                if (x == -1 && start < l.length() && ta.text.startsWith(l.substring(start))) {
                    lText = l.substring(start);
                    x = start;
                    displayStringIndex = 0;
                }
            }
        }

        // cleanup of paint
        paint.setStyle(saveStyle);
        // The base text is drawn with this paint, so underline must not carry into the next draw.
        paint.setUnderlineText(false);
    }


}
