/*
 * Keeps one lazily created object that loads the NMP SDK, creates PakCore if needed, gives it the
 * activity, an operator vault read from a raw resource and a user store path, and then starts it.
 * createIfNeeded runs this setup once per process through a static flag, unless setCreated(false)
 * clears the flag. setContext must come before loadDorsafenSdk, which reads both stored contexts.
 * The DRM-agent and version methods then call PakCore.getInstance() directly. logMessage writes
 * PAK-prefixed debug lines through NMPLog.
 */
package il.net.sysazo.sharedvod;

import android.app.Activity;
import android.content.Context;

import il.velriza.tricom.login.UserLoginData;
import il.net.sysazo.sharedvod.ui.activities.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import dorsafen.cpak.api.IPakCoreLogProvider;
import dorsafen.cpak.api.PakCore;
import dorsafen.cpak.api.PakCoreAndroidPlatformParameters;
import dorsafen.nmp.sdk.NMPLog;
import dorsafen.nmp.sdk.NMPSDK;

public class DorsafenSdkInstance implements IPakCoreLogProvider{

    private static final String TAG = "DorsafenSdkInstance";
    /**
     * Set by setContext. The application context goes to NMPSDK.load, and the activity goes to
     * PakCore's platform parameters and is used for resource and file access.
     */
    Context applicationContext;
    Activity activity;
    private final int MESSAGE_SESSIONS_CHANGED = 1;
    private final int MESSAGE_STATE_CHANGED = 2;
    private static boolean created;
    private static DorsafenSdkInstance instance = null;
    String initializationPayloadForServer;


    public void setContext(Context applicationContext, Activity activity) {
        this.applicationContext = applicationContext;
        this.activity = activity;
    }

    public static void createIfNeeded(Context applicationContext, BaseActivity activity) {

        // The flag is set before loading, so a failure inside loadDorsafenSdk is not retried by a
        // later call.
        if (!isCreated()) {
            setCreated(true);
            getInstance().setContext(applicationContext, activity);
            getInstance().loadDorsafenSdk();
        }
    }

    public static DorsafenSdkInstance getInstance() {

        if (instance == null)
            instance = new DorsafenSdkInstance();

        return instance;
    }

    public void loadDorsafenSdk() {
        // load the NMP system
        NMPSDK.load(applicationContext);

        if (PakCore.getInstance() == null) {
            PakCore.createInstance();
        }

        PakCore pakCore = PakCore.getInstance();
        // The cast expects Android platform parameters. When they are null the vault setup is
        // skipped, but PakCore is still started.
        PakCoreAndroidPlatformParameters params = (PakCoreAndroidPlatformParameters) pakCore.getPlatformParameters();
        if (params != null) {
            params.setContext(activity);
            byte[] opvaultBuffer = null;
            InputStream is = null;
            // The vault resource is picked by Utils.getOpvaultName(). Any other name leaves is
            // null, so neither the vault buffer nor the user store path is set.
            if(Utils.getOpvaultName().equals("opvault_tricom")) {
                is = activity.getResources().openRawResource(R.raw.opvault_tricom);
            }else if(Utils.getOpvaultName().equals("opvault_next")){
                is = activity.getResources().openRawResource(R.raw.opvault_next);
            }
            if (is != null) {
                try {
                    // Copies the resource in 1024-byte chunks until read returns -1, so a
                    // 2500-byte vault is read as 1024, 1024 and 452 bytes.
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int len;
                    while ( (len = is.read(buffer)) != -1 ) {
                        output.write(buffer, 0, len);
                    }
                    opvaultBuffer = output.toByteArray();
                    output.close();

                    params.setOperatorVaultBuffer(opvaultBuffer);
                    params.setUserStoreFilePath(activity.getFilesDir().toString());
                    // close the input stream
                    is.close();
                } catch (IOException e) {
                    // A read failure is only printed. The vault and store path stay unset, and
                    // start() below still runs.
                    e.printStackTrace();
                }
            }
        }
        pakCore.start();
        pakCore.start();
    }

    public String getInitializationPayloadForServer(){
        // Requires loadDorsafenSdk to have run first; PakCore.getInstance() is null until
        // createInstance is called.
        initializationPayloadForServer = PakCore.getInstance().getDrmAgent().getInitializationPayloadForServer();
        return initializationPayloadForServer;
    }

    public void initializeDrmAgent() {
        try {

           // Passes the device secrets from the logged-in user's device initialisation response.
           // Any exception, including a null anywhere in that chain or a missing PakCore, is
           // printed and dropped.
           PakCore.getInstance().getDrmAgent().initialize(UserLoginData.getUser().
                   getDeviceInitialization().getClientInitialiseDeviceResponse().
                   getDevice().getSecrets());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getDorsafenSDkVersion() {
        return PakCore.getInstance().getVersion();
    }


    public static boolean isCreated() {
        return created;
    }

    public static void setCreated(boolean created) {
        DorsafenSdkInstance.created = created;
    }

    @Override
    public void logMessage(String msg) {
        NMPLog.d(TAG,"PAK-"+msg);

    }
}
