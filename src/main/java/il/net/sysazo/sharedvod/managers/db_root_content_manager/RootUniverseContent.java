package il.net.sysazo.sharedvod.managers.db_root_content_manager;

import io.realm.RealmObject;

/**
 * Realm row. DBUniverseContentManager always uses id 1 and keeps the root content of the
 * universes as the JSON text of UniversalsDataWerraper.createJsonObject().
 */
public class RootUniverseContent extends RealmObject {
    private long id;
    private String rootContent;

    public RootUniverseContent() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getRootContent() {
        return rootContent;
    }

    public void setRootContent(String rootContent) {
        this.rootContent = rootContent;
    }
}
