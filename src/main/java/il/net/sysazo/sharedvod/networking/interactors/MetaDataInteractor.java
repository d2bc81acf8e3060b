/*
 * Loads the app's catalogue data and puts it into the shared ApplicationContent singleton. The
 * primary universe is fetched first by fetchPrimaryUniverseContent. The other universes and the
 * BTV channel list follow in continueFetchAppContentAfterPrimaryUniverseFetched. Each fetch goes
 * through MetaDataNetworkManager, and the result is stored on the UniverseContent entry whose root
 * id or universe id matches. Virtual links, in which a node only points at another node, are
 * resolved by fetching the target and copying it over the linking node through a JSON round-trip.
 * Search-style requests are built from per-user request templates, with their node-id and time
 * placeholders filled in at call time.
 */
package il.net.sysazo.sharedvod.networking.interactors;

import il.velriza.tricom.login.UserLoginData;
import il.velriza.tricom.networking.Pojo.BaseObject;
import il.velriza.tricom.networking.Pojo.Channel;
import il.velriza.tricom.networking.Pojo.Channels;
import il.velriza.tricom.networking.Pojo.Editorial;
import il.velriza.tricom.networking.Pojo.Editorials;
import il.velriza.tricom.networking.Pojo.Node;
import il.velriza.tricom.networking.Pojo.Nodes;
import il.velriza.tricom.networking.Pojo.Program;
import il.velriza.tricom.networking.Pojo.Programs;
import il.velriza.tricom.networking.Pojo.UniverseData;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ApplicationContent;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.networking.managers.MetaDataManager;
import il.net.sysazo.sharedvod.networking.models.UniverseContent;
import il.net.sysazo.sharedvod.networking.network_managers.MetaDataNetworkManager;
import il.net.beldelix.Constants;
import il.net.beldelix.GeneralDeclaration;

import java.io.IOException;
import java.util.ArrayList;

public class MetaDataInteractor {

    /**
     * Holds the manager passed to the constructor. The assignment only compiles because
     * MetaDataManager implements this listener interface. No method shown here calls through this
     * field.
     */
    public MetaDataInteractorListener callBack;

    /**
     * Calls MetaDataNetworkManager.init() before anything else, so each network call made by this
     * instance runs after that set-up.
     */
    public MetaDataInteractor(MetaDataManager callBack) {

        MetaDataNetworkManager.init();
        this.callBack = callBack;
    }

    /**
     * Declares no methods, so it acts only as a marker type for the callBack field.
     */
    public interface MetaDataInteractorListener {


    }

    /**
     * Returns false on any exception. Otherwise it returns whether the last non-promotion metadata
     * fetched came back with a node list. If the screen has no such metadata, success keeps its
     * initial false.
     */
    public boolean fetchPrimaryUniverseContent() {
        boolean success = false;

        UniverseData.ScreenType requestedScreen;

        try {

            // The main universe and its first-screen layout define which metadata entries are
            // fetched here. The layout id comes from the general declaration parameters and is
            // turned into a string for the lookup.
            UniverseData.Universe requestedUniverse = ContentHelperUtils.getRequestedUniverse(ContentHelperUtils.getMainUniverseId());

            requestedScreen = ContentHelperUtils.getRequestedScreenType(requestedUniverse,
                    String.valueOf(GeneralDeclaration.getInstance().getData().getGdParameters().getFirstScreenLayout()));


            // Promotions get their own pass, before any node fetch. That way each promotion entry
            // is stored on the universe content before the categories are.
            for (UniverseData.Metadata metadata : requestedScreen.getMetadata()) {

                if (ContentHelperUtils.isPromotionsMetadataId(metadata.getMetadataID())) {

                    // Virtual-link metadata ids are skipped in both passes, because they are not
                    // fetched as direct content.
                    if (!Utils.isVirtualLinkMetaDataId(metadata.getMetadataID())) {

                        getPromotionsForMetaDataAndParentNodeId(metadata, requestedUniverse.getRootID());

                    }
                }
            }

            for (UniverseData.Metadata metadata : requestedScreen.getMetadata()) {

                if (!ContentHelperUtils.isPromotionsMetadataId(metadata.getMetadataID())) {

                    if (!Utils.isVirtualLinkMetaDataId(metadata.getMetadataID())) {

                        // The screen's context id is passed on, so
                        // getNodesForMetaDataAndParentNodeId also loads sub-folders or editorials
                        // and stores the nodes on the universe whose root id matches.
                        Nodes nodes = getNodesForMetaDataAndParentNodeId(metadata, requestedUniverse.getRootID(), requestedScreen.getContextID());
                        // the result of the last fetched metadata decides success
                        success = nodes != null && nodes.getNodes() != null;
                    }
                }
            }

        } catch (Exception e) {

            // The trace is printed and the exception is not rethrown. Callers only see the false
            // result.
            e.printStackTrace();

            return false;
        }

        return success;
    }

