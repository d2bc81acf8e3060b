/*
 * Checks the sending of queued offline play logs against a local log server. setUp starts the
 * server and stores two queued items. flush binds LaunchAndLoginService to the login manager,
 * raises the AppController flag, starts the send action and polls until the flag clears. One test
 * expects both items sent in insertion order and the queue emptied. The other stops the server
 * first and expects both items kept.
 */
package il.net.sysazo.sharedvod.networking.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.managers.db_offline_data_manager.DBOfflineDataManager;
import il.net.sysazo.sharedvod.managers.db_offline_data_manager.OfflineLoggerItem;
import il.net.sysazo.sharedvod.networking.StandInNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandIn;

/**
 * Offline plays queued in DBOfflineDataManager (as PlayingManager queues them) and handed on by
 * LaunchAndLoginService's send_offline_logger_pending_items action: each sent log leaves the
 * queue; a log the host never got stays for the next run.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflinePlayLogTest {

    private StandIn standIn;
    private final DBOfflineDataManager queue = new DBOfflineDataManager();

    @Before
    public void setUp() throws Exception {
        standIn = StandInNetwork.start();
        // The fourth argument is what the server receives as param2, so PW541001 and PW541002 tell
        // the two logs apart in the order checks below.
        queue.insertOfflineLoggerItem(new OfflineLoggerItem("111", "6", "2", "PW541001", "First", "0501234567"));
        queue.insertOfflineLoggerItem(new OfflineLoggerItem("111", "6", "2", "PW541002", "Second", "0501234567"));
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    /** What BaseActivity does when MainActivity finds queued items, through the bound service. */
    private void flush() throws InterruptedException {
        LaunchAndLoginService service = Robolectric.buildService(LaunchAndLoginService.class).create().get();
        AppController.getLoginManager().setServiceBinder((LaunchAndLoginService.IFetchDataService) service.onBind(new Intent()));
        // Raised before the action starts so the wait loop cannot end before the flush has even
        // begun; the flush is expected to clear it when it is done.
        AppController.setCurrentlyHandlingOfflineLoggerItems(true);
        AppController.getLoginManager().serviceActionSendOfflineLoggerPendingItems();
        // Polls every 20 ms for at most 10 000 ms of wall time. On timeout the flag is still
        // raised and the assertion after the loop fails.
        long deadline = System.currentTimeMillis() + 10000;
        while (AppController.isCurrentlyHandlingOfflineLoggerItems() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertFalse("the flush did not finish", AppController.isCurrentlyHandlingOfflineLoggerItems());
    }

    @Test
    public void queuedPlaysAreSentInOrderAndLeaveTheQueue() throws Exception {
        List<Long> ids = new ArrayList<>();
        for (OfflineLoggerItem item : queue.fetchOfflineLoggerItemsArray()) {
            ids.add(item.getId());
        }
        // Ids 1 and 2 show that each test starts from an empty store and that items are read back
        // in insertion order.
        assertEquals(List.of(1L, 2L), ids);

        flush();

        List<Map<String, String>> logs = standIn.logCalls();
        assertEquals(2, logs.size());
        assertEquals("PW541001", logs.get(0).get("param2"));
        assertEquals("PW541002", logs.get(1).get("param2"));
        assertEquals("111", logs.get(0).get("accountNumber"));
        assertEquals("2", logs.get(0).get("param1"));
        assertFalse(queue.offlineLoggerItemsExist());
    }

    @Test
    public void playsTheHostNeverGotStayQueued() throws Exception {
        // Stopping the server before the flush makes every send fail, so nothing should leave the
        // queue.
        standIn.stop();

        flush();

        assertTrue(queue.offlineLoggerItemsExist());
        assertEquals(2, queue.fetchOfflineLoggerItemsArray().size());
    }
}
