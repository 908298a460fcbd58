/*
 * Caches byte payloads under one write lock that every method takes and releases in finally. The
 * key is a provider id, held in each record's size field, plus an address, held in name. A record
 * with compressed set is free: release marks a record free, and store or storeRange reuse a free
 * record before appending a new one. The list therefore shrinks only when release finds more than
 * capacity records, or when clearAll runs.
 */
package app.signing;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElSharedResource;

public final class ResponseCache extends MessageBase {
    /**
     * Once the list holds more than this many records (e.g. 101), release removes the freed record
     * instead of keeping it.
     */
    public final int capacity = 100;
    public final ArrayList entries = new ArrayList();
    public final TElSharedResource lock = new TElSharedResource();

    public ResponseCache() {}

    /**
     * Takes the last free record scanned, stopping early at one whose content length equals the
     * payload's or after passing over 20 mismatches. With free lengths 16, 32 and 64 and a 32-byte
     * payload, it takes the second. No in-use record with the same key is looked for, so
     * duplicates can exist, and load returns whichever comes first in the list.
     */
    public final void store(long providerId, String address, byte[] payload) {
        // A null payload counts as length 0 and can never take the in-place copy branch.
        int size = payload != null ? payload.length : 0;
        this.lock.waitToWrite();
        try {
            CacheRecord winner = null;
            int skipped = 0;
            for (int i = 0, __end = this.entries.getCount() - 1; i <= __end; ++i) {
                if (!((CacheRecord)this.entries.get(i)).compressed) continue;
                winner = (CacheRecord)this.entries.get(i);
                int currentSize = winner.content != null ? winner.content.length : 0;
                if (currentSize == size || skipped >= 20) break;
                skipped++;
            }
            if (winner != null) {
                winner.compressed = false;
                winner.size = providerId;
                winner.name = address;
                int currentSize = winner.content != null ? winner.content.length : 0;
                // With equal nonzero lengths the existing array is overwritten in place, with no new
                // allocation.
                if (currentSize == size && size > 0) System.arraycopy(payload, 0, winner.content, 0, size);
                else winner.content = ValueUtils.cloneBytes(payload);
            } else {
                CacheRecord newOne = new CacheRecord();
                newOne.compressed = false;
                newOne.size = providerId;
                newOne.name = address;
                newOne.content = ValueUtils.cloneBytes(payload);
                this.entries.add_2(newOne);
            }
        } finally {
            this.lock.done();
        }
    }

    /**
     * Returns the record's own array, not a copy. Once the entry is released, a later store of the
     * same length can overwrite the bytes the caller holds.
     */
    public final byte[] load(long providerId, String address) {
        byte[] result = null;
        this.lock.waitToWrite();
        try {
            CacheRecord found = null;
            for (int i = 0, __end = this.entries.getCount() - 1; i <= __end; ++i) {
                if (!((CacheRecord)this.entries.get(i)).compressed && ((CacheRecord)this.entries.get(i)).size == providerId && SBStrUtils.stringEquals(((CacheRecord)this.entries.get(i)).name, address)) {
                    found = (CacheRecord)this.entries.get(i);
                    break;
                }
            }
            if (found != null) result = found.content;
            else result = ValueUtils.resizeBytes(0, (byte[])null);
        } finally {
            this.lock.done();
        }
        return result;
    }

    /**
     * Only the first in-use record with the key is freed. A key that is not present changes
     * nothing.
     */
    public final void release(long providerId, String address) {
        this.lock.waitToWrite();
        try {
            for (int i = 0, __end = this.entries.getCount() - 1; i <= __end; ++i) {
                if (((CacheRecord)this.entries.get(i)).compressed || ((CacheRecord)this.entries.get(i)).size != providerId ||
                    !SBStrUtils.stringEquals(((CacheRecord)this.entries.get(i)).name, address)) continue;
                ((CacheRecord)this.entries.get(i)).compressed = true;
                if (this.entries.getCount() > this.capacity) {
                    CacheRecord victim = (CacheRecord)this.entries.get(i);
                    this.entries.removeAt(i);
                }
                break;
            }
        } finally {
            this.lock.done();
        }
    }

    /**
     * Same reuse rules as store, applied to length bytes of buffer starting at offset.
     */
    public final void storeRange(long providerId, String address, byte[] buffer, int offset, int length) {
        this.lock.waitToWrite();
        try {
            CacheRecord winner = null;
            int skipped = 0;
            for (int i = 0, __end = this.entries.getCount() - 1; i <= __end; ++i) {
                if (!((CacheRecord)this.entries.get(i)).compressed) continue;
                winner = (CacheRecord)this.entries.get(i);
                int currentSize = winner.content != null ? winner.content.length : 0;
                if (currentSize == length || skipped >= 20) break;
                skipped++;
            }
            if (winner != null) {
                winner.compressed = false;
                winner.size = providerId;
                winner.name = address;
                int currentSize = winner.content != null ? winner.content.length : 0;
                if (currentSize == length && length > 0) System.arraycopy(buffer, offset, winner.content, 0, length);
                else winner.content = ValueUtils.copyRange(buffer, offset, length);
            } else {
                CacheRecord newOne = new CacheRecord();
                newOne.compressed = false;
                newOne.size = providerId;
                newOne.name = address;
                newOne.content = ValueUtils.copyRange(buffer, offset, length);
                this.entries.add_2(newOne);
            }
        } finally {
            this.lock.done();
        }
    }

    public final void clearAll() {
        this.lock.waitToWrite();
        try {
            for (int i = 0, __end = this.entries.getCount() - 1; i <= __end; ++i) {
                CacheRecord victim = (CacheRecord)this.entries.get(i);
            }
            // Drops every record, free or in use, in one step.
            this.entries.clear();
        } finally {
            this.lock.done();
        }
    }
}
