package il.net.sysazo.sharedvod.managers.db_offline_data_manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import il.net.beldelix.SideMenuObject;
import il.velriza.tricom.networking.Pojo.UniverseData;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import io.realm.Realm;
import io.realm.RealmResults;

/**
 * What the app needs when it starts or falls back without a network: the bottom bar universes,
 * the side menu, the GD translations and parameters (one row each, id 1, as JSON text), the menu
 * and bottom bar icons (by path), and a queue of play logs waiting to be sent.
 * All writes are synchronous, so a read right after sees them.
 */
public class DBOfflineDataManager {

    public DBOfflineDataManager() {
    }

    /**
     * A null object leaves the stored universes as they are.
     */
    public void insertUniversArray(final JSONObject universeArray) {
        if (universeArray == null) return;
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                UniverseArrayItems items = realm.where(UniverseArrayItems.class).equalTo("id", 1)
                        .findFirst();
                if (items == null) {
                    items = realm.createObject(UniverseArrayItems.class);
                    items.setId(1);
                }
                items.setUniverseArray(universeArray.toString());
            }
        });
        realm.close();
    }

    /**
     * Never null: with nothing stored the list is empty. The universes have no screen types.
     */
    public ArrayList<UniverseData.Universe> getBottomBarList() {
        Realm realm = Realm.getDefaultInstance();
        try {
            UniverseArrayItems items = realm.where(UniverseArrayItems.class).equalTo("id", 1)
                    .findFirst();
            if (items == null) return new ArrayList<>();
            return OfflineJsonHandler.parseUniverseArray(items.getUniverseArray());
        } finally {
            realm.close();
        }
    }

    /**
     * A null object leaves the stored side menu as it is.
     */
    public void insertSideMenuArray(final JSONObject sideMenuArray) {
        if (sideMenuArray == null) return;
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                SideMenuItems items = realm.where(SideMenuItems.class).equalTo("id", 1)
                        .findFirst();
                if (items == null) {
                    items = realm.createObject(SideMenuItems.class);
                    items.setId(1);
                }
                items.setSideMenuItems(sideMenuArray.toString());
            }
        });
        realm.close();
    }

    /**
     * Null when no side menu was ever stored, which callers read as "no offline data".
     */
    public ArrayList<SideMenuObject> getSideMenuList() {
        Realm realm = Realm.getDefaultInstance();
        try {
            SideMenuItems items = realm.where(SideMenuItems.class).equalTo("id", 1)
                    .findFirst();
            if (items == null || items.getSideMenuItems() == null) return null;
            return OfflineJsonHandler.parseSideMenuArray(items.getSideMenuItems());
        } finally {
            realm.close();
        }
    }

    /**
     * A null object (GD not loaded yet) leaves the stored translations as they are.
     */
    public void insertTranslationsArray(final JSONObject translations) {
        if (translations == null) return;
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                TranslationsItems items = realm.where(TranslationsItems.class).equalTo("id", 1)
                        .findFirst();
                if (items == null) {
                    items = realm.createObject(TranslationsItems.class);
                    items.setId(1);
                }
                items.setTranslationsItems(translations.toString());
            }
        });
        realm.close();
    }

    /**
     * Never null: with nothing stored the object is empty.
     */
    public JSONObject getTranslationsArray() {
        Realm realm = Realm.getDefaultInstance();
        try {
            TranslationsItems items = realm.where(TranslationsItems.class).equalTo("id", 1)
                    .findFirst();
            return toJsonObject(items != null ? items.getTranslationsItems() : null);
        } finally {
            realm.close();
        }
    }

    /**
     * A null object (GD not loaded yet) leaves the stored parameters as they are.
     */
    public void insertGDParametersArray(final JSONObject gdParameters) {
        if (gdParameters == null) return;
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                GDParameters items = realm.where(GDParameters.class).equalTo("id", 1)
                        .findFirst();
                if (items == null) {
                    items = realm.createObject(GDParameters.class);
                    items.setId(1);
                }
                items.setGdParameters(gdParameters.toString());
            }
        });
        realm.close();
    }

    /**
     * Never null: with nothing stored the object is empty.
     */
    public JSONObject getGDParametersArray() {
        Realm realm = Realm.getDefaultInstance();
        try {
            GDParameters items = realm.where(GDParameters.class).equalTo("id", 1)
                    .findFirst();
            return toJsonObject(items != null ? items.getGdParameters() : null);
        } finally {
            realm.close();
        }
    }

    /**
     * Stores the bytes under the path, replacing those of an earlier image with the same path.
     */
    public void insertImage(final String imagePath, final byte[] imageByteArray) {
        if (imagePath == null || imageByteArray == null) return;
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    OfflineImage image = realm.where(OfflineImage.class).equalTo("imagePath", imagePath)
                            .findFirst();
                    if (image == null) {
                        image = realm.createObject(OfflineImage.class);
                        image.setImagePath(imagePath);
                    }
                    image.setImageByteArray(imageByteArray);
                }
            });
        } finally {
            realm.close();
        }
    }

    public boolean imageExist(String imagePath) {
        return findImageBytes(imagePath) != null;
    }

    /**
     * Null when no image is stored under the path or its bytes are not an image.
     */
    public Bitmap getOfflineImageBitmap(String imagePath) {
        byte[] bytes = findImageBytes(imagePath);
        if (bytes == null) return null;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Queues a play log. The stored row gets the next id (highest stored id + 1), whatever id
     * the item carries.
     */
    public void insertOfflineLoggerItem(final OfflineLoggerItem item) {
        if (item == null) return;
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    Number maxId = realm.where(OfflineLoggerItem.class).max("id");
                    OfflineLoggerItem stored = realm.createObject(OfflineLoggerItem.class);
                    stored.setId(maxId == null ? 1 : maxId.longValue() + 1);
                    stored.setAccountNumber(item.getAccountNumber());
                    stored.setEventId(item.getEventId());
                    stored.setParam1(item.getParam1());
                    stored.setAssetID(item.getAssetID());
                    stored.setAssetName(item.getAssetName());
                    stored.setPhone(item.getPhone());
                }
            });
        } finally {
            realm.close();
        }
    }

    /**
     * The queued play logs, oldest first. Never null.
     */
    public ArrayList<OfflineLoggerItem> fetchOfflineLoggerItemsArray() {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<OfflineLoggerItem> items = realm.where(OfflineLoggerItem.class).findAll()
                .sort("id");
        return new ArrayList<>(items);
    }

    public boolean offlineLoggerItemsExist() {
        Realm realm = Realm.getDefaultInstance();
        try {
            return realm.where(OfflineLoggerItem.class).findFirst() != null;
        } finally {
            realm.close();
        }
    }

    /**
     * Called once the log was sent. An id no longer stored is ignored.
     */
    public void deleteOfflineLoggerItem(final long id) {
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    OfflineLoggerItem item = realm.where(OfflineLoggerItem.class).equalTo("id", id)
                            .findFirst();
                    if (item != null) {
                        item.deleteFromRealm();
                    }
                }
            });
        } finally {
            realm.close();
        }
    }

    private byte[] findImageBytes(String imagePath) {
        if (imagePath == null) return null;
        Realm realm = Realm.getDefaultInstance();
        try {
            OfflineImage image = realm.where(OfflineImage.class).equalTo("imagePath", imagePath)
                    .findFirst();
            return image != null ? image.getImageByteArray() : null;
        } finally {
            realm.close();
        }
    }

    private JSONObject toJsonObject(String json) {
        if (json == null) return new JSONObject();
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }
}
