/*
 * Turns the SMPTE-TT XML string held in the inherited mXML into a list of SMPTECueData, each
 * carrying region attributes and a set of SMPTETextBlock text runs. The constructor runs parseXML
 * at once, which walks the pull-parser events. For each tag, update_parsing_state first picks a
 * state from the tt, region, styling and body tags, and update_parsing_data then hands the event
 * to the block parser for that state. Region and style definitions are kept in lists and later
 * looked up by id when body elements name them, so only definitions met earlier in the document
 * can be used. The current cue, current text block, span counter and white-space mode are shared
 * across events, and text blocks wait in a temporary list until the element that opened their cue
 * closes.
 */
package dorsafen.nmp.sdk.caption;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import dorsafen.nmp.sdk.NMPLog;
import dorsafen.nmp.sdk.NMPTimedText;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * This class is one of the caption module classes. It has its own SMPTE-TT parsers.
 * The SMPTEParser object expects an XML string as an argument and automatically starts parsing.
 */

public class SMPTEParser extends NMPTimedText {
	
	// private member constants

    private static final String         TAG                   = "SMPTEParser";							// log tag

    // private member variables

    private int                         mTextType             = 0;                                          // text type taken from the timed text
    /**
     * Block that receives text right now. It is replaced on each p and on each span after the
     * first in a p, and set to null once its cue takes the pending blocks.
     */
    private SMPTETextBlock              mSMPTETextBlock       = null;                                       // text block
    /**
     * Most recently created cue. It is not cleared when its element closes, so later p or span
     * elements with no matching region keep adding to it.
     */
    private SMPTECueData                mCueData              = null;                                       // cue data
    /**
     * Style being built. It stays null while an element's first attribute is not id, and then that
     * element's attributes are ignored.
     */
    private StylingDefinition           mStyling              = null;                                       // style object
    /**
     * Region being filled. It is replaced only when a region-block element's first attribute is
     * id.
     */
    private RegionDefinition            mRegion               = null;                                       // regions    
    /**
     * Number of span start tags since the last p. The first span reuses the p's block, and the
     * second and later spans open new blocks.
     */
    private int                         spanCount             = 0;                                          // number of subsequent spans
    /**
     * Taken from the tt element and seeded into every region defined after it.
     */
    private String                      cellResolution        = "";                                         // cell resolution used by SMTPE
    /**
     * Selects which block parser gets each event. It is changed only by update_parsing_state.
     */
    private ParsingStateEnum            parsingState          = ParsingStateEnum.IDLE;                      // define the parsing state
    /**
     * Set by a space attribute on p or span and kept until another such attribute changes it. It
     * is not reset per element.
     */
    private WhiteSpaceEnum              whiteSpaceMode        = WhiteSpaceEnum.DEFAULT;                     // white space handling mode
    /**
     * Reset to TEXT when parsing starts. It becomes IMAGE at the first image element and stays
     * IMAGE for the rest of the document.
     */
    private SubtitleTypeEnum            subtitleType          = SubtitleTypeEnum.TEXT;                      // subtitle type (default is text)
    /**
     * Result list. A cue is added the moment it is created, before any text reaches it.
     */
    private ArrayList<SMPTECueData>     mCueDataList          = new ArrayList<SMPTECueData>();              // array of SMPTECueData(s)
    /**
     * Blocks gathered for the current cue. They are handed over and the list is cleared when the
     * cue's opening element closes.
     */
    private ArrayList<SMPTETextBlock>   mSMPTETextBlockList   = new ArrayList<SMPTETextBlock>();            // temporary array of SMPTETextBlock(s)    
    private ArrayList<StylingDefinition>mStylingDefinitionList= new ArrayList<StylingDefinition>();         // list of all styles
    private ArrayList<RegionDefinition> mRegionDefinitionList = new ArrayList<RegionDefinition>();          // list of all regions

    // definition of white space handling mode

    private enum WhiteSpaceEnum {
        PRESERVE,                                                                         // preserve white spaces
        DEFAULT                                                                           // remove white spaces
    }

    // definition of parsing state

