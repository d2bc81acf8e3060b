/*
 * Periodically asks the host API whether the session is open and, for background checks, triggers
 * the matching silent login on the LoginManager. startMonitoringState runs a repeating timer on
 * its own HandlerThread. It is guarded by a flag on AppController, so a call made while the flag
 * is set does nothing. stopAllProcesses quits that thread and clears pending callbacks. Results
 * arrive through Retrofit callbacks, and network failures and parse errors are ignored.
 */
package il.net.sysazo.sharedvod.managers;

import android.os.Handler;
import android.os.HandlerThread;

import com.google.gson.Gson;

import il.velriza.tricom.networking.HostAPIService;
import il.velriza.tricom.networking.Pojo.ResponseInfo;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.networking.helpers.NetworkService;
import il.net.sysazo.sharedvod.networking.managers.LoginManager;
import il.net.beldelix.ApplicationUrls;
import il.net.beldelix.GeneralDeclaration;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SessionManager {
    private HostAPIService hostAPIService;
    private LoginManager loginManager;
    private Handler handler;
    private HandlerThread thread;

    public SessionManager() {
        hostAPIService = NetworkService.getHostNetworkService(getHostBaseUrl());
        loginManager = AppController.getLoginManager();

    }

    public void startMonitoringState() {
        if (!AppController.isMonitoringSessionState()) {//Avoid double run
            int delay;
            AppController.setMonitoringSessionState(true);
            HandlerThread handlerThread = getNewThread();
            // The thread must be started before getLooper, which returns a looper only for a
            // running thread.
            handlerThread.start();
            // Drops callbacks queued on a previous handler before that handler is replaced.
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
            handler = new Handler(handlerThread.getLooper());
            // The interval comes from the general parameters in minutes and is converted to ms,
            // with 0 meaning the 14 minute default. Example: 10 gives 10*60*1000 = 600000 ms.
            if (GeneralDeclaration.getInstance().getData().getGdParameters().getOpenSessionTimerAtMin() == 0) {
                delay = 14 * 60 * 1000;// 14 min default
            } else {
                delay = GeneralDeclaration.getInstance().getData().getGdParameters().getOpenSessionTimerAtMin() * 60 * 1000;
            }
            final int finalDelay = delay;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Timer checks pass false, so their response is not parsed. The runnable then
                    // reposts itself, so the check repeats every finalDelay.
                    getSessionState(false);
                    handler.postDelayed(this, finalDelay);
                }
            }, delay);
        }
    }


    public void getSessionState(final boolean isBackGround){
        hostAPIService.SessionOpen("api/android/1.0/SessionOpen/").enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                if (response.isSuccessful()) {
                    // Only background checks act on the response. startMonitoringState here makes
                    // sure the timer runs and does nothing if the flag is already set.
                    if(isBackGround) {
                        try {
                            startMonitoringState();
                            Gson gson = new Gson();
                            String myResponse = response.body().string();
                            ResponseInfo jsonResponse = gson.fromJson(myResponse, ResponseInfo.class);
                            // The data field is serialized again and read as a JSON object. A
                            // boolean "value" picks the open or the closed silent login, and a
                            // missing key does nothing.
                            JSONObject object = new JSONObject(jsonResponse.getData().toString());

                            if (object.has("value")) {
                                if (object.getBoolean("value")) {
                                    loginManager.serviceActionStartSilentLoginSessionOpenFromSessionManager();
                                } else {
                                    loginManager.serviceActionStartSilentLoginSessionClosedFromSessionManager();
                                }
                            }

                        } catch (Exception e) {

                        }
                    }
                }
            }


            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });


    }

    /**
     * Keeps the new thread in the field so that stopAllProcesses can quit it.
     */
    public HandlerThread getNewThread() {
        thread = new HandlerThread("SessionStateThread");
        return thread;
    }

    public HandlerThread getThread() {
        return thread;
    }

    //GET HOST BASE URL
    private String getHostBaseUrl() {
        return ApplicationUrls.HOST_BASE_DEV_URL;
    }

    /**
     * Clears the field before quitting, so getThread then returns null. The handler object is kept
     * but emptied of pending callbacks.
     */
    public void stopAllProcesses() {
        if(thread != null){
            HandlerThread oldThread = thread;
            thread = null;
            oldThread.quit();
        }
        if(handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
