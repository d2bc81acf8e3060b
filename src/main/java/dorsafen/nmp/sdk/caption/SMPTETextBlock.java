/*
 * A mutable run of caption text plus its own attribute map, filled from a base map when the block
 * is built. Text starts empty and is built through appendText, with setText replacing it when
 * white space is collapsed.
 */
package dorsafen.nmp.sdk.caption;

import java.util.HashMap;

/**
 * This class define a SMPTE text block.
 */

public class SMPTETextBlock {

    // private member variables 
    
    private String text                                 = "";
    private HashMap <String, String> textBlockAttributes = new HashMap <String, String>();

    public SMPTETextBlock(HashMap <String, String> textBlockAttributes) {
        // putAll copies the entries, so later changes to the base map do not affect this block.
        this.textBlockAttributes.putAll(textBlockAttributes);
    }

    public void setText( String text ) {
        this.text = text;
    }

    public void appendText( String text ) {
        this.text += text;
    }

    public String getText() {
        return text;
    }
    
    public void setAttribute( String key, String value ) {
        textBlockAttributes.put(key, value);
    }

    public String getAttribute( String key ) {
        if( textBlockAttributes.containsKey(key)) {
            return textBlockAttributes.get(key);
        }
        return null;
    }

    /**
     * Returns the live map, so changes made by the caller alter this block.
     */
    public HashMap <String, String> getAttributes() {
        return textBlockAttributes;
    }
}
