/*
 * Runs the app's startup chain of network calls in a fixed order, stopping at the first step that
 * fails and reporting the outcome as one boolean. A positive location check gates everything else.
 * Clearing the session, sending settings, default user data, the general declaration and, when
 * asked, the universe list then run in turn, each failing on a null or unsuccessful response.
 * Results are stored in app-wide state along the way: the IP flag, the platform ID and a new
 * universes stack manager in AppController, and the universe list in ApplicationContent.
 */
package il.net.sysazo.sharedvod.networking.interactors;

import il.velriza.tricom.networking.Pojo.ResponseInfo;
import il.velriza.tricom.networking.Pojo.UniverseData;
import il.velriza.tricom.networking.Pojo.UsersDefaultData;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ApplicationContent;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.managers.universe_stack_manager.UniversalsStackManager;
import il.net.sysazo.sharedvod.networking.models.UniverseContent;
import il.net.sysazo.sharedvod.networking.network_managers.LaunchNetworkManager;

import java.io.IOException;
import java.util.ArrayList;

public class LaunchInteractor {

    //Constructor
    public LaunchInteractor() {
        // The network manager is set up once per interactor, before launch() calls its static
        // methods.
        LaunchNetworkManager.init();
    }

    /**
     * Launch service sequences:
     * (1)  Check if IsraelIp
     * (2)  ClearSession
     * (3)  SetSetting
     * (4)  Get Default Users Data
     * (5)  GetGeneralDeclaration
     * (6)  GetUniverseData
     */
    //<editor-fold desc="Launch Implementation">
    public boolean launch(boolean loadUniverses) {
        try {
            // A negative or missing check ends the launch with false, and none of the later
            // requests are sent.
            if (isIsraeliIp()) {
                if (!clearSession())
                    return false;
                if (!setSettings())
                    return false;
                if (!getDefaultUsersData())
                    return false;
                if (!getGeneralDeclaration())
                    return false;
                // When loadUniverses is false the result rests only on the four steps above, and
                // the stored universe list and stack manager stay as they were.
                if (loadUniverses) {
                    return getUniverseData();
                }
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            // Any exception from a step, checked or not, is logged and turned into false, so
            // callers only ever see the boolean.
            e.printStackTrace();
            return false;
        }
    }
    //</editor-fold>

    //<editor-fold desc="Launch Service Sequences">
    private boolean isIsraeliIp() throws IOException {
        ResponseInfo responseInfo = LaunchNetworkManager.isIsraeliIp();
        // The app-wide flag is recorded even when the check is negative, so other code sees that
        // result too. Without a response the flag is left as it was.
        if (responseInfo != null)
            AppController.setIsIsraeliIp(responseInfo.isIsraelIpCheck());
        return (responseInfo != null && responseInfo.isIsraelIpCheck());
    }

    private boolean clearSession() throws IOException {
        ResponseInfo responseInfo = LaunchNetworkManager.clearSession();
        return (responseInfo != null && responseInfo.isSuccess());
    }

    private boolean setSettings() throws IOException {
        ResponseInfo responseInfo = LaunchNetworkManager.setSettings();
        return (responseInfo != null && responseInfo.isSuccess());
    }

    private boolean getDefaultUsersData() throws IOException {
        UsersDefaultData usersDefaultData = LaunchNetworkManager.getDefaultUsersData();
        // The platform ID is changed only when the response, its data and its client are all
        // present; otherwise the previous value stays.
        if (usersDefaultData != null && usersDefaultData.getData() != null && usersDefaultData.getData().getClient() != null) {
            if (!AppController.getIsContentVersion()) {
                AppController.setPlatformID(usersDefaultData.getData().getClient().getPlatformID());
            } else {
                // In the content version the server's platform ID is ignored and a fixed value is
                // stored instead.
                AppController.setPlatformID("100");
            }
        }
        // Success depends only on isSuccess, so a successful response without client data still
        // passes.
        return (usersDefaultData != null && usersDefaultData.isSuccess());
    }

    private boolean getUniverseData() throws IOException {
        ArrayList<UniverseContent>universeContentArrayList = new ArrayList<>();
        UniverseData universeData = LaunchNetworkManager.getUniverseData();
        if (universeData != null && universeData.getData() != null && universeData.getData().getUniverseArr() != null) {

            // Universes are copied in the order the server sent them.
            for (UniverseData.Universe universe : universeData.getData().getUniverseArr()) {
                universeContentArrayList.add(new UniverseContent(universe.getUniverseID(),universe.getUniverseMarketingname(),universe.getRootID()));
            }

            ApplicationContent.getInstance().setUniverseContentArrayList(universeContentArrayList);

            //the main-universe is the initial universe of the universalsStackManager
            AppController.setUniversalsStackManager(new UniversalsStackManager(universeContentArrayList, ContentHelperUtils.getMainUniverseId()));
        }
        // A successful response with no universe array still returns true, but leaves the stored
        // list and stack manager unchanged.
        return universeData != null && universeData.isSuccess();
    }

    private boolean getGeneralDeclaration() throws IOException {
        return LaunchNetworkManager.getGeneralDeclaration();
    }
    //</editor-fold>
}
