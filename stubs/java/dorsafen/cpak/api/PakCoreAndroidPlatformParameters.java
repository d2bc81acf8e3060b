// Stand-in for the PakCore DRM agent SDK (dorsafen.cpak.api), which is not served: the Android
// platform settings the agent needs before PakCore.start.
package dorsafen.cpak.api;

import android.content.Context;

public class PakCoreAndroidPlatformParameters {

    private Context context;
    private byte[] operatorVaultBuffer;
    private String userStoreFilePath;

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setOperatorVaultBuffer(byte[] operatorVaultBuffer) {
        this.operatorVaultBuffer = operatorVaultBuffer == null ? null : operatorVaultBuffer.clone();
    }

    public byte[] getOperatorVaultBuffer() {
        return operatorVaultBuffer == null ? null : operatorVaultBuffer.clone();
    }

    public void setUserStoreFilePath(String userStoreFilePath) {
        this.userStoreFilePath = userStoreFilePath;
    }

    public String getUserStoreFilePath() {
        return userStoreFilePath;
    }
}
