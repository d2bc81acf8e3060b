/*
 * Lays SMPTE timed-text cues over a video, one padded text view per cue. setData drops old cues,
 * creates a SubtitleView per cue, styles its spans from the cue's blocks merged with
 * SubtitleSettings and sets its edge paint. updateRegionAreas then sizes the text and turns
 * percentage origin and extent into padding inside the display area. Fields reset at the start of
 * each layout pass carry the window view, placed rectangles and side width from cue to cue. A
 * CaptionTimer built around clearText gets the caption duration, and an optional Timer toggles
 * flash colours on the UI thread.
 */
package dorsafen.nmp.sdk.caption;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import dorsafen.nmp.sdk.NMPLog;
import dorsafen.nmp.sdk.NMPTimedText;
import dorsafen.nmp.sdk.subtitle.settings.SubtitleColor;
import dorsafen.nmp.sdk.subtitle.settings.SubtitleEdge;
import dorsafen.nmp.sdk.subtitle.settings.SubtitleEdgeAttribute;
import dorsafen.nmp.sdk.subtitle.settings.SubtitleFontStyle;
import dorsafen.nmp.sdk.subtitle.settings.SubtitleOpacity;
import dorsafen.nmp.sdk.subtitle.settings.SubtitleSettings;

/**
 * Each child view fills the whole layout; its placement inside it comes only from padding and
 * gravity.
 */
public class SMPTETextRenderer extends RelativeLayout implements ICaptionRenderer {

    final private static String TAG = "SMPTETextRenderer";
    /**
     * Set by setData by casting the timed-text object; read there for the cue array and the
     * caption duration.
     */
    private SMPTEParser mCaption = null;
    /**
     * Parallel to mCurViews, so mCurViews[i] shows mCurDatas[i]. A null mCurDatas means nothing is
     * displayed, which clearText and setVideoDisplayArea test; an empty array leaves mCurViews
     * null.
     */
    private SMPTECueData[] mCurDatas = null;
    private TextView[] mCurViews = null;
   
    private int mDisplayX = 0;//video display area start location x
    private int mDisplayY = 0;//video display area start location y
    private int mDisplayHeight = 0;//video display area height
    private int mDisplayWidth = 0;//video display area width
    /**
     * Padding chosen for the most recent view laid out, overwritten per cue; mPaddingBottom is
     * assigned only when width expansion is off, so expanding cues reuse its earlier value.
     */
    private int mPaddingLeft = 0;
    private int mPaddingRight = 0;
    private int mPaddingTop = 0;
    private int mPaddingBottom = 0;
    /**
     * Extra line spacing in pixels (line height minus character height) from updateTextHeight,
     * used by the next updateRegionAttributes call as the margin around a window; it is zero in
     * cell-resolution mode.
     */
    private int mWindowSideWidth = 0;
    /**
     * When true, blocks carrying flash colour attributes are styled with those instead of their
     * normal colours; one flag serves all views.
     */
    private boolean mFlashActive = false;
    private SubtitleSettings mSettings;

    /**
     * Edge effect sizes in pixels for updateTextEdge; the offsets here are used only by the
     * drop-shadow style.
     */
    final private static float mOutlineWidth = 3.0f;
    final private static float mShadowRadius = 2.0f;
    final private static float mShadowOffsetX = 4.0f;
    final private static float mShadowOffsetY = 4.0f;
    
    /**
     * The latest cue without text blocks seen in the current layout pass; later text cues in the
     * pass grow its window through adjustWindowRect.
     */
    private SubtitleView mWindowView = null;

    /**
     * Text rectangles placed so far in the current pass, in placement order; used to push later
     * rectangles below overlapping ones and to test the last one against the bottom safe area.
     */
    private ArrayList<Rect> mWindowRectList = new ArrayList<Rect>();

    /**
     * One timer carries the flash tasks of every cue in a pass; it is cancelled and dropped
     * whenever views are cleared or re-laid out, since a cancelled java.util.Timer cannot take new
     * tasks.
     */
    FlashTextTimerTask flashTimerTask = null;
    Timer flashTimer = null;
    
    /**
     * Given mClearRunnable in init; setData passes it each new caption duration, and pause, start
     * and clean act on it.
     */
    protected CaptionTimer mCaptionTimer = null;

    /**
     * Handed to the CaptionTimer so that the timer's callback removes the current cue views.
     */
    private Runnable mClearRunnable = new Runnable() {

        @Override
        public void run() {
            clearText();
        }
        
    };
    
    public SMPTETextRenderer(Context context) {

        super(context);
        init();
    }

    public SMPTETextRenderer(Context context, AttributeSet attrs) {

        super(context, attrs);
        init();
    }

    public SMPTETextRenderer(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
        init();
    }

    /**
     * Shared by all constructors so the caption timer exists before any ICaptionRenderer call; the
     * settings instance is read later for colours, fonts, edge and size.
     */
    private void init() {

        mCaptionTimer = new CaptionTimer(mClearRunnable);
        mSettings = SubtitleSettings.getInstance();
    }

    @Override
    public void pause() {

        mCaptionTimer.pause();
    }

    @Override
    public void start() {

        mCaptionTimer.start();
    }
    
    /**
     * Leaves the parser and display area untouched, so only a new setData shows text again.
     */
    @Override
    public void clean() {
        
        clearText();
        mCaptionTimer.cancel();
    }
    
