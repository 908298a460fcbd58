package app.signing;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElSharedResource;

/**
 * Cache of SftpFileEntry values keyed by session id and key. Every method takes the write lock, so
 * even lookups exclude one another.
 */
public final class FileEntryCache extends MessageBase {
  public final int capacity;
  public final ArrayList entries = new ArrayList();
  public final TElSharedResource lock = new TElSharedResource();

  public FileEntryCache() {
    capacity = 100;
  }

  /**
   * Returns the stored object itself, not a copy, or null when nothing matches. The first match in
   * list order wins.
   */
  public final SftpFileEntry get(long sessionId, String key) {
    lock.waitToWrite();
    try {
      FileEntryInfo fileEntry = null;
      // Walks forward from index 0. With an empty list, last is -1 and the body never runs.
      for (int i = 0, step = 1, last = entries.getCount() - 1; (step > 0) ? (i <= last) : (i >= last); i += step) {
        if (!((entries.get(i) instanceof FileEntryInfo) ? (FileEntryInfo) entries.get(i) : (FileEntryInfo) null).released && ((entries.get(i) instanceof FileEntryInfo) ? (FileEntryInfo) entries.get(i) : (FileEntryInfo) null).sessionId == sessionId && SBStrUtils.stringEquals(((entries.get(i) instanceof FileEntryInfo) ? (FileEntryInfo) entries.get(i) : (FileEntryInfo) null).key, (key))) {
          fileEntry = (entries.get(i) instanceof FileEntryInfo) ? (FileEntryInfo) entries.get(i) : (FileEntryInfo) null;
          break;
        }
      }
      return (fileEntry != null) ? fileEntry.entry : (SftpFileEntry) null;
    }
    finally {
      lock.done();
    }
  }

  /**
   * Stores a copy made with copyFrom, so later changes the caller makes to entry do not reach
   * the cache. No key check is made, so putting an existing key adds a second entry behind the
   * first.
   */
  public final void put(long sessionId, String key, SftpFileEntry entry) {
    lock.waitToWrite();
    try {
      // Reuse an entry that was marked as released before adding a new one.
      FileEntryInfo fileEntryInfo = null;
      for (int i = 0, count = entries.getCount(); (i < count); ++i) {
        if (((entries.get(i) instanceof FileEntryInfo) ? (FileEntryInfo) entries.get(i) : (FileEntryInfo) null).released) {
          fileEntryInfo = (entries.get(i) instanceof FileEntryInfo) ? (FileEntryInfo) entries.get(i) : (FileEntryInfo) null;
          break;
        }
      }
      if (fileEntryInfo == null) {
        fileEntryInfo = new FileEntryInfo();
        fileEntryInfo.released = false;
        fileEntryInfo.sessionId = sessionId;
        fileEntryInfo.key = key;
        fileEntryInfo.entry = new SftpFileEntry();
        fileEntryInfo.entry.copyFrom(entry);
        entries.add_2(fileEntryInfo);
      }
      else {
        fileEntryInfo.released = false;
        fileEntryInfo.sessionId = sessionId;
        fileEntryInfo.key = key;
        // On a reused entry, a null entry leaves the entry with no value.
        if (entry == null) {
          if (fileEntryInfo.entry != null) {
            fileEntryInfo.entry = null;
          }
        }
        else {
          if (fileEntryInfo.entry == null) {
            fileEntryInfo.entry = new SftpFileEntry();
          }
          fileEntryInfo.entry.copyFrom(entry);
        }
      }
    }
    finally {
      lock.done();
    }
  }

  public final void remove(long sessionId, String key) {
    lock.waitToWrite();
    try {
      for (int i = 0, count = entries.getCount(); (i < count); ++i) {
        if (!((entries.get(i) instanceof FileEntryInfo) ? (FileEntryInfo) entries.get(i) : (FileEntryInfo) null).released && ((entries.get(i) instanceof FileEntryInfo) ? (FileEntryInfo) entries.get(i) : (FileEntryInfo) null).sessionId == sessionId && SBStrUtils.stringEquals(((entries.get(i) instanceof FileEntryInfo) ? (FileEntryInfo) entries.get(i) : (FileEntryInfo) null).key, (key))) {
          // The entry is marked as released; it is dropped only once the cache exceeds its capacity.
          ((entries.get(i) instanceof FileEntryInfo) ? (FileEntryInfo) entries.get(i) : (FileEntryInfo) null).released = true;
          // An entry is only marked while the list holds at most capacity items. With 101 entries
          // a removal drops the list to 100; at 100 the entry is only marked.
          if (entries.getCount() > this.capacity) {
            if (((entries.get(i) instanceof FileEntryInfo) ? (FileEntryInfo) entries.get(i) : (FileEntryInfo) null).entry != null) {
              ((entries.get(i) instanceof FileEntryInfo) ? (FileEntryInfo) entries.get(i) : (FileEntryInfo) null).entry = null;
            }
            entries.removeAt(i);
          }
          break;
        }
      }
    }
    finally {
      lock.done();
    }
  }

  /**
   * Empties the whole list, released entries included, and detaches each entry's value first.
   */
  public final void clear() {
    lock.waitToWrite();
    try {
      for (int i = 0, count = entries.getCount(); (i < count); ++i) {
        if (((entries.get(i) instanceof FileEntryInfo) ? (FileEntryInfo) entries.get(i) : (FileEntryInfo) null).entry != null) {
          ((entries.get(i) instanceof FileEntryInfo) ? (FileEntryInfo) entries.get(i) : (FileEntryInfo) null).entry = null;
        }
      }
      entries.clear();
    }
    finally {
      lock.done();
    }
  }
}
