/*
 * Builds a fresh in-memory certificate storage from a list of certificate entries and records the
 * timestamp and label passed with it.
 */
package app.signing;

import obnorix.Base.TElMemoryCertStorage;

public final class CertStorageHolder {
    public TElMemoryCertStorage certStorage;
    public long timestamp;
    public String label;

    public final void initialize(long timestamp, String label, CertificateSpecList source) {
        this.certStorage = new TElMemoryCertStorage(null);

        // A null source leaves the new storage empty.
        if (source != null) {
            int i = 0;

            for (int cnt = source.items.size(); i < cnt; ++i) {
                this.certStorage.add(source.getEntry(i).data, false);
            }
        }

        this.timestamp = timestamp;
        this.label = label;
    }
}
