package dorsafen.nmp.sdk.drm;

import java.util.ArrayList;

/**
 * Told when the player meets encrypted content, before it asks the DRM layer for keys.
 */
public interface OnEncryptedListener {

    /**
     * @param encryptionInfo what the player found about the encryption (key URIs, content ids,
     *                       DRM system names), one entry per key
     */
    void onEncrypted(ArrayList encryptionInfo);
}
