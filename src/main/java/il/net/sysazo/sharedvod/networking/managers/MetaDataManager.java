/*
 * Wraps a MetaDataInteractor and a bound MetaDataService so callers can either queue metadata work
 * on the service or fetch it directly. The serviceAction methods only forward arguments to the
 * service binder. The direct getters call the interactor and return an empty result object when it
 * throws. fetchAppContent runs in two stages: it fetches the primary universe through the
 * interactor, then asks the service to continue the rest. The manager also schedules the repeating
 * alarm that refreshes root data.
 */
package il.net.sysazo.sharedvod.networking.managers;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import il.velriza.tricom.networking.Pojo.BaseObject;
import il.velriza.tricom.networking.Pojo.Channel;
import il.velriza.tricom.networking.Pojo.Channels;
import il.velriza.tricom.networking.Pojo.Editorials;
import il.velriza.tricom.networking.Pojo.Nodes;
import il.velriza.tricom.networking.Pojo.Program;
import il.velriza.tricom.networking.Pojo.Programs;
import il.velriza.tricom.networking.Pojo.UniverseData;
import il.net.sysazo.sharedvod.networking.interactors.MetaDataInteractor;
import il.net.sysazo.sharedvod.networking.receivers.FetchRootDataAlarmReciever;
import il.net.sysazo.sharedvod.networking.services.MetaDataService;
import il.net.beldelix.GeneralDeclaration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

/**
 * The manager passes itself to the interactor as its listener, so the interactor can report back
 * to this object.
 */
public class MetaDataManager implements MetaDataInteractor.MetaDataInteractorListener {

    private MetaDataInteractor metaDataInteractor;
    /**
     * Stays null until setServiceBinder runs. Only the two fetch-content forwarders check for
     * null; every other forwarder will throw a NullPointerException if no binder has been set.
     */
    private MetaDataService.IFetchMetaDataService serviceMethods;


    public MetaDataManager() {

        // Created once per manager, and the manager passes itself as the listener, so each manager
        // owns its own interactor.
        metaDataInteractor = new MetaDataInteractor(this);
    }

    //------/// Service Binder \\\----//
    public void setServiceBinder(MetaDataService.IFetchMetaDataService iFetchMetaDataService) {
        // Must be called before any serviceAction method except serviceActionFetchAppContent and
        // serviceActionContinueFetchAppContentAfterPrimaryUniverseFetched, which skip the call
        // when no binder is set.
        serviceMethods = iFetchMetaDataService;
    }


    //----/// Service backgroundOperationMethods \\\----//
    public void serviceActionGetNodesForMetaDataAndParentNodeId(UniverseData.Metadata metadata, String parentNodeId, String contextId) {
        // Passes the arguments to the service unchanged and returns nothing; any result reaches
        // the caller through the service, not through this method.
        serviceMethods.getNodesForMetaDataAndParentNodeId(metadata, parentNodeId, contextId);
    }

    public void serviceActionGetEditorialsForMetaDataAndParentNodeId(UniverseData.Metadata metadata, String parentNodeId, String contextId, int sort) {
        serviceMethods.getEditorialsForMetaDataAndParentNodeId(metadata, parentNodeId, contextId, sort);
    }

    public void serviceActionGetPromotionsForMetaDataAndParentNodeId(UniverseData.Metadata metadata, String parentNodeId) {
        serviceMethods.getPromotionsForMetaDataAndParentNodeId(metadata, parentNodeId);
    }

    public void serviceActionGetCarouselsNodesForMetaDataAndParentNodeId(UniverseData.Metadata metadata, String parentNodeId, String contextId) {
        serviceMethods.getCarouselsNodesForMetaDataAndParentNodeId(metadata, parentNodeId, contextId);
    }

    public void serviceActionGetCarouselsNodesForMetaDataAndParentNodeIdWithoutFilter(UniverseData.Metadata metadata, String parentNodeId, String contextId) {
        serviceMethods.getCarouselsNodesForMetaDataAndParentNodeIdWithoutFilter(metadata, parentNodeId, contextId);
    }

    public void serviceActionGetChannelsForMetaDataAndParentId(UniverseData.Metadata metadata, String parentId, String contextId) {
        serviceMethods.getChannelsForMetaDataAndParentId(metadata, parentId, contextId);
    }

    public void serviceActionGetChannelProgramsForChannelAndMetaData(UniverseData.Metadata metadata, Channels channels, Programs currentProgram, String contextId) {
        serviceMethods.getChannelProgramsForChannelAndMetaData(metadata, channels, currentProgram, contextId);
    }

