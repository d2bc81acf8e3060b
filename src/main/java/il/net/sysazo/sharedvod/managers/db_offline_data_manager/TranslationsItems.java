package il.net.sysazo.sharedvod.managers.db_offline_data_manager;

import io.realm.RealmObject;

/**
 * Realm row for offline mode. DBOfflineDataManager always uses id 1 and keeps the GD
 * translations object as JSON text.
 */
public class TranslationsItems extends RealmObject {
    private long id;
    private String translationsItems;

    public TranslationsItems() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTranslationsItems() {
        return translationsItems;
    }

    public void setTranslationsItems(String translationsItems) {
        this.translationsItems = translationsItems;
    }
}