    /**
     * Starts as true and turns false only if an exception escapes. A single failure stops all
     * later universes and the channel fetch, because the try block wraps both loops.
     */
    public boolean continueFetchAppContentAfterPrimaryUniverseFetched() {

        boolean success = true;

        UniverseData.ScreenType requestedScreen;

        try {

            for (UniverseData.Universe universe : ApplicationContent.getInstance().getUniversesArray()) {

                // The main universe was already handled by fetchPrimaryUniverseContent. The BTV
                // universe is handled separately below through its channel list.
                if (!universe.getUniverseID().equals(ContentHelperUtils.getMainUniverseId())
                        && !universe.getUniverseID().equals(ApplicationContent.getInstance().getGeneralDeclaration().getData().getGdParameters().getBtvUniverseId())) {

                    requestedScreen = ContentHelperUtils.getRequestedScreenType(universe, String.valueOf(GeneralDeclaration.getInstance().getData().getGdParameters().getFirstScreenLayout()));

                    for (UniverseData.Metadata metadata : requestedScreen.getMetadata()) {

                        if (ContentHelperUtils.isPromotionsMetadataId(metadata.getMetadataID())) {

                            if (!Utils.isVirtualLinkMetaDataId(metadata.getMetadataID())) {

                                getPromotionsForMetaDataAndParentNodeId(metadata, universe.getRootID());

                            }
                        }
                    }

                    for (UniverseData.Metadata metadata : requestedScreen.getMetadata()) {

                        if (!ContentHelperUtils.isPromotionsMetadataId(metadata.getMetadataID())) {

                            if (!Utils.isVirtualLinkMetaDataId(metadata.getMetadataID())) {

                                // Node-type metadata goes through the category loader. Any other
                                // non-promotion metadata is fetched as a flat editorial list, with
                                // sort -1.
                                if (ContentHelperUtils.isNodesMetadataId(metadata.getMetadataID())) {

                                    getNodesForMetaDataAndParentNodeId(metadata, universe.getRootID(), requestedScreen.getContextID());

                                } else {

                                    // The editorials are wrapped in one synthetic root Node. This
                                    // lets them be stored as rootCategories, the same shape
                                    // node-based universes use. The getter used here replaces a
                                    // null response with an empty Editorials.
                                    Editorials editorials = getEditorialsForMetaDataAndParentNodeId(metadata, universe.getRootID(), -1);
                                    Node rootCategory = new Node();
                                    rootCategory.setEditorials(editorials.getEditorials());
                                    Nodes rootCategories = new Nodes();
                                    rootCategories.getNodes().add(rootCategory);

                                    for (UniverseContent universeData : ApplicationContent.getInstance().getUniverseContentArrayList()) {

                                        if (universeData.getUniverseRootID().equals(universe.getRootID())) {

                                            // The layout tag is the first character of the
                                            // universe name. A universe named "Movies" tags every
                                            // editorial with "M". An empty name would throw here
                                            // and end the whole method with false.
                                            String layoutType = String.valueOf((universeData.getUniverseName().charAt(0)));
                                            for(Editorial editorial : rootCategories.getNodes().get(0).getEditorials()){
                                                editorial.setEditorialLayoutInfo(layoutType);
                                            }
                                            // Each UniverseContent whose root id equals this
                                            // universe's root receives the list of one wrapped
                                            // node.
                                            universeData.setRootCategories(rootCategories.getNodes());
                                        }
                                    }
                                }

                            }
                        }
                    }

                }
            }

            // Only the first universe whose id equals the BTV universe id is processed, because of
            // the break after the channel fetch.
            for (UniverseData.Universe universe : ApplicationContent.getInstance().getUniversesArray()) {
                if(universe.getUniverseID().equals(ApplicationContent.getInstance().getGeneralDeclaration().getData().getGdParameters().getBtvUniverseId())){
                    // This screen type is looked up with the channel-list layout parameter, not
                    // the first-screen layout used for the other universes.
                    requestedScreen = ContentHelperUtils.getRequestedScreenType(universe, String.valueOf(GeneralDeclaration.getInstance().getData().getGdParameters().getChannelList()));
                    // Starts as an empty Metadata. If no channels metadata with id "40" is found,
                    // the empty object is what gets passed to the channel fetch.
                    UniverseData.Metadata channelListMetaData = new UniverseData.Metadata();
                    for (UniverseData.Metadata metadata : requestedScreen.getMetadata()) {
                        if (ContentHelperUtils.isChannelsMetadataId(metadata.getMetadataID())) {
                            if (metadata.getMetadataID().equals("40")) {
                                // The universe id is written onto the shared metadata object
                                // itself, so the change is visible wherever that screen metadata
                                // is read later.
                                metadata.setUniversId(universe.getUniverseID());
                                channelListMetaData = metadata;
                                break;
                            }
                        }
                    }

                    // The parent id "0" and an empty context id are fixed values. The fetched
                    // channels are stored on the BTV universe content by
                    // getChannelsForMetaDataAndParentId.
                    getChannelsForMetaDataAndParentId(channelListMetaData, "0", "");
                    break;
                }
            }


        } catch (Exception e) {

            e.printStackTrace();

            success = false;
        }

        return success;
    }

