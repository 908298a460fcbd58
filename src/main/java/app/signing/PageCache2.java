package app.signing;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElSharedResource;

/**
 * Cache of SftpFileEntry values keyed by file size and name. Every method takes the write lock, so
 * even lookups exclude one another.
 */
public final class PageCache2 extends MessageBase {
  public final int capacity;
  public final ArrayList entries = new ArrayList();
  public final TElSharedResource lock = new TElSharedResource();

  public PageCache2() {
    capacity = 100;
  }

  /**
   * Returns the stored object itself, not a copy, or null when nothing matches. The first match in
   * list order wins.
   */
  public final SftpFileEntry get(long fileSize, String fileName) {
    lock.waitToWrite();
    try {
      FileEntryInfo fileEntry = null;
      // Walks forward from index 0. With an empty list, last is -1 and the body never runs.
      for (int i = 0, step = 1, last = entries.getCount() - 1; (step > 0) ? (i <= last) : (i >= last); i += step) {
        if (!((entries.get(i) instanceof FileEntryInfo) ? (FileEntryInfo) entries.get(i) : (FileEntryInfo) null).encrypted && ((entries.get(i) instanceof FileEntryInfo) ? (FileEntryInfo) entries.get(i) : (FileEntryInfo) null).fileSize == fileSize && SBStrUtils.stringEquals(((entries.get(i) instanceof FileEntryInfo) ? (FileEntryInfo) entries.get(i) : (FileEntryInfo) null).fileName, (fileName))) {
          fileEntry = (entries.get(i) instanceof FileEntryInfo) ? (FileEntryInfo) entries.get(i) : (FileEntryInfo) null;
          break;
        }
      }
      return (fileEntry != null) ? fileEntry.entryType : (SftpFileEntry) null;
    }
    finally {
      lock.done();
    }
  }

  /**
   * Stores a copy made with copyFrom, so later changes the caller makes to entryType do not reach
   * the cache. No key check is made, so putting an existing key adds a second entry behind the
   * first.
   */
  public final void put(long fileSize, String fileName, SftpFileEntry entryType) {
    lock.waitToWrite();
    try {
      // Reuse an entry that was marked as released before adding a new one.
      FileEntryInfo fileEntryInfo = null;
      for (int i = 0, count = entries.getCount(); (i < count); ++i) {
        if (((entries.get(i) instanceof FileEntryInfo) ? (FileEntryInfo) entries.get(i) : (FileEntryInfo) null).encrypted) {
          fileEntryInfo = (entries.get(i) instanceof FileEntryInfo) ? (FileEntryInfo) entries.get(i) : (FileEntryInfo) null;
          break;
        }
      }
      if (fileEntryInfo == null) {
        fileEntryInfo = new FileEntryInfo();
        fileEntryInfo.encrypted = false;
        fileEntryInfo.fileSize = fileSize;
        fileEntryInfo.fileName = fileName;
        fileEntryInfo.entryType = new SftpFileEntry();
        fileEntryInfo.entryType.copyFrom(entryType);
        entries.add_2(fileEntryInfo);
      }
      else {
        fileEntryInfo.encrypted = false;
        fileEntryInfo.fileSize = fileSize;
        fileEntryInfo.fileName = fileName;
        // On a reused entry, a null entryType leaves the entry with no value.
        if (entryType == null) {
          if (fileEntryInfo.entryType != null) {
            fileEntryInfo.entryType = null;
          }
        }
        else {
          if (fileEntryInfo.entryType == null) {
            fileEntryInfo.entryType = new SftpFileEntry();
          }
          fileEntryInfo.entryType.copyFrom(entryType);
        }
      }
    }
    finally {
      lock.done();
    }
  }

  public final void remove(long fileSize, String fileName) {
    lock.waitToWrite();
    try {
      for (int i = 0, count = entries.getCount(); (i < count); ++i) {
        if (!((entries.get(i) instanceof FileEntryInfo) ? (FileEntryInfo) entries.get(i) : (FileEntryInfo) null).encrypted && ((entries.get(i) instanceof FileEntryInfo) ? (FileEntryInfo) entries.get(i) : (FileEntryInfo) null).fileSize == fileSize && SBStrUtils.stringEquals(((entries.get(i) instanceof FileEntryInfo) ? (FileEntryInfo) entries.get(i) : (FileEntryInfo) null).fileName, (fileName))) {
          // The entry is marked as released; it is dropped only once the cache exceeds its capacity.
          ((entries.get(i) instanceof FileEntryInfo) ? (FileEntryInfo) entries.get(i) : (FileEntryInfo) null).encrypted = true;
          // An entry is only marked while the list holds at most capacity items. With 101 entries
          // a removal drops the list to 100; at 100 the entry is only marked.
          if (entries.getCount() > this.capacity) {
            if (((entries.get(i) instanceof FileEntryInfo) ? (FileEntryInfo) entries.get(i) : (FileEntryInfo) null).entryType != null) {
              ((entries.get(i) instanceof FileEntryInfo) ? (FileEntryInfo) entries.get(i) : (FileEntryInfo) null).entryType = null;
            }
            FileEntryInfo removedEntry = (entries.get(i) instanceof FileEntryInfo) ? (FileEntryInfo) entries.get(i) : (FileEntryInfo) null;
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
        if (((entries.get(i) instanceof FileEntryInfo) ? (FileEntryInfo) entries.get(i) : (FileEntryInfo) null).entryType != null) {
          ((entries.get(i) instanceof FileEntryInfo) ? (FileEntryInfo) entries.get(i) : (FileEntryInfo) null).entryType = null;
        }
        FileEntryInfo clearedEntry = (entries.get(i) instanceof FileEntryInfo) ? (FileEntryInfo) entries.get(i) : (FileEntryInfo) null;
      }
      entries.clear();
    }
    finally {
      lock.done();
    }
  }
}