    /**
     * The flash timer is stopped even when no cues are held; cancel plus purge drops queued tasks,
     * and nulling the field makes handleFlashingText create a fresh Timer next time.
     */
    private void clearText() {

        if(null != flashTimer){
            flashTimer.cancel();
            flashTimer.purge();
            flashTimer = null;
            flashTimerTask = null;
        }
        // With no cue data there are no cue views to remove.
        if (null == mCurDatas)
            return;
        removeAllViews();
        mCurDatas = null;
        mCurViews = null;
    }
    /**
     * Old views and the running caption timer are cleared before the new data is read, so a null
     * argument simply leaves the renderer empty.
     */
    @Override
    public void setData(NMPTimedText data) {

        clearText();
        mCaptionTimer.cancel();
        // Casting null is allowed, so the null test can follow the cast; any non-null data must be
        // an SMPTEParser.
        mCaption = (SMPTEParser)data;
        if (null == data)
            return;
        mCurDatas = mCaption.getCueDataArray();
        if (null != mCurDatas && mCurDatas.length > 0) {
            mCurViews = new TextView[mCurDatas.length];
            int i = 0;
            // Views are created, added and styled in cue order so index i matches in both arrays;
            // layout runs only after every view has its text, because measuring needs it.
            for (SMPTECueData cueData : mCurDatas) {
                TextView view = new SubtitleView(getContext());
                // Filling the parent lets padding set in updateRegionAttributes act as the view's
                // position.
                view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                addView(view);
                mCurViews[i] = view;
                updateTextAttributes(view, cueData);
                // The edge effect goes on the view's paint once here; re-layout and flash
                // restyling do not reapply it.
                updateTextEdge(view);
                i++;
            }

            updateRegionAreas();
            // The duration is set only when at least one cue exists.
            mCaptionTimer.setDuration(mCaption.getDuration(), true);
        }
    }

    /**
     * Layout depends on these values, so cues already shown are re-laid out at once; with none,
     * the values wait for the next setData.
     */
    @Override
    public void setVideoDisplayArea(int x, int y, int width, int height) {

        mDisplayX = x;
        mDisplayY = y;
        mDisplayWidth = width;
        mDisplayHeight = height; 
        if(null != mCurDatas){
            updateRegionAreas();
        }
    }

    /**
     * Runs a full layout pass over all cues; window state and the flash timer are reset first
     * because handleFlashingText schedules fresh tasks for each cue during the pass.
     */
    private void updateRegionAreas() {

        mWindowRectList.clear();
        mWindowView = null;
        if (null != flashTimer) {
            flashTimer.cancel();
            flashTimer.purge();
            flashTimer = null;
            flashTimerTask = null;
        }
        for (int i = 0; i < mCurDatas.length; i++) {
            SMPTECueData cueData = mCurDatas[i];
            TextView view = mCurViews[i];
            // All views start hidden; only views whose cue has text blocks are shown again below.
            view.setVisibility(View.INVISIBLE);
            // Text size and mWindowSideWidth must be set before updateRegionAttributes measures
            // the view and uses that side width.
            updateTextHeight(view, cueData);
            updateRegionAttributes(view, cueData);
            // A cue with no text blocks becomes the window for the cues after it; clearing the
            // list means only text placed after this window is checked for overlap.
            if (cueData.getTextBlocks().isEmpty()) {// for window view
                mWindowView = (SubtitleView)view;
                mWindowRectList.clear();
            } else {
                view.setVisibility(View.VISIBLE);
                // The window stays hidden until a later cue in the pass has non-empty text.
                if (null != mWindowView && 0 < view.getText().length()) {
                    mWindowView.setVisibility(View.VISIBLE);

                }
            }
        }
        // Runs after every cue is placed, so the shift it makes moves all views together.
        checkSubtitleInSafeArea();
    }
    
    /**
     * Shifts all cue views up when the last placed rectangle ends below the bottom safe area, read
     * from cue 0 as an integer percentage of display height. Example: display at y 0 with height
     * 1080 and a safe area of 10 gives a limit of 1080 * 90 / 100 = 972; a rectangle bottom of
     * 1000 gives diff 28, so each view's top padding drops by 28 pixels.
     */
    private void checkSubtitleInSafeArea(){
        if (!mWindowRectList.isEmpty()) {
            int lastIndex = mWindowRectList.size() - 1;
            int bottomSafePercent = Integer.parseInt(mCurDatas[0].getRegionAttribute("smpteCustBottomSafeArea"));
            int diff = mWindowRectList.get(lastIndex).bottom
                    - ((mDisplayY + mDisplayHeight*(100 - bottomSafePercent)/100));
            if (diff > 0) {
                NMPLog.i(TAG, "The subtitle is out of display area, have to adjust: " + diff);
                int padTop = 0;
                // Every view, the window included, moves by the same amount so their relative
                // placement is kept.
                for (int i = 0; i < mCurDatas.length; i++) {
                    TextView view = mCurViews[i];
                    padTop = view.getPaddingTop() - diff;
                    view.setPadding(view.getPaddingLeft(), padTop,
                            view.getPaddingRight(), view.getPaddingBottom());
                }
            }
        }
    }