    private enum ParsingStateEnum {
        /**
         * No case handles IDLE in update_parsing_data, so events between the known blocks are
         * ignored.
         */
        IDLE,                                                                             // stop parsing
        PARSE_DOCUMENT_START_BLOCK,                                                       // start parsing to get general information
        PARSE_REGION_BLOCK,                                                               // start parsing region-related information
        PARSE_STYLING_BLOCK,                                                              // start parsing style-related information
        PARSE_BODY,                                                                       // start parsing XML body
    }

    // definition of the type of the subtitle

    private enum SubtitleTypeEnum {
        TEXT,
        IMAGE,
    }

    // the SMPTEParser constructor takes an NMPTimedText object as an input and parses the XML string as well

    public SMPTEParser (NMPTimedText timedText) {
        super(timedText);
        mTextType = timedText.getType();
        // mTextType must be set before parsing, because every SMPTECueData is created with it.
        // Once construction returns, getCueDataArray is ready.
        parseXML();
    }

    // the SMPTECueData object(s) are put into an array and they are returned to the caller

    public SMPTECueData[] getCueDataArray() {
        // Returns a new array each call. It is empty when no body element named a known region.
        return mCueDataList.toArray(new SMPTECueData[mCueDataList.size()]);
    }

    // this function returns the duration of the finish time and begin time

    public long getDuration() {
        // Uses the inherited times and clamps a reversed range to zero, e.g. begin 5000 and end
        // 3000 gives 0, not -2000.
        if (mEndTime >= mBeginTime) {
            return(mEndTime-mBeginTime);
        }
        return 0;
    }
    
    // this function parses the region-related content in the xml file

    private void parse_region_block (XmlPullParser xpp) {
        // Runs for the region start tag and for any child start tag inside it. A new definition
        // starts only when the first attribute is id. Every attribute, id included, is stored, so
        // the region can later be looked up by id.
        for( int i = 0; i < xpp.getAttributeCount(); i++ ) {
            String name = xpp.getAttributeName(i);
            String attr = xpp.getAttributeValue(i);            
            if( i == 0 && "id".equals(name) ) {
                mRegion = new RegionDefinition();
                // cellResolution is seeded before the region's own attributes, so a cellResolution
                // attribute on the region itself replaces the inherited one.
                if( cellResolution.length() > 0) {
                    mRegion.setAttribute("cellResolution", cellResolution);
                }
                mRegionDefinitionList.add(mRegion);                                    
            }            
            mRegion.setAttribute(name, attr);
        }
    }

    // this function parses the styling-related content in the xml file

    private void parse_styling_block (XmlPullParser xpp) {
        // Resetting here means an element whose first attribute is not id, such as the styling tag
        // itself, contributes nothing.
        mStyling = null;                        
        for( int i = 0; i < xpp.getAttributeCount(); i++ ) {
            String name = xpp.getAttributeName(i);
            String attr = xpp.getAttributeValue(i);            
            if( i == 0 && "id".equals(name)) {
                mStyling = new StylingDefinition();
                // id is stored here because the continue skips the general store below.
                mStyling.setAttribute("id", attr);
                mStylingDefinitionList.add(mStyling);
                continue;
            } else if ( mStyling != null && "style".equals(name)) {
                for( StylingDefinition sd : mStylingDefinitionList ) {
                    if( attr.equals(sd.getAttribute("id"))) {
                        for( Map.Entry<String, String> entry : sd.getAttributeList().entrySet()) {
                             // Skipping id keeps the new style's own id, so lookups still find it.
                             if( !"id".equals(entry.getKey().toString())) { 
                                 mStyling.setAttribute(entry.getKey().toString(), entry.getValue().toString());
                             }
                        }                        
                    }
                }
                continue;
            } else if( mStyling != null && !"style".equals(name)) {
                mStyling.setAttribute(name, attr);
            }
        }
    }

    // this function parses the general information in the xml file (cellResolution)
    
    private void parse_document_start_block (XmlPullParser xpp) {
        // Only the tt tag is read here. Other start tags met in this state, such as head or
        // layout, are ignored.
        if( "tt".equals(xpp.getName())) {
            for( int i = 0; i < xpp.getAttributeCount(); i++ ) {                
                String name = xpp.getAttributeName(i);
                String attr = xpp.getAttributeValue(i);
                // The namespace-aware parser returns local names, so a prefixed ttp:cellResolution
                // also matches.
                if( "cellResolution".equals(name) ) {
                    cellResolution = attr;
                }
            }
        }
    }