    /**
     * Takes a Channels object plus a time window. The direct getter takes a channel number
     * instead.
     */
    public void serviceActionGetEPGChannelProgramsForChannelAndMetaData(UniverseData.Metadata metadata, Channels channels, long startTime, long endTime) {
        serviceMethods.getEPGChannelProgramsForChannelAndMetaData(metadata, channels, startTime, endTime);
    }

    public void serviceActionGetChannelCurrentProgramForChannelAndMetaData(UniverseData.Metadata metadata, Channel channel, String contextId) {
        serviceMethods.getChannelCurrentProgramForChannelAndMetaData(metadata, channel, contextId);
    }

    public void serviceActionGetAllChannelsCurrentProgramsForMetaData(UniverseData.Metadata metadata, String[] channelsIds, String contextId) {
        serviceMethods.getChannelsCurrentProgramsForMetaData(metadata, channelsIds, contextId);
    }

    public void serviceActionFetchAppContent() {
        // When no binder is set, the request is dropped without any error or return value to
        // signal it.
        if (serviceMethods != null)
            serviceMethods.fetchAppContent();
    }

    public void serviceActionContinueFetchAppContentAfterPrimaryUniverseFetched() {
        if (serviceMethods != null)
            serviceMethods.continueFetchAppContentAfterPrimaryUniverseFetched();
    }

    public void serviceActionCheckMetaDataVersionCodeAndFetchRootIfNeeded(String newRootMetaDataVersion) {
        serviceMethods.checkMetaDataVersionCodeAndFetchRootIfNeeded(newRootMetaDataVersion);
    }

    public void serviceActionGetNodesForSearchResult(String nodeId, String parentId, String universeId) {
        serviceMethods.getNodesForSearchResult(nodeId, parentId, universeId);
    }

    public void serviceActionGetEditorialsForSearchResult(String editorialId, String parentId, String universeId) {
        serviceMethods.getEditorialsForSearchResult(editorialId, parentId, universeId);
    }

    public void handlerDeepLink() {
        serviceMethods.deepLink();
    }


    //----/// End Of Service backgroundOperationMethods \\\----//

    //----/// MetaData Interactor Methods \\\----//

