/*
 * Resolves host names from the system hosts file, which it keeps as a list of "name=address"
 * entries with lowercased names. Each resolve call first asks updateNeeded whether the file's size
 * or modification time has changed and, if so, rebuilds the list through loadEntries before
 * reading it. FSynchronizer lets resolve read under a read lock while loadEntries rebuilds under
 * the write lock. "localhost" is answered without consulting the file. Destroy clears the shared
 * SBSocket instance if it is this one, then frees the lock and the list.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import java.io.File;
import java.util.Date;
import java.util.Objects;

public class TElDNSHostsFileManager extends DestructibleObject {
  /**
   * Guards FHostsEntries; every waitToRead or waitToWrite below is paired with done in a finally
   * block.
   */
  protected TElSharedResource FSynchronizer = new TElSharedResource();
  protected String FHostFilePath;
  protected TElStringList FHostsEntries = new TElStringList();
  /**
   * File.length never returns -1, so together with the null FLastFileTime the first updateNeeded
   * call on an existing file reports a change and the first resolve loads the file.
   */
  protected long FLastFileSize = -1;
  protected Date FLastFileTime;

  static {
    fpc_init_typed_consts_helper();
  }

  /**
   * Returns the address stored for the lowercased name, reloading the file first if it changed.
   */
  public final String resolve(String name, TElIPAddressVersionPreference ipVersion) {
    String lcaseName = SBStrUtils.stringToLower(name);

    if (!lcaseName.equals("localhost")) {
      if (updateNeeded()) {
        loadEntries();
      }
      String entry;
      FSynchronizer.waitToRead();
      try {
        entry = FHostsEntries.value(lcaseName);
      }
      finally {
        FSynchronizer.done();
      }

      return entry;
    }
    // Any preference ordinal other than 2 gets the IPv4 loopback address.
    return (ipVersion.fpcOrdinal() != 2) ? "127.0.0.1" : "::1";
  }

  /**
   * Collects every address listed for the name into lst, which is cleared first except in the
   * localhost branch, where both loopback addresses are appended without clearing. A null lst does
   * nothing and returns false; otherwise the result is true only if lst ends up non-empty.
   */
  public final boolean resolve(String name, TElStringList lst, TElIPAddressVersionPreference ipVersion) {
    if (lst != null) {
      String lcaseName = SBStrUtils.stringToLower(name);
      if (!lcaseName.equals("localhost")) {
        if (updateNeeded()) {
          loadEntries();
        }
        lst.clear();
        FSynchronizer.waitToRead();
        try {
          String entry;
          // entries are stored as "name=address"
          for (int I = 0, last = FHostsEntries.getCount() - 1; last >= I; ++I) {
            entry = FHostsEntries.getString(I);
            if (SBStrUtils.stringStartsWith(entry, lcaseName + "=", false)) {
              lst.add(SBStrUtils.stringSubstring(entry, SBStrUtils.stringIndexOf(entry, '=') + 1));
            }
          }
        }
        finally {
          FSynchronizer.done();
        }
      }
      else {
        lst.add("127.0.0.1");
        lst.add("::1");
      }
    }
    return lst != null && lst.getCount() > 0;
  }

  public TElDNSHostsFileManager() {
    super();
    updateHostFilePath();
  }

  public static void fpc_init_typed_consts_helper() {
  }

  @Override
  public void Destroy() {
    // The global lock covers both the check and the clear of the shared instance so another thread
    // cannot swap it in between.
    SBUtils.acquireGlobalLock();
    if (this == SBSocket.G_DNSHostsFileManager) {
      SBSocket.G_DNSHostsFileManager = null;
    }
    SBUtils.releaseGlobalLock();
    // freeAndNil works on a one-element array, so the field is read back from it to pick up the
    // nilled value.
    Object[] synchronizerRef = { FSynchronizer };
    SBUtils.freeAndNil(synchronizerRef);
    FSynchronizer = (TElSharedResource) synchronizerRef[0];
    Object[] entriesRef = { FHostsEntries };
    SBUtils.freeAndNil(entriesRef);
    FHostsEntries = (TElStringList) entriesRef[0];
    super.Destroy();
  }

  public final void loadEntries() {
    byte[] buf = new byte[0];
    TElStringList fileLines = new TElStringList();
    TElStringTokenizer tokenizer = new TElStringTokenizer();
    tokenizer.setDelimiters(" \t");
    tokenizer.setTrimSpaces(true);
    tokenizer.setReturnEmptyTokens(false);
    FSynchronizer.waitToWrite();
    try {
      try {
        TElFileStream hostsFile = new TElFileStream(FHostFilePath, 66);
        try {
          buf = (byte[])ArrayHelper.resizeArray(buf, new byte[(int)SBStreams.streamSize(hostsFile)], false, true);
          hostsFile.read(buf, 0, (buf == null) ? 0 : buf.length);
          fileLines.setText(SBUtils.stringOfBytes(buf));
        }
        finally {
          Object[] streamRef = { hostsFile };
          SBUtils.freeAndNil(streamRef);
          SBUtils.releaseArray(new byte[][] { buf });
        }
      }
      catch (Throwable e) {
        // an unreadable hosts file leaves the current entries untouched
        return;
      }

      // Old entries are dropped only once the file has been read in full.
      FHostsEntries.clear();

      TElStringList entries = new TElStringList();
      try {
        for (int I = 0, last = fileLines.getCount() - 1; last >= I; ++I) {
          entries.clear();
          String entry = SBStrUtils.stringTrim(fileLines.getString(I));
          if ((entry == null || entry.length() == 0) || entry.charAt(0) == '#') {
            continue;
          }
          tokenizer.setSourceString(entry);
          tokenizer.getAll(entries);
          // A line holding only an address contributes nothing.
          if (entries.getCount() > 1) {
            // the first token is the address, the rest are host names
            for (int J = 1, lastToken = entries.getCount() - 1; lastToken >= J; ++J) {
              try {
                String[] hostEntry = { "" };
                ArrayHelper.concat(hostEntry, new String[] { SBStrUtils.stringToLower(entries.getString(J)), "=", entries.getString(0) });
                FHostsEntries.add(hostEntry[0]);
              }
              catch (Throwable e) {
              }
            }
          }
        }
      }
      finally {
        Object[] entriesRef = { entries };
        SBUtils.freeAndNil(entriesRef);
      }
    }
    finally {
      Object[] linesRef = { fileLines };
      SBUtils.freeAndNil(linesRef);
      Object[] tokenizerRef = { tokenizer };
      SBUtils.freeAndNil(tokenizerRef);
      FSynchronizer.done();
    }
  }

  public final void updateHostFilePath() {
    // Other systems use the fixed path; Windows joins the windir environment variable with the
    // drivers\etc\hosts suffix.
    if (!SBUtils.isWindowsOS()) {
      FHostFilePath = "/etc/hosts";
    }
    else {
      String[] hostFilePath = { FHostFilePath };
      ArrayHelper.format(System.getenv("windir"), "\\drivers\\etc\\hosts", hostFilePath);
      FHostFilePath = hostFilePath[0];
    }
  }

  /**
   * Reports a change only when the path is a regular file whose size or modification time differs
   * from the last recorded pair. The new pair is stored at once, so the next call returns false
   * until the file changes again. A missing file, or any exception, gives false and keeps the
   * current entries.
   */
  public final boolean updateNeeded() {
    boolean res = false;
    try {
      File dummyFile = new File(FHostFilePath);
      long newSize = dummyFile.length();
      Date newTime = SBDateUtils.unixTimeToDateTime(dummyFile.lastModified());

      if (dummyFile.isFile() && (!Objects.equals(FLastFileTime, newTime) || FLastFileSize != newSize)) {
        res = true;
        FLastFileSize = newSize;
        FLastFileTime = newTime;
      }
    }
    catch (Throwable e) {
    }

    return res;
  }
}