    // this function extract the style attributes from the style tag and set it in the caption data object
    
    private void extract_styling_attributes (XmlPullParser xpp) {
        // Copies the non-id attributes of the style named by a style attribute. A span sends them
        // into the current text block, and a p sends them into the cue's region attributes. Blocks
        // made before this call keep the attributes they copied when they were built, so a p's
        // style reaches only blocks created after it.
        if( "p".equals(xpp.getName()) || "span".equals(xpp.getName())) {
            for( int i = 0; i < xpp.getAttributeCount(); i++ ) {                
                String name = xpp.getAttributeName(i);
                String attr = xpp.getAttributeValue(i);
                if( "style".equals(name)) {
                    for( StylingDefinition sd : mStylingDefinitionList ) {
                        if( attr.equals(sd.getAttribute("id") ) ) {
                            for( Map.Entry<String, String> entry : sd.getAttributeList().entrySet()) {
                                 if( !"id".equals(entry.getKey().toString())) {
                                     if( mSMPTETextBlock != null && "span".equals(xpp.getName()) ) {
                                         mSMPTETextBlock.setAttribute(entry.getKey().toString(), entry.getValue().toString() );
                                     } else if( mCueData != null ) {
                                         mCueData.setRegionAttribute(entry.getKey().toString(), entry.getValue().toString() );
                                     }  
                                 }
                            }
                        }
                    }
                }
            }
        }
    }

    // this function sets some parameter in the caption data (begin time, duration and color)
    
    private void parse_inline_attributes_text (XmlPullParser xpp) {

        // ############################################
        // ###               Line break             ###
        // ############################################

        if( "br".equals(xpp.getName()) ) {
            // Line breaks are stored as a literal "<br>" marker in the text, the same marker used
            // between paragraphs.
            mSMPTETextBlock.appendText("<br>");
        }
        
        // ############################################
        // ###           Inline attributes          ###
        // ############################################
        
        if( "set".equals(xpp.getName())) {

            // A first pass decides whether this set element is a flash at all (it has begin or
            // dur). This lets color attributes count no matter where they appear among the
            // attributes.
            boolean validFlash = false;
            
            for( int i = 0; i < xpp.getAttributeCount(); i++ ) {
                String name = xpp.getAttributeName(i);
                if( "begin".equals(name) || "dur".equals(name) ) {
                    validFlash = true;
                }
            }
            
            for( int i = 0; i < xpp.getAttributeCount(); i++ ) {
                String name = xpp.getAttributeName(i);
                String attr = xpp.getAttributeValue(i);
                if( validFlash == true ) {
                    // Flash timing is stored on the cue and only while the cue's value is still
                    // empty, so the first set element's timing wins. Flash colors go on the
                    // current block instead.
                    if( "begin".equals(name) && mCueData.getRegionAttribute("smpteFlashRegionBegin").length() == 0 ) {
                        mCueData.setRegionAttribute("smpteFlashRegionBegin", attr);
                    }
                    if( "dur".equals(name) && mCueData.getRegionAttribute("smpteFlashRegionDuration").length() == 0 ) {
                        mCueData.setRegionAttribute("smpteFlashRegionDuration", attr);
                    }
                    if( "color".equals(name) ) {
                        mSMPTETextBlock.setAttribute("smpteFlashTextColor", attr);
                    }
                    if( "backgroundColor".equals(name) ) {
                        mSMPTETextBlock.setAttribute("smpteFlashTextBackgroundColor", attr);
                    }
                }
            }            
        }

        // ############################################
        // ###              Style support           ###
        // ############################################

        if( "p".equals(xpp.getName()) || "span".equals(xpp.getName())) {
            // The referenced style is applied first, so inline attributes on the same element
            // override its values on the block.
            extract_styling_attributes(xpp);
            for( int i = 0; i < xpp.getAttributeCount(); i++ ) {
                String name = xpp.getAttributeName(i);
                String attr = xpp.getAttributeValue(i);
                
                // Only attribute names the cue accepts are copied onto the block.
                if( true == mCueData.isAttributeValid(name)) {
                    mSMPTETextBlock.setAttribute(name, attr);
                }
                
                // Matches xml:space by its local name. retain or preserve keeps white space, and
                // any other value returns to collapsing.
                if( "space".equalsIgnoreCase(name)) {
                    if( "retain".equalsIgnoreCase(attr) || "preserve".equalsIgnoreCase(attr)) {
                    	whiteSpaceMode = WhiteSpaceEnum.PRESERVE;
                    } else {
                    	whiteSpaceMode = WhiteSpaceEnum.DEFAULT;
                    }
                }
            }
        }        
    }    


