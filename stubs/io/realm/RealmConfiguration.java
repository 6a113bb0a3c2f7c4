// Stand-in for Realm Java's io.realm.RealmConfiguration: the file (default.realm in the files dir given to
// Realm.init), the schema version and the migration.
package io.realm;

import java.io.File;

public class RealmConfiguration {
    final File file;
    final long version;
    final RealmMigration migration;

    private RealmConfiguration(File file, long version, RealmMigration migration) {
        this.file = file;
        this.version = version;
        this.migration = migration;
    }

    public static class Builder {
        private final File dir = Realm.dir;
        private long version;
        private RealmMigration migration;

        public Builder() {
            if (dir == null) throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
        }

        public Builder schemaVersion(long version) {
            if (version < 0) throw new IllegalArgumentException("Realm schema version numbers must be 0 (zero) or higher. Yours was: " + version);
            this.version = version;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            // A null migration is accepted here, unlike Realm, which throws
            // IllegalArgumentException for it.
            this.migration = migration;
            return this;
        }

        public RealmConfiguration build() { return new RealmConfiguration(new File(dir, "default.realm"), version, migration); }
    }
}