    /**
     * A null response or a null node list becomes an empty list, so the loop and the storage step
     * below never see null. With an empty contextId, each node is left as fetched and nothing is
     * stored on the universe content.
     */
    public Nodes getNodesForMetaDataAndParentNodeId(UniverseData.Metadata metaData, String parentNodeId, String contextId) throws Exception {

        Nodes nodes = MetaDataNetworkManager.getNodesForMetaDataAndParentNodeId(metaData, parentNodeId, false);
        if(nodes == null)
            nodes = new Nodes();
        if(nodes.getNodes() == null)
            nodes.setNodes(new ArrayList<Node>());
        for (Node node : nodes.getNodes()) {

            if (contextId.isEmpty())
                continue;

            // The layout type is worked out again for each node from the same contextId. Layout
            // types other than seasons and Carousel leave the node unchanged.
            Constants.LayoutType layoutType = Utils.convertContextIdToLayoutType(contextId);
            switch (layoutType) {

                case seasons: {

                    // A node with children gets its sub-folders loaded by their child ids. Only a
                    // leaf node gets its editorials loaded.
                    if (node.getChildren() != null && node.getChildren().size() > 0) {

                        final Nodes subNodes = MetaDataNetworkManager.getNodesForMetaDataAndParentNodeId(metaData, Utils.buildChildrenIDsArray(node.getChildren()), false);
                        node.setSubFolders(subNodes.getNodes() != null ? new ArrayList<>(subNodes.getNodes()) : new ArrayList<BaseObject>());
                    } else {
                        final String parentId;

                        // A virtual-link node loads the editorials of the node it points to. A
                        // plain node uses its own id.
                        if (node.isVirtualLink()) {
                            parentId = node.getVirtualLink();
                        } else {
                            parentId = node.getId();
                        }

                        final Editorials editorials = MetaDataNetworkManager.getEditorialsForMetaDataAndParentNodeId(ContentHelperUtils.getRelevanteMetadata(metaData.getUniversId(), node), parentId, node.getSort(), false);
                        node.setEditorials(editorials.getEditorials() != null ? editorials.getEditorials() : new ArrayList<Editorial>());

                        // The universe id is filled in only when the first editorial has none. The
                        // first editorial is taken to stand for the whole list.
                        if(node.getEditorials().size() > 0){
                            if(node.getEditorials().get(0).getUniverseId() == null){
                                for(Editorial editorial : node.getEditorials()){
                                    editorial.setUniverseId(metaData.getUniversId());
                                }
                            }
                        }
                    }
                    break;
                }
                case Carousel: {

                    if (node.getChildren() != null && node.getChildren().size() > 0) {

                        // The Carousel branch passes true to the network manager, where the
                        // seasons branch passes false.
                        final Nodes subNodes = MetaDataNetworkManager.getNodesForMetaDataAndParentNodeId(metaData, Utils.buildChildrenIDsArray(node.getChildren()), true);
                        node.setSubFolders(subNodes.getNodes() != null ? new ArrayList<>(subNodes.getNodes()) : new ArrayList<BaseObject>());

                    } else {
                        // Unlike seasons, the metadata is resolved from the root parentNodeId
                        // instead of the universe id, and the node's own id is used even for
                        // virtual links.
                        final Editorials editorials = MetaDataNetworkManager.getEditorialsForMetaDataAndParentNodeId(ContentHelperUtils.getRelevanteMetadataForRoot(parentNodeId, node), node.getId(), node.getSort(), true);
                        node.setEditorials(editorials.getEditorials() != null ? editorials.getEditorials() : new ArrayList<Editorial>());

                        if(node.getEditorials().size() > 0){
                            if(node.getEditorials().get(0).getUniverseId() == null){
                                for(Editorial editorial : node.getEditorials()){
                                    editorial.setUniverseId(metaData.getUniversId());
                                }
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }

        // Only calls with a context id store their result. The whole node list becomes the root
        // categories of the universe content whose root id equals parentNodeId, with each node
        // tagged with layout "G".
        if (contextId.length() != 0) {
            for (UniverseContent universeData : ApplicationContent.getInstance().getUniverseContentArrayList()) {

                if (universeData.getUniverseRootID().equals(parentNodeId)) {
                    universeData.setVersionCode(nodes.getVersion());
                    for(Node node : nodes.getNodes()){
                        node.setNodeLayoutInfo("G");
                    }
                    universeData.setRootCategories(nodes.getNodes());
                }
            }
        }

        return nodes == null ? new Nodes() : nodes;
    }

    /**
     * Works in two passes, so no node is overwritten while targets are still being fetched.
     * Targets that come back null are skipped, and those nodes stay as they were.
     */
    private void handleVirtualLinksIfNeeded(UniverseData.Metadata metaData, Nodes nodes) throws IOException {
        Nodes linkedNodes = new Nodes();

        if (nodes != null) {

            for (Node node : nodes.getNodes()) {
                if (node.isVirtualLink()) {
                    // The linking node's id and promo images are copied onto the fetched target.
                    // Without this, overwriting the original would lose its own id and images.
                    String originalId = node.getId();
                    String[] promoImages = node.getPromoImages();
                    Node linkedNode = MetaDataNetworkManager.getVirtualLinkedNode(metaData, node.getVirtualLink());
                    if (linkedNode != null) {
                        linkedNode.setOriginalId(originalId);
                        linkedNode.setPromoImages(promoImages);
                        linkedNodes.getNodes().add(linkedNode);
                    }
                }
            }
            for (Node linkedNode : linkedNodes.getNodes()) {
                for (int i = 0; i < nodes.getNodes().size(); i++) {
                    // Matches by the saved originalId. When ids are repeated, every node with that
                    // id is overwritten from the same linked node.
                    if (linkedNode.getOriginalId().equals(nodes.getNodes().get(i).getId())) {
                        // The JSON round-trip replaces the fields of the node in place, so the
                        // caller's Nodes list keeps the same objects.
                        nodes.getNodes().get(i).parcleJsonObject(linkedNode.createJsonObject().toString());
                    }
                }

            }

        }

    }


    /**
     * Never returns null. A null response becomes an empty Editorials, and a universe id missing
     * from the first editorial is filled from metaData on every editorial.
     */
    public Editorials getEditorialsForMetaDataAndParentNodeId(UniverseData.Metadata metaData, String parentNodeId, int sort) throws IOException {

        Editorials editorials = MetaDataNetworkManager.getEditorialsForMetaDataAndParentNodeId(metaData, parentNodeId, sort, false);
        if(editorials == null)
            editorials = new Editorials();

        if(editorials.getEditorials().size() > 0){
            if(editorials.getEditorials().get(0).getUniverseId() == null){
                for(Editorial editorial : editorials.getEditorials()){
                    editorial.setUniverseId(metaData.getUniversId());
                }
            }
        }

        return editorials;
    }


    /**
     * The type of the first element decides how the whole list is handled. If it is a Node, every
     * element is treated as a node. If it is not, every element is cast to Editorial, and an empty
     * list takes the editorial path.
     */
    public ArrayList<BaseObject> getPromotionsForMetaDataAndParentNodeId(UniverseData.Metadata metaData, String parentNodeId) throws IOException {

        ArrayList<BaseObject> promotions = MetaDataNetworkManager.getPromotionsForMetaDataAndParentNodeId(metaData, parentNodeId);

        if (promotions.size() > 0 && promotions.get(0) instanceof Node) {

            // Virtual links and fake promotions are resolved first. The resolved list, which can
            // mix Nodes and Editorials, is then wrapped in a holder Node as its sub-folders.
            ArrayList<BaseObject> linkedPromotions = handlePromotionsVirtualLinksIfNeeded(promotions);
            Node promotionsNode = new Node();
            promotionsNode.setSubFolders(linkedPromotions);
            for (UniverseContent universeData : ApplicationContent.getInstance().getUniverseContentArrayList()) {
                if (universeData.getUniverseRootID().equals(parentNodeId)) {
                    promotionsNode.setNodeLayoutInfo("KN");
                    // Only the Node entries of the resolved list are tagged "KN". Editorials added
                    // for fake promotions keep their own layout info.
                    for(BaseObject baseObject : promotionsNode.getSubFolders()){
                        if(baseObject instanceof Node){
                            ((Node)baseObject).setNodeLayoutInfo("KN");
                        }
                    }
                    universeData.setPromotions(promotionsNode);
                }
            }
            // The network list is emptied and replaced with a copy of the resolved list, so the
            // caller gets resolved entries and not the raw response.
            promotions.clear();
            promotions = new ArrayList<>(linkedPromotions);
        } else {
            ArrayList<Editorial> linkedPromotions = new ArrayList<>();
            for (int i = 0; i < promotions.size(); i++) {
                Editorial editorial = (Editorial) promotions.get(i);
                linkedPromotions.add(editorial);
                // An editorial with no parent id gets parentNodeId, so each promotion editorial in
                // this branch leaves with a parent id.
                if(editorial.getParent_id() == null || editorial.getParent_id().isEmpty())
                    editorial.setParent_id(parentNodeId);
            }
            Node promotionsNode = new Node();
            promotionsNode.setEditorials(linkedPromotions);
            for (UniverseContent universeData : ApplicationContent.getInstance().getUniverseContentArrayList()) {
                if (universeData.getUniverseRootID().equals(parentNodeId)) {
                    // The holder is tagged "KE" for editorials, unlike "KN" for nodes. It is
                    // stored only on universe content whose root id equals parentNodeId.
                    promotionsNode.setNodeLayoutInfo("KE");
                    universeData.setPromotions(promotionsNode);
                }
            }
        }

        return promotions == null ? new ArrayList<BaseObject>() : promotions;
    }

    /**
     * Each element is cast to Node without a check. The caller only takes this path when the first
     * element is a Node.
     */
    private ArrayList<BaseObject> handlePromotionsVirtualLinksIfNeeded(ArrayList<BaseObject> nodes) throws IOException {

        ArrayList<BaseObject> promotions = new ArrayList<>();
        // The metadata for resolving virtual links is always taken from the main universe's first
        // screen, whatever universe the promotions belong to. It is the last non-promotion,
        // non-virtual entry there, or an empty Metadata if there is none.
        UniverseData.Metadata promotionsMetaData = new UniverseData.Metadata();
        UniverseData.Universe requestedUniverse = ContentHelperUtils.getRequestedUniverse(ContentHelperUtils.getMainUniverseId());
        UniverseData.ScreenType requestedScreen = ContentHelperUtils.getRequestedScreenType(requestedUniverse, String.valueOf(GeneralDeclaration.getInstance().getData().getGdParameters().getFirstScreenLayout()));

        for (UniverseData.Metadata metadata : requestedScreen.getMetadata()) {
            if (!ContentHelperUtils.isPromotionsMetadataId(metadata.getMetadataID())) {
                if (!Utils.isVirtualLinkMetaDataId(metadata.getMetadataID())) {
                    promotionsMetaData = metadata;
                }
            }
        }
        if (nodes != null) {
            for (BaseObject baseObject : nodes) {

                Node node = (Node) baseObject;

                // There are three outcomes. A fake promotion is replaced by an editorial. A
                // virtual link is replaced by its target, or dropped if the target is null. Any
                // other node is kept with its context id set.
                if (isFakePromotionNode(node)) {
                    handleFakePromotionNode(promotions, node);
                } else {
                    if (node.isVirtualLink()) {
                        String originalId = node.getId();
                        String[] promoImages = node.getPromoImages();
                        Node linkedNode = MetaDataNetworkManager.getVirtualLinkedNode(promotionsMetaData, node.getVirtualLink());
                        if (linkedNode != null) {
                            linkedNode.setOriginalId(originalId);
                            linkedNode.setPromoImages(promoImages);
                            // The context id is worked out from the linking node, not from the
                            // fetched target.
                            linkedNode.setContextId(Utils.getScreenIdByContextId(node));
                            // A null layout becomes an empty string, so the later "KN" tagging and
                            // any reads of this field get a non-null value.
                            if(linkedNode.getNodeLayoutInfo() == null)
                                linkedNode.setNodeLayoutInfo("");
                            promotions.add(linkedNode);
                        }
                    }
                    else {
                        node.setContextId(Utils.getScreenIdByContextId(node));
                        promotions.add(node);
                    }
                }
            }
        }
        return promotions;
    }

    /**
     * The node's virtual-link value is used as an editorial id for a search request. Empty parent
     * and universe ids are passed, so the editorial found gets those empty values stamped on it.
     */
    private void handleFakePromotionNode(ArrayList<BaseObject> promotions, Node node) throws IOException {
        Editorials editorials = getEditorialsForSearchResult(node.getVirtualLink(), "", "");

        // Only the first editorial is kept, and it records the id of the node it replaces. If the
        // search returns nothing, the promotion is dropped.
        if (editorials.getEditorials().size() > 0) {
            Editorial fakeEditorial = editorials.getEditorials().get(0);
            fakeEditorial.setNodeId(node.getId());
            promotions.add(fakeEditorial);
        }
    }

    private boolean isFakePromotionNode(Node node) {
        // Throws if a virtual-link node has a null display type, because equals is called on the
        // display type.
        return node.isVirtualLink() && node.getDisplayType().equals("1");
    }

    /**
     * Resolves a single node in place, the same way handleVirtualLinksIfNeeded does. If the linked
     * node is null, the node is left as it was.
     */
    public void getNodeFromVirtualLink(Node node, UniverseData.Metadata metaData) throws IOException {

        String originalId = node.getId();
        String[] promoImages = node.getPromoImages();
        Node linkedNode = MetaDataNetworkManager.getVirtualLinkedNode(metaData, node.getVirtualLink());
        if (linkedNode != null) {
            linkedNode.setOriginalId(originalId);
            linkedNode.setPromoImages(promoImages);
            node.parcleJsonObject(linkedNode.createJsonObject().toString());
        }
    }

    /**
     * The top level is fetched with the flag set to true and the sub-nodes with false. Nothing is
     * stored on ApplicationContent, and no universe id is filled onto the editorials.
     */
    public Nodes getCarouselsNodesForMetaDataAndParentNodeId(UniverseData.Metadata metaData, String parentNodeId, String contextId) throws Exception {

        Nodes nodes = MetaDataNetworkManager.getNodesForMetaDataAndParentNodeId(metaData, parentNodeId, true);

        for (Node node : nodes.getNodes()) {

            // Metadata for a leaf node's editorials is resolved from the metadata's universe id
            // and the node. It is computed for every node even though only leaves use it.
            final UniverseData.Metadata  metaDataRequest = ContentHelperUtils.getRelevanteMetadata(metaData.getUniversId(), node);

            if (node.getChildren() != null && node.getChildren().size() > 0) {

                final Nodes subNodes = MetaDataNetworkManager.getNodesForMetaDataAndParentNodeId(metaData, Utils.buildChildrenIDsArray(node.getChildren()), false);
                node.setSubFolders(subNodes.getNodes() != null ? new ArrayList<>(subNodes.getNodes()) : new ArrayList<BaseObject>());
            } else {
                final Editorials editorials = MetaDataNetworkManager.getEditorialsForMetaDataAndParentNodeId(metaDataRequest, node.getId(), node.getSort(), false);
                node.setEditorials(editorials.getEditorials() != null ? editorials.getEditorials() : new ArrayList<Editorial>());
            }
        }

        return nodes == null ? new Nodes() : nodes;
    }

    public Nodes getCarouselsNodesForMetaDataAndParentNodeIdWithoutFilter(UniverseData.Metadata metaData, String parentNodeId, String contextId) throws Exception {

        // Only the top-level request differs from getCarouselsNodesForMetaDataAndParentNodeId.
        // Children and leaves are loaded the same way.
        Nodes nodes = MetaDataNetworkManager.getCarouselsNodesForMetaDataAndParentNodeIdWithoutFilter(metaData, parentNodeId);

        for (Node node : nodes.getNodes()) {

            final UniverseData.Metadata  metaDataRequest = ContentHelperUtils.getRelevanteMetadata(metaData.getUniversId(), node);

            if (node.getChildren() != null && node.getChildren().size() > 0) {

                final Nodes subNodes = MetaDataNetworkManager.getNodesForMetaDataAndParentNodeId(metaData, Utils.buildChildrenIDsArray(node.getChildren()), false);
                node.setSubFolders(subNodes.getNodes() != null ? new ArrayList<>(subNodes.getNodes()) : new ArrayList<BaseObject>());
            } else {
                final Editorials editorials = MetaDataNetworkManager.getEditorialsForMetaDataAndParentNodeId(metaDataRequest, node.getId(), node.getSort(), false);
                node.setEditorials(editorials.getEditorials() != null ? editorials.getEditorials() : new ArrayList<Editorial>());
            }
        }

        return nodes == null ? new Nodes() : nodes;
    }

    /**
     * The user's stored request template gets its node-id placeholder replaced with an array built
     * from nodeId, and its time placeholder replaced with the current Unix seconds. For
     * example, 1700000000123 ms becomes "1700000000".
     */
    public Nodes getNodesForSearchResult(String nodeId, String parentId, String universeId) throws Exception {

        final String jsonRequestBody;
        String fixedRequestBody;
        ArrayList<String> nodeList = new ArrayList<>();
        nodeList.add(nodeId);
        // The template is read from the logged-in user's stored client data. A user must be logged
        // in before this call.
        fixedRequestBody  = Utils.fixFavoritesBody(UserLoginData.getUser().getDefaultUsersData().getData().getClient().getUAVRequestNode());

        // String.replace swaps every occurrence of each placeholder. The placeholder strings
        // themselves come from the general declaration parameters.
        jsonRequestBody = fixedRequestBody
                .replace(GeneralDeclaration.getInstance().getData().getGdParameters().getNodeId(), Utils.buildFavoriteChildrenIDsArray(nodeList))
                .replace(GeneralDeclaration.getInstance().getData().getGdParameters().getUnixTime(), String.valueOf(System.currentTimeMillis() / 1000));

        final Nodes nodes =  MetaDataNetworkManager.getNodesForSearchResult(jsonRequestBody);

        return nodes == null ? new Nodes() : nodes;
    }

    /**
     * Builds the request the same way as getNodesForSearchResult, but from the editorials
     * template. Every returned editorial is then stamped with the given universe and parent ids,
     * overwriting any values it already had.
     */
    public Editorials getEditorialsForSearchResult(String editorialId, String parentId, String universeId) throws IOException {

        final String jsonRequestBody;
        String fixedRequestBody;
        ArrayList<String> nodeList = new ArrayList<>();
        nodeList.add(editorialId);
        fixedRequestBody = Utils.fixFavoritesBody(UserLoginData.getUser().getDefaultUsersData().getData().getClient().getUAVRequestEditorials());
        jsonRequestBody = fixedRequestBody
                .replace(GeneralDeclaration.getInstance().getData().getGdParameters().getNodeId(), Utils.buildFavoriteChildrenIDsArray(nodeList))
                .replace(GeneralDeclaration.getInstance().getData().getGdParameters().getUnixTime(), String.valueOf(System.currentTimeMillis() / 1000));

        final Editorials editorials =  MetaDataNetworkManager.getEditorialsForSearchResult(jsonRequestBody);

        if(editorials != null && editorials.getEditorials() != null){
            for(Editorial editorial : editorials.getEditorials()){
                // Unlike the backfill elsewhere in this class, this overwrites each editorial
                // unconditionally, even when the values passed are empty strings.
                editorial.setUniverseId(universeId);
                editorial.setParent_id(parentId);
            }
        }

        return editorials == null ? new Editorials() : editorials;
    }

    /**
     * The universe content is matched by universe id, not by root id. The same Channels object is
     * assigned to both the channels and tempChannels fields.
     */
    public Channels getChannelsForMetaDataAndParentId(UniverseData.Metadata metaData, String parentNodeId, String contextId) throws IOException {

        Channels channels = MetaDataNetworkManager.getChannelsForMetaDataAndParentId(metaData, parentNodeId);

        for (UniverseContent universeData : ApplicationContent.getInstance().getUniverseContentArrayList()) {
            if (universeData.getUniverseId().equals(ApplicationContent.getInstance().getGeneralDeclaration().getData().getGdParameters().getBtvUniverseId())) {
                universeData.setChannels(channels);
                universeData.setTempChannels(channels);
            }
        }

        return channels;
    }

    public Programs getChannelProgramsForChannelAndMetaData(UniverseData.Metadata metaData, Channel channel, Program currentProgram, String contextId) throws IOException {

        // Programs are requested from the current program's start time when one is given, and
        // otherwise from now in Unix seconds. For example, 1650000000999 ms gives 1650000000.
        long unixTime = (currentProgram != null) ? currentProgram.getPeriod().getStart() : System.currentTimeMillis() / 1000;

        return MetaDataNetworkManager.getChannelProgramsForMetaDataAndParentId(metaData, unixTime, channel.getChannelEditorial().getTvChannel());
    }

    public Programs getEPGChannelProgramsForChannelAndMetaData(UniverseData.Metadata metaData, int channelNumber, long startEpoch, long endEpoch) throws IOException {
        Programs programs = MetaDataNetworkManager.getEPGChannelProgramsForMetaDataAndParentId(metaData, startEpoch, endEpoch, channelNumber);

        // An empty or null result leaves every channel as it is. The result is still returned
        // unchanged to the caller.
        if (programs != null && programs.getProgramArrayList() != null && programs.getProgramArrayList().size() > 0) {
            if (ApplicationContent.getInstance().getEpgBtvUniverseContent() != null && ApplicationContent.getInstance().getEpgBtvUniverseContent().getChannels() != null) {
                for (Channel channel : ApplicationContent.getInstance().getEpgBtvUniverseContent().getChannels().getChannelArrayList()) {
                    // Only the first program's zap number is compared with each EPG channel's
                    // tvChannel. A zap number of "12" matches the first channel whose tvChannel
                    // stringifies to "12", and the loop stops there.
                    if (programs.getProgramArrayList().get(0).getZapNumber().equals(String.valueOf(channel.getChannelEditorial().getTvChannel()))) {
                        channel.setProgramArrayList(programs.getProgramArrayList());
                        break;
                    }
                }
            }
        }
        return programs;
    }

    public Programs getEPGDayProgramsForAllChannelsAndMetaData(UniverseData.Metadata metaData, String[] channelsNumbers, long start, long end) throws IOException {
        Programs programs = MetaDataNetworkManager.getEPGDayProgramsForAllChannelsAndMetaData(metaData, start, end, channelsNumbers);

        if (programs != null && programs.getProgramArrayList() != null) {
            if (ApplicationContent.getInstance().getEpgBtvUniverseContent() != null && ApplicationContent.getInstance().getEpgBtvUniverseContent().getChannels() != null) {
                for (Channel channel : ApplicationContent.getInstance().getEpgBtvUniverseContent().getChannels().getChannelArrayList()) {
                    for (Program program : programs.getProgramArrayList()) {
                        // For each EPG channel, if any program's zap number matches, that channel
                        // receives the whole multi-channel program list, not only its own
                        // programs.
                        if (program.getZapNumber().equals(String.valueOf(channel.getChannelEditorial().getTvChannel()))) {
                            channel.setProgramArrayList(programs.getProgramArrayList());
                            break;
                        }
                    }
                }

            }
        }
        return programs;
    }

    public Programs getChannelCurrentProgramForChannelAndMetaData(UniverseData.Metadata metaData, Channel channel, String contextId) throws IOException {
        return MetaDataNetworkManager.getChannelCurrentProgramForMetaDataAndParentId(metaData, channel.getChannelEditorial().getId(), channel.getChannelEditorial().getTvChannel());
    }

    public Programs getAllChannelsCurrentProgramForMetaData(UniverseData.Metadata metaData, String[] channelsIds, String contextId) throws IOException {
        return MetaDataNetworkManager.getAllChannelsCurrentProgramForMetaDataAndParentId(metaData, channelsIds);
    }

    /**
     * When the network manager reports a new version, the universe content is rebuilt from the
     * universe array before the full app-content fetch is started. The fetch then writes into
     * fresh entries.
     */
    public boolean checkMetaDataVersionCodeAndFetchRootIfNeeded(String metaDataVersionCode) throws Exception {

        boolean isVersionChanged = MetaDataNetworkManager.checkMetaDataVersionCodeAndFetchRootIfNeeded(metaDataVersionCode);
        if (isVersionChanged == true) {

            ApplicationContent.getInstance().setUpUniverseContentFromUniverseArray();
            AppController.getMetaDataManager().serviceActionFetchAppContent();
        }
        return isVersionChanged;
    }
}