    // this function sets some parameter in the caption data (image type and encoding)
    
    private void parse_inline_attributes_image(XmlPullParser xpp) {
        
        // Once set, text events go to the cue's image attribute instead of a text block.
        subtitleType = SubtitleTypeEnum.IMAGE;

        // ############################################
        // ###           Inline attributes          ###
        // ############################################
        
        for( int i = 0; i < xpp.getAttributeCount(); i++ ) {
            String name = xpp.getAttributeName(i);
            String attr = xpp.getAttributeValue(i);
            // Names match without case, and each value is stored under the name exactly as
            // written.
            if( "imagetype".equalsIgnoreCase(name)) {
                mCueData.setRegionAttribute(name, attr);
            }
            if( "encoding".equalsIgnoreCase(name)) {
                mCueData.setRegionAttribute(name, attr);
            }
        }        
    }    
    
    // this function parses the body information
    
    private void parse_body_start_tag (XmlPullParser xpp) {

        // ############################################
        // ###             Region tag                ###
        // ############################################
        
        if( "body".equals(xpp.getName()) || "div".equals(xpp.getName()) || "p".equals(xpp.getName()) || "span".equals(xpp.getName()) ) {
            // A body, div, p or span whose region attribute names a known region starts a new cue.
            // The element name is recorded so its matching end tag can hand over the text blocks.
            // An unknown region id creates nothing and leaves the current cue in place.
            for( int i = 0; i < xpp.getAttributeCount(); i++ ) {
                String name = xpp.getAttributeName(i);
                String attr = xpp.getAttributeValue(i);
                if( "region".equals(name)) {
                    for( RegionDefinition rd : mRegionDefinitionList ) {
                        if( attr.equals(rd.getAttribute("id") ) ) {                            
                            mCueData = new SMPTECueData(mTextType);
                            mCueData.setCueDataCreatedBy(xpp.getName());
                            // The cue starts with the region's attributes, including its id and
                            // the inherited cellResolution.
                            mCueData.setRegionAttributes(rd.getAttributeList());
                            mCueDataList.add(mCueData);
                            break;
                        }
                    }
                }
            }
        }
        
        // ############################################
        // ###             Text block                ###
        // ############################################
        
        if( ("p".equals(xpp.getName()) || "span".equals(xpp.getName()) ) && mCueData != null ) {

            // new p tag
            if( "p".equals(xpp.getName())) {
                spanCount = 0;
            }

            // new span tag
            if( "span".equals(xpp.getName())) {
                spanCount++;
            }

            // protection in case there is no separator between inline text

            if( "p".equals(xpp.getName()) && mSMPTETextBlockList.size() >= 1 ) {
                // Pending blocks mean an earlier paragraph in this cue. The marker is added to the
                // end of the last block so paragraphs show on separate lines, e.g. "Hello" becomes
                // "Hello<br>" before the second p's block starts.
                mSMPTETextBlock.appendText("<br>");
            }
            
            // new style tag found
            if( "p".equals(xpp.getName()) || ( "span".equals(xpp.getName()) && spanCount > 1 )) {
                // Each new block starts from a copy of the cue's region attributes. Example: in
                // <p>A<span>B</span><span>C</span></p>, B has spanCount 1 and continues A's block,
                // while C has spanCount 2 and gets a new block.
                mSMPTETextBlock = new SMPTETextBlock(mCueData.getRegionAttributes());
                mSMPTETextBlockList.add(mSMPTETextBlock);                                
            }            
        }

        // In case of image

        if( mCueData != null ) {
            // Every other tag goes to the text handler, which acts only on br, set, p and span.
            if( "image".equals(xpp.getName()) ) {
                parse_inline_attributes_image(xpp);
            } else {
                parse_inline_attributes_text(xpp);
            }
        }        
    }
    
    // this function parses the body information
    