    /**
     * Turns an SMPTE colour string into an Android ARGB int, throwing IllegalArgumentException for
     * null, empty, rgb or rgba forms, other lengths and bad hex digits. Names known to
     * SubtitleColor are tried before the '#' forms.
     */
    private int parseSMPTEColour(String color) throws IllegalArgumentException{

        int col = 0;
        if (null == color) {
            throw new IllegalArgumentException("Color is null");
        }
        if (color.length() == 0) {
            throw new IllegalArgumentException("Color is empty");
        }
        try {
            if (null != SubtitleColor.fromName(color)) {
                col = SubtitleColor.fromName(color).getValue();
            } else if (color.charAt(0) == '#') {
                /*
                 * Parse a hex #RRGGBB or #RRGGBBAA string. The parsed
                 * colour is in format of AARRGGBB.
                 */
                long value = Long.parseLong(color.substring(1), 16);
                long alpha;
                // #RRGGBB is fully opaque; for example "#00FF00" gives 0xFF00FF00.
                if (color.length() == 7) {
                    alpha = 0xff000000L;
                } else if (color.length() == 9) {
                    // For #RRGGBBAA the last byte moves to the top: "#FF000080" parses to
                    // 0xFF000080, alpha becomes 0x80000000, value shifts to 0xFF0000, giving
                    // 0x80FF0000.
                    alpha = (value & 0xffL) << 24;
                    value >>= 8;
                } else {
                    throw new IllegalArgumentException("Unknown color");
                }
                col = (int) (value | alpha);
            } else if (color.startsWith("rgba")) {
                throw new IllegalArgumentException("Unsuported");
            } else if (color.startsWith("rgb")) {
                throw new IllegalArgumentException("Unsupported");
            } else {
                throw new IllegalArgumentException("Unknown color");
            }
        } catch (NumberFormatException e) {
            // Bad hex digits surface as NumberFormatException from Long.parseLong and are reported
            // like unknown names.
            throw new IllegalArgumentException("Unknown color");
        }
        return col;
    }

