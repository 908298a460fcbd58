/*
 * Maps long keys to copies of key material, kept as a list of reusable slots guarded by one shared
 * lock whose write side each method takes. Removing a key marks its slot pending rather than
 * deleting it, and putValue reuses the first pending slot before appending a new one. Lookups skip
 * pending slots, so a removed key reads as null until it is stored again. A slot leaves the list
 * only when it is removed while the list holds more than capacity entries.
 */
package app.signing;

import obnorix.Base.ArrayList;
import obnorix.Base.TElSharedResource;

public final class EntryCache extends MessageBase {

  public final ArrayList entries = new ArrayList();

  public final TElSharedResource lock = new TElSharedResource();

  /**
   * Threshold for physically removing slots; for example, with 101 slots a removal deletes the
   * slot and leaves 100, while with 100 it only marks it pending.
   */
  public final int capacity = 100;

  public final KeyMaterialRecord getValue(long key) {
    lock.waitToWrite();
    try {
      KeyMaterialRecord result;
      var count = entries.getCount();
      SlotRecord slot = null;
      for (int i = 0; i <= count - 1; ++i) {
        var entry = entries.get(i);
        var cacheRecord = entry instanceof SlotRecord ? (SlotRecord) entry : null;
        // Slots marked pending are skipped, so only the first live slot with this key is
        // considered.
        if (!cacheRecord.pending && cacheRecord.offset == key) {
          entry = entries.get(i);
          slot = entry instanceof SlotRecord ? (SlotRecord) entry : null;
          break;
        }
      }
      // The stored record itself is returned, not a copy, so callers see later changes made
      // through putValue on a reused slot.
      if (slot != null) result = slot.entry;
      else result = null;
      return result;
    } finally {
      lock.done();
    }
  }

  public final void removeEntry(long key) {
    lock.waitToWrite();
    try {
      var count = entries.getCount();
      for (int i = 0; i <= count - 1; ++i) {
        var entry = entries.get(i);
        var cacheRecord = entry instanceof SlotRecord ? (SlotRecord) entry : null;
        // Pending slots are not skipped here, and only the first slot carrying the key is affected
        // before the loop stops.
        if (cacheRecord.offset == key) {
          entry = entries.get(i);
          cacheRecord = entry instanceof SlotRecord ? (SlotRecord) entry : null;
          cacheRecord.pending = true;

          // Freed slots stay for reuse; they are dropped only once the list exceeds its capacity.
          if (entries.getCount() > capacity) {
            entry = entries.get(i);
            cacheRecord = entry instanceof SlotRecord ? (SlotRecord) entry : null;

            if (cacheRecord.entry != null) {

              entry = entries.get(i);
              cacheRecord = entry instanceof SlotRecord ? (SlotRecord) entry : null;
              // The record reference is cleared before the slot leaves the list.
              cacheRecord.entry = null;
            }

            // Removing at index i during the scan is sound only because the loop breaks right
            // after.
            entries.removeAt(i);
          }
          break;
        }
      }
    } finally {
      lock.done();
    }
  }

  public final void putValue(long key, KeyMaterialRecord material) {
    lock.waitToWrite();
    try {
      var count = entries.getCount();
      SlotRecord cacheRecord = null;

      // Reuse the first freed slot, if any.
      for (int i = 0; i <= count - 1; ++i) {
        var entry = entries.get(i);
        var candidate = entry instanceof SlotRecord ? (SlotRecord) entry : null;
        if (candidate.pending) {

          entry = entries.get(i);
          cacheRecord = entry instanceof SlotRecord ? (SlotRecord) entry : null;
          break;
        }
      }

      if (cacheRecord != null) {
        // A reused slot becomes live again under the new key, dropping whatever key it had before.
        cacheRecord.pending = false;
        cacheRecord.offset = key;

        // A new copy is made unless the slot already holds this exact instance; a null material
        // leaves the reused slot with no record.
        if (cacheRecord.entry != material) {

          if (cacheRecord.entry != null) {
            cacheRecord.entry = null;
          }

          if (material != null) {
            cacheRecord.entry = new KeyMaterialRecord();
            cacheRecord.entry.copyFrom(material);
          }
        }
      } else {
        // With no pending slot, a new live slot holding a copy of the material is appended, so the
        // list grows by one.
        cacheRecord = new SlotRecord();
        cacheRecord.pending = false;
        cacheRecord.offset = key;
        cacheRecord.entry = new KeyMaterialRecord();
        cacheRecord.entry.copyFrom(material);

        entries.add_2(cacheRecord);
      }
    } finally {
      lock.done();
    }
  }
}
