/*
 * Holds a server reply that describes one platform and its universes. The reply has an error text,
 * a status code, a message and a Data payload; Data links a PlatformId to a list of Universe
 * objects, each Universe holds ScreenType entries, and each ScreenType holds Metadata entries.
 * Universe and Metadata write themselves to a JSONObject and read themselves back from a JSON
 * string, so they can be stored and restored. Metadata also turns its stored request body template
 * into a ready request body. It does this by stripping whitespace and backslashes, then replacing
 * placeholder tokens, read from the GdParameters of the shared GeneralDeclaration instance, with
 * node ids, channel paths and times. PlatformId, Data and ScreenType are inner classes, so
 * creating one needs an enclosing UniverseData instance, while Universe and Metadata are static
 * and can be built on their own.
 */
package il.velriza.tricom.networking.Pojo;

import il.net.beldelix.GeneralDeclaration;
import il.net.beldelix.GeneralUtils;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UniverseData {

    private String err;
    /**
     * Only the value 1 counts as success in isSuccess; the int default of 0 applies when the
     * status is never set.
     */
    private int status;
    private String message;
    private UniverseData.Data data;

    public String getErr() {
        return err;
    }

    public void setErr(String err) {
        this.err = err;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Returns true only for a status of exactly 1, so 0 (including an unset status), negative
     * values and any other code all count as failure.
     */
    public boolean isSuccess(){
        if(status==1)
            return true;
        else return false;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public UniverseData.Data getData() {
        return data;
    }

    public void setData(UniverseData.Data data) {
        this.data = data;
    }

    /**
     * Because this is an inner class, outside code creates it with outer.new PlatformId(); every
     * field is a String and is null until set.
     */
    public class PlatformId{

        private String id;
        private String editor_note;
        private String platformID;
        private String platform_name;
        private String primary_universe;
        /**
         * The timer is kept as text, so a caller that needs a number must parse it and handle a
         * null or non-numeric value.
         */
        private String OpenSessionSilentLoginTimer;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getEditorNote() {
            return editor_note;
        }

        public void setEditorNote(String editor_note) {
            this.editor_note = editor_note;
        }

        public String getPlatformID() {
            return platformID;
        }

        public void setPlatformID(String platformID) {
            this.platformID = platformID;
        }

        public String getPlatformName() {
            return platform_name;
        }

        public void setPlatformName(String platform_name) {
            this.platform_name = platform_name;
        }

        public String getPrimaryUniverse() {
            return primary_universe;
        }

        public void setPrimaryUniverse(String primary_universe) {
            this.primary_universe = primary_universe;
        }

        public String getOpenSessionSilentLoginTimer() {
            return OpenSessionSilentLoginTimer;
        }

        public void setOpenSessionSilentLoginTimer(String openSessionSilentLoginTimer) {
            OpenSessionSilentLoginTimer = openSessionSilentLoginTimer;
        }
    }

    /**
     * Also an inner class; both fields stay null until their setters run, so callers must check
     * for null before using them.
     */
    public class Data{
        private UniverseData.PlatformId platform_id;

        /**
         * The getter hands out this same list reference, so adding to or removing from the
         * returned list changes this Data.
         */
        private ArrayList<UniverseData.Universe> universeArr;

        public UniverseData.PlatformId getPlatformId() {
            return platform_id;
        }

        public void setPlatformId(UniverseData.PlatformId platform_id) {
            this.platform_id = platform_id;
        }

        public ArrayList<UniverseData.Universe> getUniverseArr() {
            return universeArr;
        }

        public void setUniverseArr(ArrayList<UniverseData.Universe> universeArr) {
            this.universeArr = universeArr;
        }

    }

    /**
     * Static nested class, so it can be created without an UniverseData instance; this is how the
     * copy constructor and JSON restore build it.
     */
    public static class Universe {
        private String id;
        private String EditorNote;
        private String universeID;
        private String UniverseMarketingname;
        private String image_off;
        private String image_on;
        private String display_order;
        private String deeplink;
        private String rootID;
        private String platform_id;
        private String IsSideMenu;
        /**
         * Held by reference; it is not written by createJsonObject or read by parseJsonObject, so
         * it survives only on live objects.
         */
        private ArrayList<UniverseData.ScreenType> ScreenTypes;
        private String startColor;
        private String endColor;

        /**
         * Copies each field one by one. The ScreenTypes list is shared, not duplicated, so adding
         * a screen type through one copy shows up in the other.
         */
        public Universe(UniverseData.Universe other) {
            super();
            id = other.id;
            EditorNote = other.EditorNote;
            universeID = other.universeID;
            UniverseMarketingname = other.UniverseMarketingname;
            image_off = other.image_off;
            image_on = other.image_on;
            display_order = other.display_order;
            deeplink = other.deeplink;
            rootID = other.rootID;
            platform_id = other.platform_id;
            IsSideMenu = other.IsSideMenu;
            ScreenTypes = other.ScreenTypes;
            setStartColor(other.startColor);
            setEndColor(other.endColor);
        }

        public Universe() {
        }

        /**
         * Checks the lower-cased editor note for "series", then "movie", then "young", and the
         * first match wins; a note of "Young Series" gets the series colors. Any other note gets
         * the same red for both start and end. EditorNote must be set first, since toLowerCase is
         * called on it.
         */
        public void setColorsByEditorNote() {
            if (EditorNote.toLowerCase().contains("series")) {

                setStartColor("#FF4AD4");
                setEndColor("#FF0000");
            } else if (EditorNote.toLowerCase().contains("movie")) {

                setStartColor("#78C0FE");
                setEndColor("#8368F3");
            } else if (EditorNote.toLowerCase().contains("young")) {


                setStartColor("#41C39D");
                setEndColor("#2EB265");
            } else {
                setStartColor("#e90000");
                setEndColor("#e90000");
            }
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getEditorNote() {
            return EditorNote;
        }

        public void setEditorNote(String editor_note) {
            this.EditorNote = editor_note;
        }

        public String getUniverseID() {
            return universeID;
        }

        public void setUniverseID(String universeID) {
            this.universeID = universeID;
        }

        public String getUniverseMarketingname() {
            return UniverseMarketingname;
        }

        public void setUniverseMarketingname(String universeMarketingname) {
            UniverseMarketingname = universeMarketingname;
        }

        public String getImageOff() {
            return image_off;
        }

        public void setImageOff(String image_off) {
            this.image_off = image_off;
        }

        public String getImageOn() {
            return image_on;
        }

        public void setImageOn(String image_on) {
            this.image_on = image_on;
        }

        public String getDisplayOrder() {
            return display_order;
        }

        public void setDisplayOrder(String display_order) {
            this.display_order = display_order;
        }

        public String getDeeplink() {
            return deeplink;
        }

        public void setDeeplink(String deeplink) {
            this.deeplink = deeplink;
        }

        public String getRootID() {
            return rootID;
        }

        public void setRootID(String rootID) {
            this.rootID = rootID;
        }

        public String getPlatformId() {
            return platform_id;
        }

        public void setPlatformId(String platform_id) {
            this.platform_id = platform_id;
        }

        public String getIsSideMenu() {
            return IsSideMenu;
        }

        public void setIsSideMenu(String isSideMenu) {
            IsSideMenu = isSideMenu;
        }

        public ArrayList<UniverseData.ScreenType> getScreenTypes() {
            return ScreenTypes;
        }

        public void setScreenTypes(ArrayList<UniverseData.ScreenType> screenTypes) {
            ScreenTypes = screenTypes;
        }

        /**
         * Writes thirteen keys: each field except ScreenTypes. With org.json, putting a null value
         * drops the key, so unset fields are left out; parseJsonObject's has() checks then leave
         * those fields untouched. On a JSONException, the stack trace is printed and the object
         * built so far is returned.
         */
        public JSONObject createJsonObject() {
            JSONObject json = new JSONObject();
            try {
                json.put("id", id);
                json.put("EditorNote",EditorNote);
                json.put("universeID",universeID);
                json.put("UniverseMarketingname",UniverseMarketingname);
                json.put("image_off",image_off);
                json.put("image_on",image_on);
                json.put("display_order",display_order);
                json.put("deeplink",deeplink);
                json.put("rootID",rootID);
                json.put("platform_id",platform_id);
                json.put("IsSideMenu",IsSideMenu);
                json.put("startColor",startColor);
                json.put("endColor",endColor);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }

        /**
         * Each key is optional: a missing key leaves the current field value as it is, so parsing
         * into an already-filled Universe merges the two. The method returns false only when a
         * JSONException is thrown; any fields assigned before that point keep their new values.
         */
        public boolean parseJsonObject(String jsonString) {
            try {
                JSONObject json = new JSONObject(jsonString);
                if (json.has("id")) {
                    id = json.getString("id");
                }
                if (json.has("EditorNote")) {
                    EditorNote = json.getString("EditorNote");
                }
                if (json.has("universeID")) {
                    universeID = json.getString("universeID");
                }
                if (json.has("UniverseMarketingname")) {
                    UniverseMarketingname = json.getString("UniverseMarketingname");
                }
                if (json.has("image_off")) {
                    image_off = json.getString("image_off");
                }
                if (json.has("image_on")) {
                    image_on = json.getString("image_on");
                }
                if (json.has("display_order")) {
                    display_order = json.getString("display_order");
                }
                if (json.has("deeplink")) {
                    deeplink = json.getString("deeplink");
                }
                if (json.has("rootID")) {
                    rootID = json.getString("rootID");
                }
                if (json.has("platform_id")) {
                    platform_id = json.getString("platform_id");
                }
                if (json.has("IsSideMenu")) {
                    IsSideMenu = json.getString("IsSideMenu");
                }
                if (json.has("startColor")) {
                    startColor = json.getString("startColor");
                }
                if (json.has("endColor")) {
                    endColor = json.getString("endColor");
                }
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }

        public void setStartColor(String startColor) {
            this.startColor = startColor;
        }

        public void setEndColor(String endColor) {
            this.endColor = endColor;
        }
        public String getStartColor() {
            return startColor;
        }

        public String getEndColor() {
            return endColor;
        }
    }

    /**
     * Inner class; its lists and strings stay null until set, and the metadata list is reachable
     * both through the public field and through the getter.
     */
    public class ScreenType {
        private String id;
        private String editor_note;
        private String ScreenTypeID;
        private String ScreenTypeMarketingname;
        private String contextID;
        private String Universename;
        private String ScreenTypeCategory;
        public ArrayList<UniverseData.Metadata> metadata;
        /**
         * Package-visible and starts false; no method in this class reads or writes it, so code in
         * the same package sets it directly.
         */
        boolean isVirtualLinkedRemoved = false;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getEditorNote() {
            return editor_note;
        }

        public void setEditorNote(String editor_note) {
            this.editor_note = editor_note;
        }

        public String getScreenTypeID() {
            return ScreenTypeID;
        }

        public void setScreenTypeID(String screenTypeID) {
            ScreenTypeID = screenTypeID;
        }

        public String getScreenTypeMarketingname() {
            return ScreenTypeMarketingname;
        }

        public void setScreenTypeMarketingname(String screenTypeMarketingname) {
            ScreenTypeMarketingname = screenTypeMarketingname;
        }

        public String getContextID() {
            return contextID;
        }

        public void setContextID(String contextID) {
            this.contextID = contextID;
        }

        public String getUniversename() {
            return Universename;
        }

        public void setUniversename(String universename) {
            Universename = universename;
        }

        public String getScreenTypeCategory() {
            return ScreenTypeCategory;
        }

        public void setScreenTypeCategory(String screenTypeCategory) {
            ScreenTypeCategory = screenTypeCategory;
        }

        public ArrayList<UniverseData.Metadata> getMetadata() {
            return metadata;
        }

        public void setMetadata(ArrayList<UniverseData.Metadata> metadata) {
            this.metadata = metadata;
        }
    }

    /**
     * Static nested class, so parcleJsonObject and outside code can create it directly; nodes and
     * editorials are package-visible and may be null until set or added to.
     */
    public static class Metadata {
        private String id;
        private String editor_note;
        private String universId;
        private String metadataID;
        private String metadataMarketingname;
        private String MetaDataRequestHead;
        private String MetaDataRequestBody;
        private String metadatarequesscreenType;
        ArrayList<Node> nodes;
        ArrayList<Editorial> editorials;

        public String getUniversId() {
            return universId;
        }

        public void setUniversId(String universId) {
            this.universId = universId;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getEditorNote() {
            return editor_note;
        }

        public void setEditorNote(String editor_note) {
            this.editor_note = editor_note;
        }

        public String getMetadataID() {
            return metadataID;
        }

        // Stores the id without backslashes and quotes
        public void setMetadataID(String metadataID) {
            // The value passed in must not be null, since replace is called on it. For example,
            // the input \"42\" (with a backslash and quote on each side) is stored as 42.
            // parcleJsonObject assigns metadataID directly, so ids restored from JSON skip this
            // cleanup.
            this.metadataID = metadataID;
            this.metadataID = this.metadataID.replace("\\", "");
            this.metadataID = this.metadataID.replace("\"", "");
        }

        public String getMetadataMarketingname() {
            return metadataMarketingname;
        }

        public void setMetadataMarketingname(String metadataMarketingname) {
            this.metadataMarketingname = metadataMarketingname;
        }

        public String getMetaDataRequestHead() {
            return MetaDataRequestHead;
        }

        public void setMetaDataRequestHead(String metaDataRequestHead) {
            MetaDataRequestHead = metaDataRequestHead;
        }

        public String getMetaDataRequestBody() {
            return MetaDataRequestBody;
        }

        public void setMetaDataRequestBody(String metaDataRequestBody) {
            MetaDataRequestBody = metaDataRequestBody;
        }

        public String getMetadatarequesscreenType() {
            return metadatarequesscreenType;
        }

        public void setMetadatarequesscreenType(String metadatarequesscreenType) {
            this.metadatarequesscreenType = metadatarequesscreenType;
        }

        public ArrayList<Node> getNodes() {
            return nodes;
        }

        public void setNodes(ArrayList<Node> nodes) {
            this.nodes = nodes;
        }

        public ArrayList<Editorial> getEditorials() {
            return editorials;
        }

        public void setEditorials(ArrayList<Editorial> editorials) {
            this.editorials = editorials;
        }

        /**
         * Creates the list on first use, so a Metadata whose nodes were never set can still
         * collect nodes one at a time.
         */
        public void addNode(Node node) {
            if (this.nodes == null)
                this.nodes = new ArrayList<Node>();
            this.nodes.add(node);
        }

        /**
         * A null head becomes an empty string. Spaces and tabs are removed but backslashes are
         * kept, unlike the body; for example, "a : b" becomes "a:b".
         */
        public String getfixedMetadataHead() {
            String head = MetaDataRequestHead == null ? "" : MetaDataRequestHead;
            return head.replace(" ", "").replace("\t", "");
        }

        /**
         * Starts from the cleaned body, so each placeholder token in GdParameters must match the
         * body after spaces, tabs and backslashes are stripped, or it is never found. rootGist
         * must not be null. It is wrapped in quotes, while the group name is inserted as bare
         * text.
         */
        public String getfixedMetadataBodyForRootId(String rootGist, String gistGroupName) {
            GeneralDeclaration.GdParameters gdParameters = GeneralDeclaration.getInstance().getData().getGdParameters();

            String body = getfixedMetadataBody();

            // Fills in the node id and the current unix time, and the group name for the sort key when one is given
            rootGist = rootGist.replace("\\", "");
            // The node id is quoted here because the body template carries the placeholder
            // unquoted; a root of ab (after backslash removal) becomes "ab".
            body = body.replace(gdParameters.getNodeId(), "\"" + rootGist + "\"");
            // Dividing milliseconds by 1000 gives whole seconds: 5,000 ms becomes "5", and 5,999
            // ms also becomes "5".
            body = body.replace(gdParameters.getUnixTime(), String.valueOf(System.currentTimeMillis() / 1000));
            if(gistGroupName!=null)
                gistGroupName = gistGroupName.replace("\\", "");
            // The sort key is replaced only when a group name is given and GdParameters has a sort
            // key; otherwise the sort placeholder stays in the body as it is.
            if (gistGroupName != null && gdParameters.getSortKey() != null)
                body = body.replace(gdParameters.getSortKey(), gistGroupName);

            return body;
        }

        /**
         * The base cleanup used by every body builder except the channels one. A null body becomes
         * an empty string. Spaces are removed even inside JSON string values, so {"q": "a b"}
         * becomes {"q":"ab"}.
         */
        public String getfixedMetadataBody() {
            String body = MetaDataRequestBody == null ? "" : MetaDataRequestBody;
            return body.replace(" ", "").replace("\t", "").replace("\\", "");
        }

        /**
         * Reads MetaDataRequestBody directly rather than through getfixedMetadataBody, so the body
         * must be set. The group id replaces the client id token as bare text, without the quotes
         * the other builders add around a channel path.
         */
        public String getfixedMetadataBodyForChannels(String channelGroupID) {
            String body = MetaDataRequestBody.replace(" ", "").replace("\t", "").replace("\\", "");
            return body.replace(GeneralDeclaration.getInstance().getData().getGdParameters().getClientID(), channelGroupID);
        }

        /**
         * The channel path is wrapped in quotes before it replaces the zap number token. The time
         * token gets whatever GeneralUtils.addHoursToUnixTime returns for the current milliseconds
         * and zero hours, not the seconds value that the root id builder computes itself.
         */
        public String getfixedMetadataBodyForChannelPrograms(String channelPath) {
            String body = getfixedMetadataBody();
            String zapNumber = "\"" + channelPath + "\"";
            body = body.replace(GeneralDeclaration.getInstance().getData().getGdParameters().getZapNumber(), zapNumber);
            body = body.replace(GeneralDeclaration.getInstance().getData().getGdParameters().getUnixTime(), GeneralUtils.addHoursToUnixTime(System.currentTimeMillis(), 0));
            return body;
        }

        /**
         * The unix time token gets the current time in seconds. The start event token gets the
         * given value, or, when that value is 0, the addHoursToUnixTime string for now; a value of
         * 1234 becomes "1234", and 0 becomes the current-time string.
         */
        public String getfixedMetadataBodyForChannelProgramsGrid(String channelPath, long bts_cur_start_event) {
            String body = getfixedMetadataBody();
            String zapNumber = "\"" + channelPath + "\"";
            body = body.replace(GeneralDeclaration.getInstance().getData().getGdParameters().getZapNumber(), zapNumber);
            body = body.replace(GeneralDeclaration.getInstance().getData().getGdParameters().getUnixTime(), String.valueOf(System.currentTimeMillis() / 1000));

            String btv_cur_start_event = bts_cur_start_event == 0 ?
                    GeneralUtils.addHoursToUnixTime(System.currentTimeMillis(), 0) :
                    String.valueOf(bts_cur_start_event);

            body = body.replace(GeneralDeclaration.getInstance().getData().getGdParameters().getBtv_cur_start_event(), btv_cur_start_event);
            return body;
        }

        /**
         * All four values are inserted as given, with no fallback for zero. The replacements run
         * in order (zap number, unix time, start event, hours channel), so a token that contains
         * an earlier token as a substring would be altered before its own turn.
         */
        public String getfixedMetadataBodyForChannelProgramsEPG(String channelPath, long btv_cur_start_event, long unixTimeHoursChannel) {
            String body = getfixedMetadataBody();
            String zapNumber = "\"" + channelPath + "\"";
            body = body.replace(GeneralDeclaration.getInstance().getData().getGdParameters().getZapNumber(), zapNumber);
            body = body.replace(GeneralDeclaration.getInstance().getData().getGdParameters().getUnixTime(), String.valueOf(System.currentTimeMillis() / 1000));
            body = body.replace(GeneralDeclaration.getInstance().getData().getGdParameters().getBtv_cur_start_event(), String.valueOf(btv_cur_start_event));
            body = body.replace(GeneralDeclaration.getInstance().getData().getGdParameters().getUnixTimeHoursChannel(), String.valueOf(unixTimeHoursChannel));
            return body;
        }

        /**
         * Arrays.toString gives "[10, 12]", and dropping the first and last characters leaves "10,
         * 12". The items are unquoted and joined by a comma and a space; that space stays because
         * the body was cleaned before this insert. An empty array gives "[]", which becomes an
         * empty string.
         */
        public String getfixedMetadataBodyForChannelCurrentProgram(String[] arrChannelsPath) {
            String body = getfixedMetadataBody();
            String zapNumber = Arrays.toString(arrChannelsPath);
            zapNumber = zapNumber.substring(1, zapNumber.length() - 1);
            body = body.replace(GeneralDeclaration.getInstance().getData().getGdParameters().getZapNumber(), zapNumber);
            body = body.replace(GeneralDeclaration.getInstance().getData().getGdParameters().getUnixTime(), GeneralUtils.addHoursToUnixTime(System.currentTimeMillis(), 0));
            return body;
        }

        /**
         * Writes the scalar fields, then the nodes and editorials as arrays built from each
         * element's own createJsonObject. A null list is written as an empty array, so a restore
         * gives back empty lists rather than null.
         */
        public JSONObject createJsonObject() {
            JSONObject json = new JSONObject();
            try {
                json.put("id", id);
                json.put("universId", universId);
                json.put("editor_note", editor_note);
                json.put("metadataID", metadataID);
                json.put("metadataMarketingname", metadataMarketingname);
                json.put("MetaDataRequestHead", MetaDataRequestHead);
                json.put("MetaDataRequestBody", MetaDataRequestBody);
                json.put("metadatarequesscreenType", metadatarequesscreenType);

                JSONArray jsonNodes = new JSONArray();
                if (nodes != null) {
                    for (Node node : nodes) {
                        jsonNodes.put(node.createJsonObject());
                    }
                }
                JSONArray jsonEditorials = new JSONArray();
                if (editorials != null) {
                    for (Editorial editorial : editorials) {
                        jsonEditorials.put(editorial.createJsonObject());
                    }
                }
                json.put("nodes", jsonNodes);
                json.put("editorials", jsonEditorials);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }

        /**
         * Unlike the Universe parser, only universId is optional here; every other key and both
         * arrays are required. getString and getJSONArray throw on a missing key, and that leads
         * to a return of false, with any fields assigned before the failure keeping their new
         * values.
         */
        public boolean parcleJsonObject(String jsonString) {
            try {
                JSONObject json = new JSONObject(jsonString);
                id = json.getString("id");

                if (json.has("universId")) {
                    universId = json.getString("universId");
                }

                editor_note = json.getString("editor_note");
                metadataID = json.getString("metadataID");
                metadataMarketingname = json.getString("metadataMarketingname");
                MetaDataRequestHead = json.getString("MetaDataRequestHead");
                MetaDataRequestBody = json.getString("MetaDataRequestBody");
                metadatarequesscreenType = json.getString("metadatarequesscreenType");

                JSONArray jsonNodes = json.getJSONArray("nodes");
                JSONArray jsonEditorials = json.getJSONArray("editorials");

                // Fresh lists replace any earlier ones only after both arrays were read, so a
                // missing array leaves the old nodes and editorials in place.
                nodes = new ArrayList<Node>();
                editorials = new ArrayList<Editorial>();
                for (int i = 0; i < jsonNodes.length(); i++) {
                    Node node = new Node();
                    // Each element is parsed from its own JSON text, and it is added to the list
                    // whatever its parse returns.
                    node.parcleJsonObject(jsonNodes.getJSONObject(i).toString());
                    nodes.add(node);
                }
                for (int i = 0; i < jsonEditorials.length(); i++) {
                    Editorial editorial = new Editorial();
                    editorial.parcleJsonObject(jsonEditorials.getJSONObject(i).toString());
                    editorials.add(editorial);
                }
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }

        }
    }
}
