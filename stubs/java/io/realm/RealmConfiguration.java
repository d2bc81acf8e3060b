// Stand-in for io.realm.RealmConfiguration of the Realm database (realm-android-library), whose
// native runtime doesn't load on a JVM. It names an in-memory store (see RealmStore): the
// encryption key is checked for its size as Realm does, then kept unused (nothing is encrypted).
package io.realm;

import java.io.File;

/**
 * The Realm a caller opens: its file name inside the files folder of the context given to
 * Realm.init, its schema version and the migration that takes an older store to that version.
 */
public class RealmConfiguration {

    private static final int KEY_LENGTH = 64;

    final String path;
    final long schemaVersion;
    final RealmMigration migration;
    final byte[] encryptionKey;

    private RealmConfiguration(Builder builder) {
        this.path = new File(builder.directory, builder.fileName).getAbsolutePath();
        this.schemaVersion = builder.schemaVersion;
        this.migration = builder.migration;
        this.encryptionKey = builder.key;
    }

    public static class Builder {
        private final File directory;
        private String fileName = Realm.DEFAULT_REALM_NAME;
        private long schemaVersion;
        private RealmMigration migration;
        private byte[] key;

        /**
         * Like Realm's, it needs Realm.init first: the file lives in that context's files folder.
         */
        public Builder() {
            if (Realm.applicationContext == null) {
                throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
            }
            this.directory = Realm.applicationContext.getFilesDir();
        }

        public Builder name(String filename) {
            if (filename == null || filename.isEmpty()) {
                throw new IllegalArgumentException("A non-empty filename must be provided");
            }
            this.fileName = filename;
            return this;
        }

        public Builder encryptionKey(byte[] key) {
            if (key == null) {
                throw new IllegalArgumentException("A non-null key must be provided");
            }
            if (key.length != KEY_LENGTH) {
                throw new IllegalArgumentException(String.format(java.util.Locale.US,
                        "The provided key must be %s bytes. Yours was: %s", KEY_LENGTH, key.length));
            }
            this.key = key.clone();
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            if (schemaVersion < 0) {
                throw new IllegalArgumentException("Realm schema version numbers must be 0 (zero) or higher. Yours was: " + schemaVersion);
            }
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            if (migration == null) {
                throw new IllegalArgumentException("A non-null migration must be provided");
            }
            this.migration = migration;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