    private void parse_body_end_tag(XmlPullParser xpp) {
        // Without both a cue and a current block, end tags change nothing.
        if( mCueData != null && mSMPTETextBlock != null ) {

            // line feed: a blank space in default mode, a newline otherwise
        	if( "LF".equalsIgnoreCase(xpp.getName()) ) {
        		// LF and TAB elements, matched without case, become a single space in collapsing
        		// mode. With white space kept, they become a newline or eight spaces.
        		if( whiteSpaceMode == WhiteSpaceEnum.DEFAULT ) {
    		        mSMPTETextBlock.appendText(" ");	
        		} else {
        			mSMPTETextBlock.appendText("\n");
        		}
        	}

        	// tab: a blank space in default mode, eight spaces otherwise
        	if( "TAB".equalsIgnoreCase(xpp.getName()) ) {
        		if( whiteSpaceMode == WhiteSpaceEnum.DEFAULT ) {
    		        mSMPTETextBlock.appendText(" ");
        		} else {
        			mSMPTETextBlock.appendText("        ");
        		}
        	}
        	
        	// default mode: collapse all white space runs into a single blank space
        	if( ("p".equalsIgnoreCase(xpp.getName())||"span".equalsIgnoreCase(xpp.getName())) && whiteSpaceMode == WhiteSpaceEnum.DEFAULT ) {
        		// Closing a p or span in collapsing mode squeezes every white-space run in the
        		// block, including newlines from LF, to one space. For example, "Hello \n  world"
        		// becomes "Hello world". The text is not trimmed, and "<br>" markers stay.
        		String s = mSMPTETextBlock.getText().replaceAll("\\s+"," ");
        		mSMPTETextBlock.setText(s);
            } 

            // end body/div/p/span tag
            
            if( ("body".equals(xpp.getName()) || "div".equals(xpp.getName()) || "p".equals(xpp.getName()) || "span".equals(xpp.getName())) && mCueData.getCueDataCreatedBy().equals(xpp.getName()) && mSMPTETextBlockList.size() > 0 ) {
                // The element name must match the one that created the cue. It is compared by name
                // only, so an inner element with the same name closing first also triggers the
                // hand-over. The list is then cleared for the next cue, and the null block means
                // text arriving before another p or span is dropped.
                mCueData.addTextBlocks(mSMPTETextBlockList);
                mSMPTETextBlockList.clear();
                mSMPTETextBlock = null;
                spanCount = 0;
            }
        }       
    }
    
    // this function parses the text content of the body tag
    
    private void parse_body_text_tag(XmlPullParser xpp) {
        if( mCueData != null ) {
            // Text is appended raw, and white space is collapsed when the element closes. In image
            // mode, each text event overwrites the cue's image attribute with the latest text.
            if( subtitleType == SubtitleTypeEnum.TEXT && mSMPTETextBlock != null ) {
                mSMPTETextBlock.appendText(xpp.getText());
            } else if( subtitleType == SubtitleTypeEnum.IMAGE ) {
                mCueData.setRegionAttribute("image", xpp.getText());
            }
        }        
    }
    
    // this function extract information from the xml body and sort them into the right structure

    private void update_parsing_data (XmlPullParser xpp, int eventType) {

        // ############################################
        // ###         State machine parsing        ###
        // ############################################
        
        switch( parsingState ) {
            // Outside the body, only start tags matter, and their attributes carry all the region,
            // style and document data.
            case PARSE_DOCUMENT_START_BLOCK:
                if( eventType == XmlPullParser.START_TAG ) {
                    parse_document_start_block(xpp);
                }
                break;
            case PARSE_REGION_BLOCK:
                if( eventType == XmlPullParser.START_TAG ) {
                    parse_region_block(xpp);
                }
                break;
            case PARSE_STYLING_BLOCK:
                if( eventType == XmlPullParser.START_TAG ) {
                    parse_styling_block(xpp);
                }
                break;
            case PARSE_BODY:
                if( eventType == XmlPullParser.START_TAG ) {
                    parse_body_start_tag(xpp);
                } else if( eventType == XmlPullParser.END_TAG ) {
                    parse_body_end_tag(xpp);
                } else if( eventType == XmlPullParser.TEXT ) {
                    parse_body_text_tag(xpp);
                }
                break;
        }
    }
    
    // this function set the parsing state
    
