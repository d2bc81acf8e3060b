/*
 * Holds the styling attributes and text blocks of one caption cue. The constructor builds a table
 * of default attributes and adjusts it for the caption type. It then copies that table into the
 * region table. The default table's keys decide which names the setters accept, so unknown names
 * are rejected instead of added. Text blocks are appended in order and kept alongside, and a
 * creator string records where the cue came from.
 */
package dorsafen.nmp.sdk.caption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SMPTECueData {
    private String createdBy;
    /**
     * Defines the valid attribute names and their fallback values; it is returned by reference, so
     * caller changes affect validation and later default lookups.
     */
    private HashMap<String, String> mDefaultAttributes = new HashMap<String, String>();
    /**
     * Per-cue values seeded from the defaults; the getters return null for names outside this map.
     */
    private HashMap<String, String> regionAttributes = new HashMap<String, String>();
    private ArrayList<SMPTETextBlock> mSMPTETextBlockList = new ArrayList<SMPTETextBlock>();

    /**
     * Type 5 uses the 608 layout, type 6 marks the encoding as 708 and then applies the same 608
     * layout, types 7 and 8 only raise the bottom safe area to 10, and any other type keeps the
     * plain defaults.
     */
    public SMPTECueData(int SMPTEType) {
        createdBy = "";

        // Defaults must be built before the type-specific changes, because those overwrite entries
        // in the same map.
        setDefaultAttributes();
        switch (SMPTEType) {
            case 5:
                setCC608Attributes();
                break;
            case 6:
                setCC708Attributes();
                setCC608Attributes();
                break;
            case 7:
            case 8:
                mDefaultAttributes.put("smpteCustBottomSafeArea", "10");
                break;
        }
        // Assign default attributes to region tag.
        regionAttributes.putAll(mDefaultAttributes);
    }

    private void setDefaultAttributes() {
        // Clearing first means a repeated call rebuilds the table from scratch instead of keeping
        // type-specific overrides.
        mDefaultAttributes.clear();

        // Default Restricted Value
        mDefaultAttributes.put("id", "");
        // Empty strings mark attributes with no value yet; they still count as valid names for the
        // setters.
        mDefaultAttributes.put("smpteCustVerticalAlign", "bottom");
        mDefaultAttributes.put("smpteCustTextSizeScalingFactor", "0.85");
        mDefaultAttributes.put("smpteCustLineHeightScalingFactor", "1.0");
        mDefaultAttributes.put("smpteCustLineHeightCalc", "cellResolution");
        mDefaultAttributes.put("smpteCustBottomSafeArea", "0");
        mDefaultAttributes.put("smpteCustExtentWidthDefault", "100");
        mDefaultAttributes.put("smpteCustExtentHeightDefault", "0");
        mDefaultAttributes.put("smpteCustOriginXDefault", "0");
        mDefaultAttributes.put("smpteCustOriginYDefault", "80");
        mDefaultAttributes.put("smpteCustApplyRegionBgColor", "false");
        mDefaultAttributes.put("smpteCustAllowRegionWidthExpansion", "false");
        mDefaultAttributes.put("smpteFlashRegionBegin", "");
        mDefaultAttributes.put("smpteFlashRegionDuration", "");
        mDefaultAttributes.put("smpteFlashTextColor", "");
        mDefaultAttributes.put("smpteFlashTextBackgroundColor", "");
        mDefaultAttributes.put("backgroundColor", "dorsafenDefault");
        mDefaultAttributes.put("encoding", "");

        // Inherited Value
        mDefaultAttributes.put("cellResolution", "32 15");
        mDefaultAttributes.put("color", "white");
        mDefaultAttributes.put("direction", "ltr");
        mDefaultAttributes.put("display", "auto");
        mDefaultAttributes.put("displayAlign", "before");
        mDefaultAttributes.put("extent", "auto");
        mDefaultAttributes.put("fontFamily", "");
        mDefaultAttributes.put("fontSize", "");
        mDefaultAttributes.put("fontStyle", "normal");
        mDefaultAttributes.put("fontWeight", "normal");
        mDefaultAttributes.put("image", "");
        mDefaultAttributes.put("imageType", "");
        mDefaultAttributes.put("lineHeight", "");
        mDefaultAttributes.put("opacity", "1.0");
        // origin and extent default to auto, which the image renderer treats as its fixed
        // placement; both keys are present from construction, so reading them does not return null
        // for a missing key.
        mDefaultAttributes.put("origin", "auto");
        mDefaultAttributes.put("overflow", "hidden");
        mDefaultAttributes.put("padding", "");
        mDefaultAttributes.put("showBackground", "always");
        mDefaultAttributes.put("textAlign", "center");
        mDefaultAttributes.put("textDecoration", "none");
        mDefaultAttributes.put("textOutline", "none");
        mDefaultAttributes.put("unicodeBidi", "normal");
        mDefaultAttributes.put("visibility", "visible");
        mDefaultAttributes.put("wrapOption", "");
        mDefaultAttributes.put("writingMode", "");
        mDefaultAttributes.put("zIndex", "0");
    }

    private void setCC708Attributes() {
        mDefaultAttributes.put("encoding", "cc708");
    }

    private void setCC608Attributes() {
        // 608 captions are anchored at the top, left aligned in a monospace font on a 40 by 19
        // cell grid, with the region background drawn and width expansion allowed.
        mDefaultAttributes.put("smpteCustVerticalAlign", "top");
        mDefaultAttributes.put("smpteCustLineHeightCalc", "lineHeight");
        mDefaultAttributes.put("smpteCustExtentWidthDefault", "0");
        mDefaultAttributes.put("smpteCustExtentHeightDefault", "0");
        mDefaultAttributes.put("smpteCustApplyRegionBgColor", "true");
        mDefaultAttributes.put("smpteCustAllowRegionWidthExpansion", "true");
        mDefaultAttributes.put("smpteCustLineHeightScalingFactor", "0.75");
        mDefaultAttributes.put("smpteCustTextSizeScalingFactor", "0.90");
        mDefaultAttributes.put("textAlign", "left");
        mDefaultAttributes.put("fontSize", "5.3%");
        mDefaultAttributes.put("lineHeight", "5.3%");
        mDefaultAttributes.put("cellResolution", "40 19");
        mDefaultAttributes.put("fontFamily", "monospace");
    }

    /**
     * Only replaces existing keys; an unknown name leaves the map unchanged and returns false.
     */
    public boolean setRegionAttribute(String key, String value) {
        if (regionAttributes.containsKey(key)) {
            regionAttributes.put(key, value);
            return true;
        } else
            return false;
    }

    public String getRegionAttribute(String key) {
        if (regionAttributes.containsKey(key))
            return regionAttributes.get(key);
        else
            return null;
    }

    /**
     * Valid entries are applied even when others are rejected, so false can mean a partial update;
     * an empty map returns true.
     */
    public boolean setRegionAttributes(HashMap<String, String> attributes) {
        boolean ret = true;

        for (Map.Entry<String, String> entry : attributes.entrySet()) {
            if (this.mDefaultAttributes.containsKey(entry.getKey())) {
                this.regionAttributes.put(entry.getKey(), entry.getValue());
            } else {
                ret = false;
            }
        }

        return ret;
    }

    /**
     * Returns the live map, not a copy, so edits made through it skip the key check.
     */
    public HashMap<String, String> getRegionAttributes() {
        return regionAttributes;
    }

    /**
     * A name is valid when it is in the default table, the same test setRegionAttributes uses.
     */
    public boolean isAttributeValid(String key) {
        if (mDefaultAttributes.containsKey(key))
            return true;
        else
            return false;
    }

    public HashMap<String, String> getDefaultAttributes() {
        return mDefaultAttributes;
    }

    public String getDefaultRegionAttribute(String key) {
        if (mDefaultAttributes.containsKey(key))
            return mDefaultAttributes.get(key);
        else
            return null;
    }

    /**
     * Appends in iteration order and keeps duplicates; existing blocks are never cleared here, and
     * a null list throws.
     */
    public void addTextBlocks(ArrayList<SMPTETextBlock> textBlocks) {
        for (SMPTETextBlock textBlock : textBlocks) {
            mSMPTETextBlockList.add(textBlock);
        }
    }

    /**
     * Returns the internal list, so callers see and can change the cue's blocks.
     */
    public ArrayList<SMPTETextBlock> getTextBlocks() {
        return mSMPTETextBlockList;
    }

    /**
     * Starts as an empty string, so the getter returns null only if null is passed here.
     */
    public void setCueDataCreatedBy(String source) {
        createdBy = source;
    }

    public String getCueDataCreatedBy() {
        return createdBy;
    }
}