    //------ Nodes \\-----//
    public Nodes getNodesForMetaDataAndParentNodeId(UniverseData.Metadata metadata, String parentNodeId, String contextId) {
        // Any exception from the interactor is printed and swallowed, and the caller gets an empty
        // Nodes instead. Callers cannot tell a failure from a genuinely empty result.
        try {
            return metaDataInteractor.getNodesForMetaDataAndParentNodeId(metadata, parentNodeId, contextId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new Nodes();
    }

    public Editorials getEditorialsForMetaDataAndParentNodeId(UniverseData.Metadata metadata, String parentNodeId, int sort) {
        // Only IOException is caught here, so runtime exceptions from the interactor reach the
        // caller. Most other getters catch every Exception.
        try {
            return metaDataInteractor.getEditorialsForMetaDataAndParentNodeId(metadata, parentNodeId, sort);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new Editorials();
    }

    public ArrayList<BaseObject> getPromotionsForMetaDataAndParentNodeId(UniverseData.Metadata metadata, String parentNodeId) {
        // Like the editorials getter, this catches only IOException; on that failure it returns a
        // new empty list rather than null.
        try {
            return metaDataInteractor.getPromotionsForMetaDataAndParentNodeId(metadata, parentNodeId);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    public Nodes getCarouselsNodesForMetaDataAndParentNodeId(UniverseData.Metadata metadata,
                                                             String parentId, String contextId) {
        try {
            return metaDataInteractor.getCarouselsNodesForMetaDataAndParentNodeId(metadata, parentId, contextId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new Nodes();
    }

    public Nodes getCarouselsNodesForMetaDataAndParentNodeIdWithoutFilter(UniverseData.Metadata metadata,
                                                                          String parentId, String contextId) {
        try {
            return metaDataInteractor.getCarouselsNodesForMetaDataAndParentNodeIdWithoutFilter(metadata, parentId, contextId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new Nodes();
    }

    //------ Channels \\-----//
    public Channels getChannelsForMetaDataAndParentId(UniverseData.Metadata metadata, String parentID, String contextId) {
        try {
            return metaDataInteractor.getChannelsForMetaDataAndParentId(metadata, parentID, contextId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new Channels();
    }

    /**
     * Takes a single Channel and a Program, unlike the service forwarder, which takes Channels and
     * Programs objects.
     */
    public Programs getChannelProgramsForChannelAndMetaData(UniverseData.Metadata metadata, Channel channel, Program currentProgram, String contextId) {
        try {
            return metaDataInteractor.getChannelProgramsForChannelAndMetaData(metadata, channel, currentProgram, contextId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new Programs();
    }

    /**
     * Unlike the service forwarder, this takes a channel number rather than a Channels object.
     */
    public Programs getEPGChannelProgramsForChannelAndMetaData(UniverseData.Metadata metadata, int channelNumber, long startTime, long endTime) {
        try {
            return metaDataInteractor.getEPGChannelProgramsForChannelAndMetaData(metadata, channelNumber, startTime, endTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new Programs();
    }

    /**
     * Returns an empty Programs if the interactor fails for any channel request, not a partial
     * result.
     */
    public Programs getEPGDayProgramsForAllChannelsAndMetaData(UniverseData.Metadata metadata, String[] channelsIds, long startTime, long endTime) {
        try {
            return metaDataInteractor.getEPGDayProgramsForAllChannelsAndMetaData(metadata, channelsIds, startTime, endTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new Programs();
    }

    public Programs getChannelCurrentProgramForChannelAndMetaData(UniverseData.Metadata metadata, Channel channel, String contextId) {
        try {
            return metaDataInteractor.getChannelCurrentProgramForChannelAndMetaData(metadata, channel, contextId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new Programs();
    }

    public Programs getAllChannelsCurrentProgramsForMetaData(UniverseData.Metadata metadata, String[] channelsIds, String contextId) {
        try {
            return metaDataInteractor.getAllChannelsCurrentProgramForMetaData(metadata, channelsIds, contextId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new Programs();
    }

    //------ Utilities \\-----//

    public boolean fetchAppContent() {
        // Stage one runs here, synchronously. Only when the primary universe fetch returns true is
        // stage two handed to the service. A false result or an exception skips stage two and
        // returns false. If no binder is set, the method still returns true, but the continuation
        // is silently dropped.
        try {
            if (metaDataInteractor.fetchPrimaryUniverseContent()) {
                serviceActionContinueFetchAppContentAfterPrimaryUniverseFetched();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean continueFetchAppContentAfterPrimaryUniverseFetched() {
        // Unlike the other interactor calls, this has no try/catch, so any exception propagates to
        // the caller.
        return metaDataInteractor.continueFetchAppContentAfterPrimaryUniverseFetched();
    }

    public boolean checkMetaDataVersionCodeAndFetchRootIfNeeded(String newRootMetaDataVersion) {
        try {
            // Returns the interactor's verdict; an exception is printed and reported as false.
            return metaDataInteractor.checkMetaDataVersionCodeAndFetchRootIfNeeded(newRootMetaDataVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    //-------- Search ----//

    public Nodes getNodesForSearchResult(String nodeId, String parentId, String universeId) {
        try {
            return metaDataInteractor.getNodesForSearchResult(nodeId, parentId, universeId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new Nodes();
    }

    public Editorials getEditorialsForSearchResult(String editorialId, String parentId, String universeId) {
        // Catches only IOException, the same as the other editorials getter.
        try {
            return metaDataInteractor.getEditorialsForSearchResult(editorialId, parentId, universeId);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new Editorials();
    }

    //------- Getters \\---////

    public MetaDataInteractor getMetaDataInteractor() {
        return metaDataInteractor;
    }

    public void scheduleFetchRootDataAlarm(Activity activity) {
        // The interval is read from the global parameters on every call and cast to long. Both the
        // first trigger delay and the repeat period use it.
        long intervalInMinutes = (long) GeneralDeclaration.getInstance().getData().getGdParameters().getMetadataRetrievalInterval();

        // The first trigger is one full interval from now, not immediate. For example, an interval
        // of 30 minutes adds 1,800,000 ms to the current wall-clock time.
        Long time = new GregorianCalendar().getTimeInMillis() + TimeUnit.MINUTES.toMillis(intervalInMinutes);
        Intent intent = new Intent(activity, FetchRootDataAlarmReciever.class);
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP wakes the device at the trigger time. The fixed request code 1 with
        // FLAG_UPDATE_CURRENT yields a matching PendingIntent on each call, so calling this again
        // replaces the earlier alarm rather than adding a second one.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time, TimeUnit.MINUTES.toMillis(intervalInMinutes), PendingIntent.getBroadcast(activity, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }
}