    private void update_parsing_state (XmlPullParser xpp, int eventType) {        
        // This runs before update_parsing_data, so an opening tt, region, styling or body tag is
        // parsed under its new state. Because the state also drops to IDLE before the data step,
        // the closing body tag never reaches parse_body_end_tag.
        if( eventType == XmlPullParser.START_TAG ) {
            // document start block
            if( "tt".equals(xpp.getName())) {
                parsingState = ParsingStateEnum.PARSE_DOCUMENT_START_BLOCK;
            }
            // region block
            if( "region".equals(xpp.getName())) {
                parsingState = ParsingStateEnum.PARSE_REGION_BLOCK;
            }
            // style block
            if( "styling".equals(xpp.getName())) {
                // Clears any style left over so the styling tag itself adds nothing.
                mStyling = null;                
                parsingState = ParsingStateEnum.PARSE_STYLING_BLOCK;
            }
            // layout block and body
            if( "body".equals(xpp.getName())) {
                parsingState = ParsingStateEnum.PARSE_BODY;
            }
        } else if( eventType == XmlPullParser.END_TAG ) {
            // End tags match without case, but start tags need an exact match. Closing a region
            // returns to IDLE, so other layout children are ignored until the next region.
            if( "tt".equalsIgnoreCase(xpp.getName()) || "region".equalsIgnoreCase(xpp.getName()) || 
                "styling".equalsIgnoreCase(xpp.getName()) || "body".equalsIgnoreCase(xpp.getName())) {
                parsingState = ParsingStateEnum.IDLE;                
            }
        }
    }

    // this function parses one region, one styling and one body block

    private void parseXML() {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // Namespace awareness makes getName and getAttributeName return local names, so
            // prefixed tags like tt:p and attributes like xml:space match the plain names compared
            // in this class.
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader(mXML));
            int eventType = xpp.getEventType();

            // Image mode from earlier content must not carry into this document.
            subtitleType = SubtitleTypeEnum.TEXT;
            
            // interpret the XML data        
            while( eventType != XmlPullParser.END_DOCUMENT ) {
                if( eventType == XmlPullParser.START_TAG || eventType == XmlPullParser.END_TAG ) {
                    update_parsing_state(xpp, eventType);                
                    update_parsing_data(xpp, eventType);
                } else if( eventType == XmlPullParser.TEXT ) {
                    update_parsing_data(xpp, eventType);
                }
                // Only start tags, end tags and text are acted on. Comments and processing
                // instructions pass through unhandled.
                eventType = xpp.next();
            }            
        } catch (IOException e) {
            // A failure stops parsing but keeps the cues already added to mCueDataList.
            NMPLog.e(TAG,"Error parsing XML: " + e);
        } catch (XmlPullParserException e) {
        	NMPLog.e(TAG, e.getMessage());
        }
        // The source string is dropped after parsing, whether it succeeded or not.
        mXML = null;
    }
    
    // class of the stylings

    private class StylingDefinition {        
        /**
         * Attribute map for one style, keyed by local attribute name.
         */
        private HashMap <String, String> stylingAttributes = new HashMap <String, String>();        
        public StylingDefinition() {
        }
        public void setAttribute( String key, String value ) {
            stylingAttributes.put(key, value);
        }
        public HashMap <String, String> getAttributeList() {
            return stylingAttributes;
        }
        /**
         * Returns null when the key is absent, so callers compare with attr.equals(...) and an
         * undefined id simply does not match.
         */
        public String getAttribute( String key ) {
            if( stylingAttributes.containsKey(key)) {
                return stylingAttributes.get(key);
            }
            return null;
        }
    }

    // class of the regions

    private class RegionDefinition {        
        /**
         * Attribute map for one region. The live map is handed to
         * SMPTECueData.setRegionAttributes.
         */
        private HashMap <String, String> regionAttributes = new HashMap <String, String>();        
        public RegionDefinition() {
        }
        public void setAttribute( String key, String value ) {
            regionAttributes.put(key, value);
        }
        public HashMap <String, String> getAttributeList() {
            return regionAttributes;
        }        
        /**
         * Returns null when the key is absent, which makes a region without an id impossible to
         * select.
         */
        public String getAttribute( String key ) {
            if( regionAttributes.containsKey(key)) {
                return regionAttributes.get(key);
            }
            return null;
        }
    }
}