    /**
     * Builds the view's spannable text from the cue's blocks in order, giving each block colour,
     * background and style spans over exactly its characters, and records a matching TextAttribute
     * per block on the SubtitleView. Colours come from the block, fall back to the region default,
     * then are merged with the user's text and background settings. The flash task reruns this,
     * which is why it reads mFlashActive.
     */
    private void updateTextAttributes(TextView view, SMPTECueData cueData) {

        if (null == view || null == cueData) {
            return;
        }
        ArrayList<SMPTETextBlock> textBlocks = cueData.getTextBlocks();

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("");
        SubtitleView subtitleView = (SubtitleView)view;
        // Attributes from an earlier styling of this view are dropped so each block is recorded
        // once per call.
        subtitleView.clearAttributes();
        int color = 0;
        SubtitleEdge edge = mSettings.getEdge();
        for (SMPTETextBlock block : textBlocks) {
            TextAttribute attr = new TextAttribute();

            // Block text may carry HTML; start and end come from the converted length so spans
            // cover exactly this block.
            Spanned content = Html.fromHtml(block.getText());
            int start = builder.length();
            int end = start+content.length();
            builder.append(content);
            attr.text = content.toString();
            /**
             * setting the text colour
             */
            String blockAttribute;
            // While flashing is active, a block with a non-empty flash colour uses it; otherwise
            // its normal colour applies.
            if(mFlashActive && block.getAttribute("smpteFlashTextColor").length() > 0){
                blockAttribute = "smpteFlashTextColor";
            }else{
                blockAttribute = "color";
            }
            
            try{
                color = parseSMPTEColour(block.getAttribute(blockAttribute));            
            }catch(IllegalArgumentException e){
                NMPLog.e(TAG, "UNABLE TO SET FONT COL " + block.getAttribute("color") + " Using Default "+cueData.getDefaultRegionAttribute("color"));
                // The fallback default is parsed without a catch, so it must be a valid colour.
                color = parseSMPTEColour(cueData.getDefaultRegionAttribute("color"));
            }            
            int settingColor = mSettings.getText().getColor();
            SubtitleOpacity settingOpacity = mSettings.getText().getOpacity();

            // With both settings at default the cue colour is kept; a default colour with set
            // opacity keeps the cue's RGB and takes alpha from the opacity; a set colour with set
            // opacity uses both settings; a set colour with default opacity takes RGB from the
            // setting and alpha from the cue. Example: cue 0x80FF0000 with a setting whose low 24
            // bits are 0x00FF00 and default opacity gives 0x8000FF00.
            if (settingColor == SubtitleColor.DEFAULT.getValue()) {
                if (settingOpacity != SubtitleOpacity.OPACITY_DEFAULT) {
                    color = (color&0xffffff) | (settingOpacity.getValue()&0xff000000);
                }
            } else {
                if (settingOpacity != SubtitleOpacity.OPACITY_DEFAULT) {
                    color = (settingColor&0xffffff) | (settingOpacity.getValue()&0xff000000);
                } else {
                    color = (settingColor&0xffffff) | (color&0xff000000);
                }
            }
            
            // With a uniform edge the span is drawn in the edge colour, while the merged text
            // colour and underline are kept in the TextAttribute instead of spans.
            if(edge.getAttribute()==SubtitleEdgeAttribute.EDGE_UNIFORM)
            {
                attr.underline = false;
                attr.color=color;
                color= edge.getColor();
            }
            builder.setSpan(new ForegroundColorSpan(color),start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The same flash choice, fallback and merge rules apply to the block background, using
            // the background settings.
            if(mFlashActive && block.getAttribute("smpteFlashTextBackgroundColor").length() > 0){
              blockAttribute = "smpteFlashTextBackgroundColor";
            }else{
                blockAttribute = "backgroundColor";
            }
                        
            try{
               color = parseSMPTEColour(block.getAttribute(blockAttribute));
            }catch(IllegalArgumentException e){
                    NMPLog.e(TAG, "UNABLE TO SET BG COL " + block.getAttribute(blockAttribute) + " Using Default "+cueData.getDefaultRegionAttribute("backgroundColor"));
                    color = parseSMPTEColour(cueData.getDefaultRegionAttribute("backgroundColor"));
                }
            
            settingColor = mSettings.getBackground().getColor();
            settingOpacity = mSettings.getBackground().getOpacity();

            if (settingColor == SubtitleColor.DEFAULT.getValue()) {
                if (settingOpacity != SubtitleOpacity.OPACITY_DEFAULT) {
                    color = (color&0xffffff) | (settingOpacity.getValue()&0xff000000);
                }
            } else {
                if (settingOpacity != SubtitleOpacity.OPACITY_DEFAULT) {
                    color = (settingColor&0xffffff) | (settingOpacity.getValue()&0xff000000);
                } else {
                    color = (settingColor&0xffffff) | (color&0xff000000);
                }
            }
            
            builder.setSpan(new BackgroundColorSpan(color), start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Italic and bold are separate spans, so a block may carry both.
            if ("italic".equalsIgnoreCase(block.getAttribute("fontStyle"))) {
                attr.italic = true;
                builder.setSpan(new StyleSpan(Typeface.ITALIC), start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            if ("bold".equalsIgnoreCase(block.getAttribute("fontWeight"))) {
                attr.bold = true;
                builder.setSpan(new StyleSpan(Typeface.BOLD), start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // Underline becomes a span only without a uniform edge.
            if ("underline".equalsIgnoreCase(block.getAttribute("textDecoration"))) {
                if(edge.getAttribute()==SubtitleEdgeAttribute.EDGE_UNIFORM){
                    attr.underline = true;  
                }else{
                    builder.setSpan(new UnderlineSpan(), start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            
            subtitleView.addTextAttribute(attr);
        }        
        
        // Only with the default settings font does the region fontFamily matter: an empty value
        // leaves the typeface as it is, and a name unknown to SubtitleFontStyle falls back to the
        // default style. Any other settings font overrides the cue.
        if (mSettings.getText().getFont() == SubtitleFontStyle.STYLE_DEFAULT) {
            NMPLog.d(TAG, "fontFamily=" + cueData.getRegionAttribute("fontFamily"));
            String fontFamily = cueData.getRegionAttribute("fontFamily");
            Typeface typeFace = null;
            if (fontFamily.length() > 0) { 
                if (null != SubtitleFontStyle.fromName(fontFamily)) {
                    typeFace = Typeface.create(SubtitleFontStyle.fromName(fontFamily).getValue(), Typeface.NORMAL);
                } else {
                    NMPLog.e(TAG, "UNABLE TO SET FONT FAMILY " + cueData.getRegionAttribute("fontFamily") + " Using Default " + SubtitleFontStyle.STYLE_DEFAULT);
                    typeFace = Typeface.create(SubtitleFontStyle.STYLE_DEFAULT.getValue(), Typeface.NORMAL);
                }
                view.setTypeface(typeFace);
            }
          } else {
            view.setTypeface(Typeface.create(mSettings.getText().getFont().getValue(), Typeface.NORMAL));
        }

        view.setText(builder, TextView.BufferType.SPANNABLE);

    }
    /**
     * Sets the edge effect on the view's TextPaint from the settings: uniform draws a 3 pixel
     * stroke outline in the edge colour, drop shadow offsets a radius-2 shadow 4 pixels right and
     * down, raised offsets it 2 right and down, depressed 2 left and up; any other value leaves
     * the paint unchanged.
     */
    private void updateTextEdge(TextView view) {

        TextPaint p = view.getPaint();

        SubtitleEdge edge = mSettings.getEdge();
        NMPLog.d(TAG, "edge=" + edge.getAttribute());
        switch (edge.getAttribute()) {
        case EDGE_UNIFORM:
            p.setAntiAlias(true);
            p.setStyle(Paint.Style.STROKE);
            p.setColor(edge.getColor());
            p.setStrokeWidth(mOutlineWidth);

            NMPLog.i(TAG, "edge color "+ Integer.toHexString(edge.getColor()));
            break;
        case EDGE_DROP_SHADOW:
            p.setShadowLayer(mShadowRadius, mShadowOffsetX, mShadowOffsetY, edge.getColor());
            break;
        case EDGE_RAISED:
            p.setShadowLayer(mShadowRadius, mShadowRadius, mShadowRadius, edge.getColor());
            break;
        case EDGE_DEPRESSED:
            p.setShadowLayer(mShadowRadius, -mShadowRadius, -mShadowRadius, edge.getColor());
            break;
        default:
            break;
        }
    }

    /**
     * Sets the view's pixel text size and extra line spacing from the display height and stores
     * the spacing in mWindowSideWidth. In lineHeight mode a percentage line height is scaled by
     * display height and a fontSize in "c" units takes that fraction of the line; otherwise the
     * height is divided by the cell resolution's row count. The result is multiplied by the
     * settings size and truncated to whole pixels.
     */
    private void updateTextHeight(TextView view, SMPTECueData cueData){
        // Both scaling factors come from the default region attributes and must parse as floats.
        float textSizeScale = Float.parseFloat(cueData.getDefaultRegionAttribute("smpteCustTextSizeScalingFactor"));
        float lineHeightScale = Float.parseFloat(cueData.getDefaultRegionAttribute("smpteCustLineHeightScalingFactor"));
        float lineHeightPart = 0;
        float charHeightPart = 0;
        float textSize = 0;
        
        if ("lineHeight".equals(cueData.getRegionAttribute("smpteCustLineHeightCalc"))) {

            String lineHeight;
            String[] lineHeightAttributes;

            try{
                // Splitting "5%" on '%' gives ["5"], since Java drops trailing empty strings;
                // values outside 0 to 100 become 0, and read failures fall back to the default
                // lineHeight without a range check.
                lineHeightAttributes = cueData.getRegionAttribute("lineHeight").split("[%]");
                if (1 != lineHeightAttributes.length) {
                    throw new IllegalArgumentException("Illegal Attribute " + cueData.getRegionAttribute("lineHeight"));
                }
                lineHeight = (Float.parseFloat(lineHeightAttributes[0]) > 100 || Float.parseFloat(lineHeightAttributes[0]) < 0) ? "0": lineHeightAttributes[0];

            }catch(Exception e){
                NMPLog.e(TAG, "Could not extract lineHeight value " + cueData.getRegionAttribute("lineHeight") + " error=" +e.toString());
                lineHeightAttributes = cueData.getDefaultRegionAttribute("lineHeight").split("[%]");
                lineHeight = lineHeightAttributes[0];
            }

            // Example: 5% of a 1080 pixel display with a scale of 1 gives a 54 pixel line.
            lineHeightPart =(Float.parseFloat(lineHeight) * mDisplayHeight)/100 * lineHeightScale;
            if (cueData.getRegionAttribute("fontSize").contains("c")) {
                String[] charHeightAttributes;
                String charHeight;

                try{
                // Example: "0.8c" gives ["0.8"], so the character height is 0.8 * 54 *
                // textSizeScale; with a scale of 1 that is 43.2 pixels, leaving 10.8 pixels of
                // spacing. A character taller than the line raises the line to match.
                charHeightAttributes = cueData.getRegionAttribute("fontSize").split("[c]");
                if (1 != charHeightAttributes.length) {
                    throw new IllegalArgumentException("Illegal Attribute " + cueData.getRegionAttribute("fontSize"));
                }
                charHeight = (Float.parseFloat(charHeightAttributes[0]) > 100 || Float.parseFloat(charHeightAttributes[0]) < 0) ? "0": charHeightAttributes[0];

                charHeightPart = (Float.parseFloat(charHeight))* lineHeightPart * textSizeScale;

                if (lineHeightPart < charHeightPart) {
                    lineHeightPart = charHeightPart;
                }

                }catch(Exception e){
                NMPLog.e(TAG, "Could not extract fontSize value " + cueData.getRegionAttribute("fontSize")+ " error="+e.toString());
                // If fontSize cannot be read, the character height is the scaled full line height.
                charHeightPart = lineHeightPart * textSizeScale;
            }

            } else {
                charHeightPart = lineHeightPart * textSizeScale;
            }
            textSize = charHeightPart;
            
        } else {// fontSize Calc
            String[] fontAttributes;
            String cellResolution = null;
            int cellResolutionY = 0;

            try {
                // Example: a cellResolution of "32 15" yields 15 rows, so scale 1 on a 1080 pixel
                // display gives 72 pixel text; the line and character parts stay 0, so spacing and
                // side width are 0.
                fontAttributes = cueData.getRegionAttribute("cellResolution").split("[ ]");
                if (2 != fontAttributes.length) {
                    throw new IllegalArgumentException("Illegal Attribute " + cueData.getRegionAttribute("cellResolution"));
                }
                cellResolution = fontAttributes[1];
                cellResolutionY = Integer.parseInt(cellResolution);
            } catch (Exception e) {
                NMPLog.e(TAG, "Could not extract cell resolution " + cueData.getRegionAttribute("cellresolution")+ "using default resolution error="+ e.toString());
                // The default cellResolution is parsed without a catch and must have a second,
                // integer field.
                cellResolution = cueData.getDefaultRegionAttribute("cellResolution").split("[ ]")[1];
                cellResolutionY = Integer.parseInt(cellResolution);
            }

            textSize =(mDisplayHeight * textSizeScale / cellResolutionY);
        }

        // The settings size scales the result: 43.2 * 1.5 = 64.8, set as 64 pixels.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (textSize * mSettings.getText().getSize()));
        view.setLineSpacing(lineHeightPart -charHeightPart, 1.0f);
        // The cast truncates, so 10.8 pixels of spacing gives a side width of 10.
        mWindowSideWidth=(int) (lineHeightPart -charHeightPart);
    }

    /**
     * Parses a percentage and rejects values outside 0 to 100 inclusive; a malformed number throws
     * NumberFormatException, itself an IllegalArgumentException.
     */
    private float getAttributeValue(String numeral, String attr) throws IllegalArgumentException{
        float value = Float.parseFloat(numeral);
        if (value> 100 || value < 0) {
            throw new IllegalArgumentException("Illegal Attribute " + attr);
        }
        return value;
    }
    
    /**
     * Positions one cue view: resolves origin and extent percentages, or the custom defaults for
     * "auto" and unreadable values, into a pixel region of the display area, measures the text
     * against the region width, aligns and clamps it vertically within the display and bottom safe
     * area, then turns the result into padding. With width expansion the text rectangle is also
     * recorded and merged into the current window. Gravity, window colour and flashing are applied
     * last.
     */
    private void updateRegionAttributes(TextView view, SMPTECueData cueData) {

        int verticalGravity = Gravity.BOTTOM;
        int regionY = 0;  
        int regionX = 0;
        int regionHeight = 0;
        int regionWidth = 0;
        float originX = 0;
        float originY = 0;
        float extentW = 0;
        float extentH = 0;  
        int requiredTextHeight = 0;
        int requiredTextWidth = 0;
        String[] originValues;
        String[] extentValues;
        String verticalAlign;
        if (null == view || null == cueData) {
            return;
        }
        
        if("auto".equalsIgnoreCase(cueData.getRegionAttribute("origin")))
        {
              originX = Integer.parseInt(cueData.getDefaultRegionAttribute("smpteCustOriginXDefault"));
              originY = Integer.parseInt(cueData.getDefaultRegionAttribute("smpteCustOriginYDefault"));
        }
        else
        {
            try{
                // Example: "10% 80%" splits to "10" and " 80"; Float.parseFloat ignores the
                // leading space.
                originValues = cueData.getRegionAttribute("origin").split("[%]");
                if (2 != originValues.length) {
                    throw new IllegalArgumentException("Illegal Attribute " + cueData.getRegionAttribute("origin"));
                }
                originX = getAttributeValue(originValues[0], cueData.getRegionAttribute("origin")); 
                originY = getAttributeValue(originValues[1], cueData.getRegionAttribute("origin"));
            }
            catch(Exception e){
                NMPLog.e(TAG, "Could not extract origin values " + cueData.getRegionAttribute("origin")+ " error="+e.toString());
                originX = Integer.parseInt(cueData.getDefaultRegionAttribute("smpteCustOriginXDefault"));
                originY = Integer.parseInt(cueData.getDefaultRegionAttribute("smpteCustOriginYDefault"));
            }            
        }

        if (mDisplayWidth > 0) {
            // Example: 10% and 80% on a 1920 by 1080 display at (0, 0) give regionX 192 and
            // regionY 864; a zero display size leaves the coordinate 0, without the display
            // offset.
            regionX = (int) (originX * mDisplayWidth / 100) + mDisplayX;
        }

        if (mDisplayHeight > 0) {
            regionY = (int) (originY * mDisplayHeight / 100) + mDisplayY;
        }

        if("auto".equalsIgnoreCase(cueData.getRegionAttribute("extent")))
        {
            extentW = Integer.parseInt(cueData.getDefaultRegionAttribute("smpteCustExtentWidthDefault"));
            extentH = Integer.parseInt(cueData.getDefaultRegionAttribute("smpteCustExtentHeightDefault"));
        }
        else
        {
            try{
                extentValues = cueData.getRegionAttribute("extent").split("[%]");
                if (2 != extentValues.length) {
                    throw new IllegalArgumentException("Illegal Attribute " + cueData.getRegionAttribute("extent"));
                }
                extentW=getAttributeValue(extentValues[0], cueData.getRegionAttribute("extent"));
                extentH=getAttributeValue(extentValues[1], cueData.getRegionAttribute("extent"));
            }
            catch(Exception e){
                NMPLog.e(TAG, "Could not extract extent values " + cueData.getRegionAttribute("extent")+ " error="+e.toString());
                extentW = Integer.parseInt(cueData.getDefaultRegionAttribute("smpteCustExtentWidthDefault"));
                extentH = Integer.parseInt(cueData.getDefaultRegionAttribute("smpteCustExtentHeightDefault"));
            }
        }

        if (mDisplayWidth > 0) {
            // Example: an extent of 80% 10% gives a 1536 by 108 pixel region.
            regionWidth = (int) (extentW * mDisplayWidth / 100);
        }

        if (mDisplayHeight > 0) {
            regionHeight = (int) (extentH * mDisplayHeight / 100);
        }
        NMPLog.d(TAG, "smpteCustAllowRegionWidthExpansion="
                + cueData.getRegionAttribute("smpteCustAllowRegionWidthExpansion"));
        boolean allowExpansion = "true"
                .equals(cueData
                        .getRegionAttribute("smpteCustAllowRegionWidthExpansion"));

        // An expanding region with zero width stretches from regionX to the display's right edge,
        // less one side width on each side.
        if (allowExpansion && regionWidth == 0) {
            regionWidth = mDisplayWidth + mDisplayX - regionX - mWindowSideWidth * 2;
        }
        int widthSpec = MeasureSpec.makeMeasureSpec(regionWidth,
                MeasureSpec.AT_MOST);
        
        // Padding is cleared before measuring so padding from a previous pass does not shrink the
        // space for text.
        view.setPadding(0, 0, 0, 0);
        view.measure(widthSpec, MeasureSpec.makeMeasureSpec(0,
                MeasureSpec.UNSPECIFIED));
 
        verticalAlign=cueData.getRegionAttribute("smpteCustVerticalAlign");
        /**
         * smpteCustVerticalAlign "top" aligns the text to the top of the
         * region; any other value aligns it to the bottom.
         */
        if (verticalAlign != null
                && "top".equalsIgnoreCase(verticalAlign)) {
            verticalGravity = Gravity.TOP;
        }

        // Measured with unlimited height, so this is the full height of the wrapped text.
        requiredTextHeight = view.getMeasuredHeight();
        NMPLog.d(TAG, "requiredTextHeight=" + requiredTextHeight + " regionHeight="+regionHeight);
        
        // The safe area here comes from this cue and must be an integer; 10% of a 1080 pixel
        // display at y 0 puts the limit at 972.
        int displayBottomHeight = (mDisplayY + mDisplayHeight - Integer.parseInt(cueData.getRegionAttribute("smpteCustBottomSafeArea"))*mDisplayHeight/100);
        if (Gravity.BOTTOM == verticalGravity) {
            // Bottom-aligned text in a region ending above the display bottom slides to the
            // region's bottom: regionY 864, region height 108 and text height 60 give regionY 912.
            // A region reaching 100% puts the text just above the safe-area limit. Either way the
            // height shrinks to the text.
            if((originY+extentH)<100){                      
                if (regionHeight > requiredTextHeight) {
                    regionY = regionY
                            + (regionHeight - requiredTextHeight);
                }
            } else{
                regionY = displayBottomHeight-requiredTextHeight;
            }
            NMPLog.d(TAG, "adjusting text height, old height="+regionHeight
                    + ", new height="+requiredTextHeight);
            regionHeight = requiredTextHeight;
        } else {
            // Top-aligned regions only grow, adding a side width above and below when expansion is
            // on.
            if (requiredTextHeight > regionHeight) {
                if(allowExpansion){
                    regionHeight = requiredTextHeight+mWindowSideWidth*2;
                }else{
                    regionHeight=requiredTextHeight;
                }
                NMPLog.d(TAG, "adjusting text height, old height="+requiredTextHeight
                        + ", new height="+regionHeight);
            }
        }
        // The bottom clamp runs before the top clamp, so a region taller than the space ends up
        // starting at mDisplayY.
        if ((regionY + regionHeight) > displayBottomHeight) {
            regionY = displayBottomHeight-regionHeight;
            NMPLog.d(TAG, "adjusting vertical text position to be within video area y_pos="+regionY+" height="+regionHeight);
            
        }
        if (regionY < mDisplayY) {
            NMPLog.d(TAG,"adjusting vertical text position to below mDisplayY, y_pos="+regionY);
            regionY = mDisplayY;
        }
        requiredTextWidth = view.getMeasuredWidth();
        NMPLog.d(TAG, "requiredTextWidth=" + requiredTextWidth + " regionWidth="+regionWidth);
        
        if (allowExpansion) {
            // The rectangle starts one side width inside the region and spans the measured text,
            // with one more side width added at the bottom.
            Rect rect = new Rect(regionX+mWindowSideWidth,regionY+mWindowSideWidth,
                    regionX+mWindowSideWidth+requiredTextWidth,regionY+mWindowSideWidth+requiredTextHeight+mWindowSideWidth);
            if ("cc708".equals(cueData
                    .getRegionAttribute("encoding"))) {
                // In cc708 encoding a window cue takes the region size less both side widths,
                // while each text cue is pushed below overlapping text and grows the window before
                // its rectangle is stored.
                if (cueData.getTextBlocks().isEmpty()) {
                    ((SubtitleView) view).setWindowSide(mWindowSideWidth);
                    ((SubtitleView) view).setWindowSize(regionWidth,
                            regionHeight - 2 * mWindowSideWidth);
                } else {
                    adjustWindowRect(rect);
                    mWindowRectList.add(rect);
                }
            } else {
                // Outside cc708 only non-empty text is handled; its rectangle joins the list only
                // when the settings size exceeds 1.0, and its own window matches the text size.
                if (0 != view.getText().length()) {
                    if (mSettings.getText().getSize() > 1.0) {
                        adjustWindowRect(rect);
                        mWindowRectList.add(rect);                            
                    }
                    ((SubtitleView) view).setWindowSide(mWindowSideWidth);
                    ((SubtitleView) view).setWindowSize(requiredTextWidth,requiredTextHeight);
                }
            }
            
            // Left and top padding put the text at the rectangle's corner; right padding is
            // mDisplayX plus one side width.
            mPaddingRight = (mDisplayX + mWindowSideWidth);
            mPaddingLeft = rect.left;
            mPaddingTop = rect.top;

        }else{

            // Without expansion the padding confines the text to the region: on a 1920 pixel
            // display at x 0, a region at 192 with width 1536 gets 192 pixels of left and right
            // padding.
            mPaddingLeft = regionX;
            mPaddingRight = (2*mDisplayX+mDisplayWidth-regionX-regionWidth);
            mPaddingTop = regionY;
            mPaddingBottom = (2*mDisplayY+mDisplayHeight-(regionY+regionHeight));                  

        }
        view.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight,
                mPaddingBottom);

        /**
         * Handle Gravity
         */
        handleGravity(view, cueData, verticalGravity);
                
        /**
         * Handle Region Background Colour.
         */
        handleBackgroundColor(view, cueData);

        /**
         * Handle Flashing Text
         */
        handleFlashingText(view, cueData);  
    }
    
    /**
     * Adds the horizontal gravity for textAlign (start, left, center, end or right, in any case)
     * to the vertical gravity; a null value falls back to the region default, and an unrecognised
     * one leaves only the vertical gravity.
     */
    private void handleGravity(TextView view, SMPTECueData cueData,int verticalGravity){
        int horizontalGravity;
        String textAlign = cueData.getRegionAttribute("textAlign");
        if (textAlign == null) {
            textAlign = cueData.getDefaultRegionAttribute("textAlign");
        }
        if ("start".equalsIgnoreCase(textAlign))
        {
            horizontalGravity = Gravity.START;
            verticalGravity |= horizontalGravity;
        } else if ("left".equalsIgnoreCase(textAlign)) {
            horizontalGravity = Gravity.LEFT;
            verticalGravity |= horizontalGravity;
        } else if ("center".equalsIgnoreCase(textAlign)) {
            horizontalGravity = Gravity.CENTER_HORIZONTAL;
            verticalGravity |= horizontalGravity;
        } else if ("end".equalsIgnoreCase(textAlign))
        {
            horizontalGravity = Gravity.END;
            verticalGravity |= horizontalGravity;
        } else if ("right".equalsIgnoreCase(textAlign)) {
            horizontalGravity = Gravity.RIGHT;
            verticalGravity |= horizontalGravity;
        }

        view.setGravity(verticalGravity);
    }
    
   /**
    * Works out the window colour: transparent unless smpteCustApplyRegionBgColor is "true", in
    * which case the region backgroundColor is parsed, with an uncaught fallback to its default. It
    * is then merged with the window settings by the same rules as text colours and passed to the
    * SubtitleView.
    */
   private void handleBackgroundColor(TextView view, SMPTECueData cueData){
        int regionColor = SubtitleColor.TRANSPARENT.getValue();
        int color = mSettings.getWindow().getColor();
        SubtitleOpacity opacity = mSettings.getWindow().getOpacity();
        String blockAttribute = "backgroundColor";

        if ("true".equals(cueData.getRegionAttribute("smpteCustApplyRegionBgColor"))) {
            try{
               regionColor = parseSMPTEColour(cueData.getRegionAttribute(blockAttribute));
            }catch(IllegalArgumentException e){
                NMPLog.e(TAG, "UNABLE TO SET REGION BG COL " + cueData.getRegionAttribute(blockAttribute) + " Using Default "+cueData.getDefaultRegionAttribute(blockAttribute));
                regionColor = parseSMPTEColour(cueData.getDefaultRegionAttribute(blockAttribute));
            }
        }

            if (color == SubtitleColor.DEFAULT.getValue()) {
                if (opacity != SubtitleOpacity.OPACITY_DEFAULT) {
                    regionColor = (regionColor&0xffffff) | (opacity.getValue()&0xff000000);
                }
            } else {
            if (opacity != SubtitleOpacity.OPACITY_DEFAULT) {
                regionColor = (color&0xffffff) | (opacity.getValue()&0xff000000);
            } else {
                regionColor = (color&0xffffff) | (regionColor&0xff000000);
            }
        }

        ((SubtitleView) view).setWindowColor(regionColor);
    }
   
  /**
   * Schedules flashing when both smpteFlashRegionBegin and smpteFlashRegionDuration are non-empty.
   * Each is a whole number of seconds before an 's': "2s" splits to "2" and becomes 2000
   * milliseconds; the task first runs after the begin delay and repeats every duration with fixed
   * delay. Zero or negative values schedule nothing, and unparseable ones such as "1.5s" are
   * logged and skipped.
   */
  private void handleFlashingText(TextView view, SMPTECueData cueData){
        if ((cueData.getRegionAttribute("smpteFlashRegionBegin").length() > 0)
            && (cueData.getRegionAttribute("smpteFlashRegionDuration").length() > 0)) {
        String[] smptetAttributes;
        String regionBegin;
        String regionDuration;
        
        try{
            smptetAttributes = cueData.getRegionAttribute("smpteFlashRegionBegin").split("[s]");
            regionBegin = smptetAttributes[0];
            int begin = Integer.parseInt(regionBegin);
            
            smptetAttributes = cueData.getRegionAttribute("smpteFlashRegionDuration").split("[s]");
            regionDuration = smptetAttributes[0];
            int duration = Integer.parseInt(regionDuration);

            begin = begin *1000;
            duration = duration *1000;
            if(begin > 0 && duration > 0){
                flashTimerTask = new FlashTextTimerTask(view,cueData);
                // The timer is created lazily and shared by all flashing cues of the pass; each
                // such cue adds its own task.
                if (null == flashTimer) {
                    flashTimer = new Timer();
                }
                flashTimer.schedule(flashTimerTask, begin ,duration);                                 
            }
            
            }
            catch(Exception e){
                NMPLog.e(TAG, "Could not extract smpteFlashRegionBegin " + cueData.getRegionAttribute("smpteFlashRegionBegin") + "or smpteFlashRegionDuration" + cueData.getRegionAttribute("smpteFlashRegionDuration") + " error="+e.toString());

        }
    }
    }
    
    /**
     * Fits a text rectangle among earlier ones and the window. Each earlier rectangle it
     * intersects, in list order, moves it down to that rectangle's bottom while keeping its size,
     * so a top of 880 against a bottom of 900 becomes 900. The window view, if any, then grows
     * right, up and down to cover it: with left padding 100 and width 500 its right edge is 600,
     * so a rectangle right of 650 adds 50 to the width.
     */
    private void adjustWindowRect(Rect rect) {

        if (null == mWindowRectList && null == rect)
            return;
        for (Rect winRect : mWindowRectList) {
            if (Rect.intersects(winRect, rect)) {
                NMPLog.w(TAG, "intersects  change winRect.top " + rect.top
                        + ", to " + winRect.bottom);
                rect.offsetTo(rect.left, winRect.bottom);
            }
        }

        if (null != mWindowView) {
            int padleft = mWindowView.getPaddingLeft();
            int padtop = mWindowView.getPaddingTop();
            int diff = rect.right - (padleft + mWindowView.mWindowWidth);
            if (diff > 0) {
                NMPLog.w(TAG, "expand width " + diff);
                mWindowView.mWindowWidth += diff;
            }
            if (rect.top < padtop) {
                padtop = rect.top;
                mWindowView.setPadding(padleft, padtop,
                        mWindowView.getPaddingRight(), mWindowView.getPaddingBottom());
            }
            // The window's bottom is its top padding plus side width plus window height.
            diff = rect.bottom
                    - (padtop + mWindowView.mWindowSide + mWindowView.mWindowHeight);
            if (diff > 0) {
                NMPLog.w(TAG, "expand height " + diff);
                mWindowView.mWindowHeight += diff;
            }
        }
    }
    
    /**
     * Repeating flash task that runs on the Timer thread, so it posts its work to the UI thread
     * through the hosting Activity; the view's context must therefore be an Activity. Each run
     * flips the shared mFlashActive flag and restyles its own cue, so several flashing cues each
     * flip the same flag.
     */
    private class FlashTextTimerTask extends TimerTask{
        
          private TextView view = null;
        private SMPTECueData curData = null;
        
        FlashTextTimerTask(TextView view,SMPTECueData curData){
          this.curData = curData;
            this.view = view;
        }
        @Override
        public void run(){  
            ((Activity)getContext()).runOnUiThread(new Runnable(){
                public void run(){
                         // Flipping the flag on the UI thread keeps it in step with the restyle
                         // that reads it.
                         mFlashActive = !mFlashActive;
                    if (view != null && curData != null) {
                        updateTextAttributes(view, curData);
                    }
                }
            });
        }
    }    
}
