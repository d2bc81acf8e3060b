package il.net.sysazo.sharedvod.ui.fragments;

import android.support.v4.app.Fragment;

import il.velriza.tricom.networking.Pojo.Node;
import il.velriza.tricom.networking.Pojo.UniverseData;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.networking.network_managers.MetaDataNetworkManager;
import il.net.sysazo.sharedvod.ui.UIConstants;
import il.net.beldelix.Constants;
import il.net.beldelix.GeneralDeclaration;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Base for fragments that load a node's content from the server. Subclasses receive results
 * through onDataLoad and handle back presses.
 */
public abstract class BaseFragment extends Fragment {


    /**
     * This method knows to fetch data from server according to the {@link Node} ID
     *
     * @param category        The Category to fetch his data
     */
    public void fetchData(Node category, boolean requestXmlItems) {
        UniverseData.Universe universeForTheContent = null;
        if (AppController.getUniversalsStackManager().getUNIVERSE_ID() != null
                && AppController.getUniversalsStackManager().getUNIVERSE_ID().equals(String.valueOf(UIConstants.FAVORITES_UNIVERSE_ID))) {
            // if it's Favorite channels flow get the real universe of the node
            universeForTheContent = ContentHelperUtils.getRequestedUniverse(ContentHelperUtils.getFavoriteUniverseID(category.getId()));
        } else {
            universeForTheContent = ContentHelperUtils.getRequestedUniverse(AppController.getUniversalsStackManager().getUNIVERSE_ID());
        }
        if (universeForTheContent != null) {
            // get the screen type for the node's context id
            UniverseData.ScreenType screenType = ContentHelperUtils.getRequestedScreenType(universeForTheContent, category.getContextId());

            UniverseData.Metadata emptyMetaData = new UniverseData.Metadata();

            // Thread
            ExecutorService executor = Executors.newSingleThreadExecutor();

            // Blocks the calling thread for up to 8 seconds while a virtual link is resolved.
            Node node = getRealNode(category, universeForTheContent, executor);

            // A node with children is loaded as child nodes; a leaf node is loaded as editorials.
            if (!(node.getChildren().size() == 0)) {
                Constants.LayoutType layoutType = Utils.convertContextIdToLayoutType(node.getContextId());

                // get MetaDatas and call to service according to the layout type and the metadata id
                for (UniverseData.Metadata metadata : screenType.getMetadata()) {
                    // Only the first nodes metadata is used, and it is reused for the carousel
                    // request. If none matches, the carousel call gets an empty Metadata.
                    if (ContentHelperUtils.isNodesMetadataId(metadata.getMetadataID())) {
                        AppController.getMetaDataManager().serviceActionGetNodesForMetaDataAndParentNodeId(metadata, Utils.buildChildrenIDsArray(node.getChildren()), node.getContextId());
                        // This assigns the screen type's own Metadata object, not a copy, so
                        // setting the universe id changes it there too.
                        emptyMetaData = metadata;
                        emptyMetaData.setUniversId(universeForTheContent.getUniverseID());
                        break;
                    }
                }
                if (layoutType.equals(Constants.LayoutType.Carousel)) {
                    // This will call to get data for the carousel
                    AppController.getMetaDataManager().serviceActionGetCarouselsNodesForMetaDataAndParentNodeId(emptyMetaData, Utils.buildChildrenIDsArray(node.getChildren()), node.getContextId());
                }
            } else {
                for (UniverseData.Metadata metadata : screenType.getMetadata()) {
                    if (ContentHelperUtils.isEditorialMetadataId(metadata.getMetadataID())) {
                        emptyMetaData = metadata;
                        emptyMetaData.setUniversId(universeForTheContent.getUniverseID());
                        break;
                    }
                }
                // get Editorials
                AppController.getMetaDataManager().serviceActionGetEditorialsForMetaDataAndParentNodeId(emptyMetaData, node.getId(), node.getContextId(), node.getSort());

            }

            // Shutdown lets a task still running after the timeout finish; it does not interrupt
            // it.
            executor.shutdown();
        } else {
            // No universe was found, so nothing is requested and the progress dialog is closed
            // here.
            Utils.dismissProgressDialog();
        }
    }

    /**
     * Returns the first screen metadata whose id is in the virtual link id list, or null.
     */
    private UniverseData.Metadata getMetadataForVirtualLink(UniverseData.ScreenType screenType) {
        for (UniverseData.Metadata meta : screenType.getMetadata()) {
            for (String id : GeneralDeclaration.getInstance().getData().getGdParameters().getMetadataIds().getVirtualLink()) {
                if (meta.getMetadataID().equals(id)) {
                    return meta;
                }
            }
        }
        return null;
    }

    /**
     * Returns the linked node for a virtual link. It returns the given node when the node is not a
     * link, when there is no root screen type or link metadata, or when the wait fails or times
     * out. After an IOException in the worker, the given node is returned.
     */
    private Node getRealNode(Node node, UniverseData.Universe universeForTheContent, ExecutorService executor) {
        if (node.isVirtualLink()) {
            // Get the real node behind the virtual link
            try {
                UniverseData.ScreenType screenType = ContentHelperUtils.getRootRequestedScreenType(
                        universeForTheContent
                );
                if (node.isVirtualLink() && !node.getContextId().isEmpty()
                        && screenType != null) {
                    UniverseData.Metadata virtualLinkMetadata = getMetadataForVirtualLink(screenType);
                    if (virtualLinkMetadata != null) {
                        // Effectively final copy for the lambda, because node is reassigned below.
                        Node finalNode = node;
                        Callable<Node> workerThread = () -> {
                            Node virtualNode = null;
                            try {
                                virtualNode = MetaDataNetworkManager.getVirtualLinkedNode(virtualLinkMetadata, finalNode.getVirtualLink());
                            } catch (IOException e) {
                                e.printStackTrace();
                                virtualNode = finalNode;
                            }
                            return virtualNode;
                        };
                        Future<Node> realNode = executor.submit(workerThread);
                        // Waits at most 8 seconds; on timeout the original node is kept.
                        node = realNode.get(8, TimeUnit.SECONDS);
                    }
                }
            } catch (ExecutionException | InterruptedException | TimeoutException e) {
                e.printStackTrace();
            }
        }
        return node;
    }

    /**
     * This Abstract method defines in the inherited fragment, knows to store the data to the class
     *
     * @param category fetched data
     */
    public abstract void onDataLoad(Node category);

    /**
     * This Abstract method defines in the inherited fragment, knows to handle the back press
     */
    public abstract void onBackPress();

}
