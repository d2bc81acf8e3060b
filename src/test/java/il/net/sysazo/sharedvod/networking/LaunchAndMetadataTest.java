/*
 * Runs the real launch sequence against a local HTTP server fed from stub data and checks the
 * shared state it leaves behind: the geo check result, platform id, general declaration, universes
 * and stack manager. The first test then takes the first screen's non-promotions metadata and
 * requests its nodes under the main universe's root id. It expects four known node ids, all tagged
 * with universe 10. The second test makes host calls appear to come from another address and
 * expects launch to stop after the geo check, with that single request logged.
 */
package il.net.sysazo.sharedvod.networking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import il.net.beldelix.GeneralDeclaration;
import il.net.beldelix.GeneralUtils;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ApplicationContent;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.networking.interactors.LaunchInteractor;
import il.net.sysazo.sharedvod.networking.network_managers.MetaDataNetworkManager;
import il.velriza.tricom.networking.Pojo.Node;
import il.velriza.tricom.networking.Pojo.Nodes;
import il.velriza.tricom.networking.Pojo.UniverseData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandIn;

/**
 * The launch sequence (LaunchInteractor -> LaunchNetworkManager -> LaunchApi) and a metadata
 * request (MetaDataNetworkManager -> MetaDataApi) against the loopback stand-in, checking what
 * the app parsed and kept.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchAndMetadataTest {

    private StandIn standIn;

    @Before
    public void setUp() throws Exception {
        // Starting the server also repoints the app's base URLs and clears its cached Retrofit
        // instances, so every request in the test reaches it. tearDown stops it again.
        standIn = StandInNetwork.start();
        // SplashActivity does this before it launches: setSettings sends the version and density.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GeneralUtils.getInstance().init(activity);
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    @Test
    public void launchLoadsDeclarationAndUniversesThenNodesOfTheFirstScreen() throws Exception {
        // launch returns true here and false in the second test, where the geo check fails.
        assertTrue(new LaunchInteractor().launch(true));

        assertTrue(AppController.getIsIsraeliIp());
        assertEquals("8", AppController.getPlatformID());
        GeneralDeclaration gd = ApplicationContent.getInstance().getGeneralDeclaration();
        assertNotNull(gd);
        assertEquals("OTTAppService/api/OTT/JSonReserveExWMaster", gd.getData().getGdParameters().getCdrUrl());
        // The main universe id 10 is the one the node request below runs under and that every
        // returned node must carry.
        assertEquals("10", ContentHelperUtils.getMainUniverseId());
        UniverseData.Universe movies = ContentHelperUtils.getRequestedUniverse("10");
        assertNotNull(movies);
        assertNotNull(AppController.getUniversalsStackManager());

        // The first screen's nodes template, filled with the universe's root ids.
        UniverseData.ScreenType first = ContentHelperUtils.getRequestedScreenType(movies,
                String.valueOf(gd.getData().getGdParameters().getFirstScreenLayout()));
        UniverseData.Metadata nodesMetadata = null;
        // Keeps the last metadata entry that is not a promotions entry, so if several qualify the
        // later ones win.
        for (UniverseData.Metadata metadata : first.getMetadata()) {
            if (!ContentHelperUtils.isPromotionsMetadataId(metadata.getMetadataID())) {
                nodesMetadata = metadata;
            }
        }
        assertEquals("10", nodesMetadata.getUniversId());

        MetaDataNetworkManager.init();
        Nodes nodes = MetaDataNetworkManager.getNodesForMetaDataAndParentNodeId(nodesMetadata, movies.getRootID(), false);

        // Ids go into a set, so the check ignores the order in which the server lists nodes.
        Set<String> ids = new HashSet<>();
        for (Node node : nodes.getNodes()) {
            ids.add(node.getId());
            assertEquals("10", node.getUniverseId());
        }
        assertEquals(new HashSet<>(List.of("m_new", "m_collections", "m_action", "m_drama")), ids);
    }

    @Test
    public void callerOutsideTheServedNetworksStopsTheLaunchAtTheGeoCheck() throws Exception {
        // Rebuilds the host Retrofit on the app's own client with an extra header naming another
        // caller address, which the server reads as the request's origin.
        StandInNetwork.callHostFrom("198.51.100.7", standIn.url());

        assertFalse(new LaunchInteractor().launch(true));

        assertFalse(AppController.getIsIsraeliIp());
        // Copies the recorded request log and expects only the geo-check call, so nothing after it
        // was attempted.
        List<String> calls = new ArrayList<>(standIn.requests());
        assertEquals(List.of("GET /wsdwsd123/check_if_il"), calls);
    }
}
