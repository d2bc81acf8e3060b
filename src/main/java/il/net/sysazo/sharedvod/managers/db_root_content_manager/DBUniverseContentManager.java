/*
 * Stores the universes' root content as JSON text in one Realm row with id 1, using a synchronous
 * insert or an asynchronous update depending on whether rootContentExist finds that row with text.
 * Each method opens its own default Realm instance and closes it once its work ends.
 */
package il.net.sysazo.sharedvod.managers.db_root_content_manager;

import org.json.JSONObject;

import io.realm.Realm;

/**
 * Keeps one RootUniverseContent row, looked up by id 1: the universes' root content fetched at
 * launch, as JSON text.
 */
public class DBUniverseContentManager {

    public DBUniverseContentManager() {
    }

    /**
     * A first insert is synchronous; a later one replaces the text asynchronously, so a read
     * right after may still see the old text. A null object stores nothing.
     */
    public void insertRootUniverseContent(JSONObject rootUniverseContent) {
        if (rootUniverseContent == null) return;
        // The existence check picks between creating the row and rewriting the text of the one
        // already there.
        if (rootContentExist()) {
            updateRootContent(rootUniverseContent.toString());
        } else insertRootContent(rootUniverseContent.toString());
    }

    private void insertRootContent(String rootContent) {
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            RootUniverseContent content = realm.createObject(RootUniverseContent.class);
            content.setId(1);
            content.setRootContent(rootContent);
            realm.commitTransaction();
        } finally {
            // If a step before commitTransaction threw, the open transaction is cancelled first,
            // so the Realm is never closed mid-transaction.
            if (realm.isInTransaction()) realm.cancelTransaction();
            realm.close();
        }
    }

    private void updateRootContent(final String rootContent) {
        // This instance stays open until the background transaction finishes, and either callback
        // closes it.
        final Realm realm = Realm.getDefaultInstance();
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm bgRealm) {
                RootUniverseContent content =
                        bgRealm.where(RootUniverseContent.class)
                                .equalTo("id", 1)
                                .findFirst();
                // If the row is gone by the time the background transaction runs, nothing is
                // written.
                if (content != null) {
                    content.setRootContent(rootContent);
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                realm.close();
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                realm.close();
            }
        });
    }

    public boolean rootContentExist() {
        Realm realm = Realm.getDefaultInstance();
        try {
            RootUniverseContent content = realm.where(RootUniverseContent.class).equalTo("id", 1)
                    .findFirst();
            // A row whose text is null counts as absent.
            return content != null && content.getRootContent() != null;
        } finally {
            realm.close();
        }
    }
}
