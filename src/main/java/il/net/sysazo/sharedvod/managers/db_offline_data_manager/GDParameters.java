package il.net.sysazo.sharedvod.managers.db_offline_data_manager;

import io.realm.RealmObject;

/**
 * Realm row for offline mode. DBOfflineDataManager always uses id 1 and keeps the GD parameters
 * object as JSON text.
 */
public class GDParameters extends RealmObject {
    private long id;
    private String gdParameters;

    public GDParameters() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getGdParameters() {
        return gdParameters;
    }

    public void setGdParameters(String gdParameters) {
        this.gdParameters = gdParameters;
    }
}
