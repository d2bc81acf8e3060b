/*
 * Returns the install UUID kept in PrefsStore, creating, lowercasing and saving a random one on
 * the first call when none is stored.
 */
package net.ixvino.artisdk.impl.identity;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

import net.ixvino.artisdk.impl.prefs.PrefsStore;
import net.ixvino.artisdk.impl.util.Logger;

/**
 * Generates a random UUID on first use, persists it and returns it.
 */
public class UuidProvider {

    private static final String TAG = "HDK:: "+UuidProvider.class.getSimpleName();

    public static String getOrCreateUuid(Context context) {
        String uuid = "";
        try {
            uuid = PrefsStore.getInstance(context).getUuid();

            if (TextUtils.isEmpty(uuid)) {
                uuid = UUID.randomUUID().toString();

                if (!TextUtils.isEmpty(uuid)) {
                    uuid = uuid.toLowerCase();
                    PrefsStore.getInstance(context).setIdentifiers(uuid, "0");
                }
            }

        } catch (Exception e) {
            // Any failure is logged and the value reached so far is returned: empty if reading
            // failed, or a new unsaved UUID if saving failed.
            Logger.error(TAG, "", e);
        }
        Logger.debug(TAG, "UUID: " + uuid);
        return uuid;
    }
}
