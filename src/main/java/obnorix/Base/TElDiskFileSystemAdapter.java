/*
 * Maps the abstract file-system adapter operations onto the local disk through java.io.File and a
 * file-stream class. Path-taking methods first pass the caller's path through adjustPath, which
 * roots it at the configured base path or the working directory. Stream methods receive an opaque
 * handle and act only when it is a TElFileStream; otherwise they return -1, 0 or an error code.
 * Exceptions go to defaultExceptionHandler, which either rethrows them or lets the method return
 * an integer status where 0 means success. File tag operations are not stored on disk; they are
 * passed to the three tag event handlers.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

import java.io.File;
import java.util.Date;

public class TElDiskFileSystemAdapter extends TElCustomFileSystemAdapter {
  /**
   * The setters deep-copy into these existing instances rather than replacing them, and the
   * getters hand out copies, so callers never hold the adapter's own handler objects.
   */
  protected TElVFSWriteFileTagEvent FOnWriteFileTag = new TElVFSWriteFileTagEvent();
  protected TElVFSReadFileTagEvent FOnReadFileTag = new TElVFSReadFileTagEvent();
  protected TElVFSDeleteFileTagEvent FOnDeleteFileTag = new TElVFSDeleteFileTagEvent();
  
  @Override
  public boolean collectDirectoryEntries(String path, String relativePath, String searchMask,
      TElStringList searchPatterns, boolean recurse, ArrayList entries) {
    boolean result = false;
    int pattNumber = 0;
    String pat = "";
    // A non-empty searchMask gives a single pass with pattern "*.*", and the mask goes to the
    // filter. An empty mask gives one pass per entry of searchPatterns, so three patterns mean
    // three listings, and an entry matched by two patterns is added once per pattern.
    if (!SBStrUtils.stringIsEmpty(searchMask)) {
      pat = "*.*";
      pattNumber = 1;
    } else {
      pattNumber = searchPatterns.getCount();
    }
    String curPattern = null;
    // This single-pass switch lets the break below skip the recursion step when recurse is false.
    switch (0) {
      default:
        result = true;
        File dir = new File(path);
        // With zero patterns no listing is done and result stays true.
        for (int i = 0; i <= pattNumber - 1; i++) {
          if (SBStrUtils.stringIsEmpty(searchMask)) {
            curPattern = searchPatterns.getString(i);
          } else {
            curPattern = pat;
          }
          try {
            File[] files = dir.listFiles(new TElFilenameFilter(curPattern, searchMask));
            // listFiles returns null when the path is not a readable directory, and the loop bound
            // treats that as zero entries.
            for (int j = 0; j <= (files != null ? files.length : 0) - 1; j++) {
              TElVFSEntryInformation entry = new TElVFSEntryInformation();
              copyEntryInfo(files[j], entry);
              entries.add(entry);
              String entryName = null;
              // Full names are relative to where the scan started; for example, relativePath "a",
              // entry "x.txt" and separator '/' give "a/x.txt".
              if (!SBStrUtils.stringIsEmpty(relativePath)) {
                entryName = relativePath + getPathSeparator() + entry.getName();
              } else {
                entryName = entry.getName();
              }
              entry.setFullName(entryName);
            }
            // Result reflects only the last pattern, because a later success overwrites an earlier
            // failure.
            result = true;
          } catch (Exception e) {
            if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) {
              throw e;
            }
            result = false;
          }
        }
        if (!recurse) {
          break;
        }
        String entryName = null;
        // Each entry returned by TElFileFilter is scanned again with recurse true. Nested results
        // are appended to the same entries list, and the nested relative path is extended the same
        // way.
        File[] files = dir.listFiles(new TElFileFilter());
        for (int i = 0; i <= (files != null ? files.length : 0) - 1; i++) {
          if (!SBStrUtils.stringIsEmpty(relativePath)) {
            entryName = relativePath + getPathSeparator() + files[i].getName();
          } else {
            entryName = files[i].getName();
          }
          // the result of the nested scan does not affect this level's result
          collectDirectoryEntries(path + getPathSeparator() + files[i].getName(),
              entryName, searchMask, searchPatterns, true, entries);
        }
        break;
    }
    return result;
  }
  
  @Override
  public void doCloseFile(DestructibleObject f) {
    {
      Object tempVar = f;
      if (tempVar != null) {
        SBUtils.freeAndNil((Object[]) new Object[]{f});
      }
    }
  }
  
  @Override
  public long fileGetPosition(DestructibleObject f) {
    // -1 signals that the handle is not a TElFileStream.
    long result = -1;
    {
      Object tempVar = f;
      if (tempVar instanceof TElFileStream) {
        result = ((TElFileStream) f).getPosition();
      }
    }
    return result;
  }
  
  @Override
  public long fileGetSize(DestructibleObject f) {
    long result = -1;
    {
      Object tempVar = f;
      if (tempVar instanceof TElFileStream) {
        result = ((TElFileStream) f).getLength();
      }
    }
    return result;
  }
  
  @Override
  public int fileRead(DestructibleObject f, byte[] buffer, int startOffset, int toRead, TSBInteger errorCode) {
    int result = 0;
    // errorCode is cleared first. It becomes 103454 only when the handle has the wrong type or the
    // read throws without being rethrown, and in that case the returned count stays 0.
    TSBInteger.assign(0).fpcDeepCopy(errorCode);
    try {
      {
        Object tempVar2 = f;
        if (tempVar2 instanceof TElFileStream) {
          result = ((TElFileStream) f).read((byte[]) buffer, startOffset, toRead);
        } else {
          TSBInteger.assign(103454).fpcDeepCopy(errorCode);
        }
      }
    } catch (Exception e) {
      if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) {
        throw e;
      }
      TSBInteger.assign(103454).fpcDeepCopy(errorCode);
    }
    return result;
  }
  
  @Override
  public long fileSeek(DestructibleObject f, long offset, TSBFileSeekOrigin method) {
    long result = -1;
    TSBSeekOrigin seekOrigin = TSBSeekOrigin.soFromBeginning;
    try {
      Object tempVar = f;
      if (tempVar instanceof TElFileStream) {
        {
          // Ordinal 1 maps to the current position, 2 to the end, and any other ordinal, 0
          // included, to the beginning. A swallowed exception leaves the result at -1.
          switch (method.fpcOrdinal()) {
            case 1:
              seekOrigin = TSBSeekOrigin.soFromCurrent;
              break;
            case 2:
              seekOrigin = TSBSeekOrigin.soFromEnd;
              break;
            default:
              seekOrigin = TSBSeekOrigin.soFromBeginning;
              break;
          }
          result = ((TElFileStream) f).seek(offset, seekOrigin);
        }
      }
    } catch (Exception e) {
      if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) {
        throw e;
      }
    }
    return result;
  }
  
  @Override
  public void fileSetSize(DestructibleObject f, long newSize) {
    try {
      Object tempVar = f;
      if (tempVar instanceof TElFileStream) {
        {
          // The position is clamped before truncating so it never lies past the new end; for
          // example, position 500 and newSize 100 move the position to 100 and then set the length
          // to 100.
          if (((TElFileStream) f).getPosition() > newSize) {
            ((TElFileStream) f).setPosition(newSize);
          }
          ((TElFileStream) f).setLength(newSize);
        }
      }
    } catch (Exception e) {
      if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) {
        throw e;
      }
    }
  }
  
  @Override
  public int fileWrite(DestructibleObject f, byte[] buffer, int startOffset, int toWrite, TSBInteger errorCode) {
    int result = 0;
    TSBInteger.assign(0).fpcDeepCopy(errorCode);
    try {
      {
        Object tempVar2 = f;
        if (tempVar2 instanceof TElFileStream) {
          try {
            ((TElFileStream) f).write(buffer, startOffset, toWrite);
            // Success reports the full toWrite count, since write returns nothing to say how much
            // was written.
            result = toWrite;
          } catch (Exception e) {
            if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) {
              throw e;
            }
            TSBInteger.assign(103455).fpcDeepCopy(errorCode);
          }
        } else {
          TSBInteger.assign(103455).fpcDeepCopy(errorCode);
        }
      }
    } catch (Exception e) {
      if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) {
        throw e;
      }
      TSBInteger.assign(103455).fpcDeepCopy(errorCode);
    }
    return result;
  }
  
  @Override
  public void releaseHandle(DestructibleObject h) {
    super.releaseHandle(h);
  }
  
  static {
    fpc_init_typed_consts_helper();
  }
  
  public static void fpc_init_typed_consts_helper() {
  }
  
  @Override
  public String adjustPath(String path) {
    // With no base path, a relative path is resolved against user.dir, falling back to "/" if
    // reading the property throws. An absolute path is joined with the base as getBasePath returns
    // it. forceIncludeBase is true only when a non-empty base path is set.
    String baseToUse = "/";
    if (getBasePath() == null || getBasePath().length() == 0) {
      if (!isAbsolutePath(path)) {
        try {
          baseToUse = System.getProperty("user.dir");
        } catch (Throwable _e) {
        }
      } else {
        baseToUse = getBasePath();
      }
    } else {
      baseToUse = getBasePath();
    }
    boolean forceIncludeBase = getBasePath() != null && getBasePath().length() > 0;
    return joinPaths(baseToUse, path, forceIncludeBase);
  }
  
  @Override
  public Object clone() {
    // The tag handlers reach the clone through its setters, which deep-copy them, so the two
    // adapters do not share handler instances.
    TElDiskFileSystemAdapter result = new TElDiskFileSystemAdapter();
    result.setBasePath(FBasePath);
    result.setCaseSensitive(FCaseSensitive);
    result.setPathSeparator(FPathSeparator);
    result.setPathSeparator2(FPathSeparator2);
    result.setOnWriteFileTag(FOnWriteFileTag);
    result.setOnReadFileTag(FOnReadFileTag);
    result.setOnDeleteFileTag(FOnDeleteFileTag);
    return result;
  }
  
  /**
   * java.io.File exposes only the modification time, so the access and creation dates are set to
   * the epoch. The modification time is converted from local time to UTC. File.length() is
   * unspecified for directories, so directory sizes carry no meaning.
   */
  public final void copyEntryInfo(File entry, TElVFSEntryInformation entryInfo) {
    entryInfo.setName(entry.getName());
    entryInfo.setSize(entry.length());
    Object tempVar = entry.isDirectory() ? TSBFileType.sftDirectory : TSBFileType.sftFile;
    entryInfo.setFileType(((TSBFileType) tempVar));
    entryInfo.setDateAccessed(new Date(0));
    entryInfo.setDateCreated(new Date(0));
    entryInfo.setDateModified(SBDateUtils.localTimeToUTCTime(new Date(entry.lastModified())));
    entryInfo.setAccessMode(0);
    entryInfo.setOwnerName("");
  }
  
  @Override
  public TSBInteger deleteFileTag(String filename, String key) {
    TSBInteger result = new TSBInteger();
    TElVFSDeleteFileTagEvent eventHandler = FOnDeleteFileTag;
    // Without an assigned handler method the call returns 103474; otherwise the handler fills
    // result.
    if (eventHandler.method.method == null) {
      TSBInteger.assign(103474).fpcDeepCopy(result);
    } else {
      eventHandler.invoke(this, filename, key, result);
    }
    return result;
  }
  
  @Override
  public boolean directoryExists(String dirName) {
    File dir = new File(adjustPath(dirName));
    return dir.isDirectory() && dir.exists();
  }
  
  @Override
  public int directoryMake(String dirName) {
    int result = 0;
    boolean doesExist = false;
    String currentDirName = "";
    // An empty or null name returns 103427 without touching the disk.
    if (dirName == null || dirName.length() == 0) {
      return 103427;
    }
    switch (0) {
      default:
        try {
          char tmpSep = (char) 0;
          // A name ending in either separator is checked without that last character, as the
          // code's own comment notes.
          char sep = dirName.charAt((dirName == null ? 0 : dirName.length()) - 1);
          // The second separator is compared only when it isn't char 0, so an unset second
          // separator never matches.
          if (getPathSeparator() == sep ||
              getPathSeparator2() != tmpSep &&
                  getPathSeparator2() == sep) // path delimiter can't stand in the end of the path
          {
            currentDirName = SBStrUtils.stringSubstring(dirName, 1, dirName.length() - 1);
          } else {
            currentDirName = dirName;
          }
          doesExist = directoryExists(currentDirName);
          if (doesExist) {
            // Leaving here keeps result at 0, so an existing directory counts as success.
            break;
          }
          String parentDirName = "";
          try {
            TElVFSSplitPath pathInfo = new TElVFSSplitPath();
            // Missing parents are created first by recursion, because mkdir makes only one level.
            // For "a/b/c" with nothing present, "a" is made, then "a/b", then "c". The results of
            // the nested calls are ignored.
            splitPath(currentDirName, pathInfo);
            parentDirName = pathInfo.DirName;
            {
              Object tmpObject = pathInfo;
              pathInfo = null;
              SBUtils.freeAndNil(new Object[]{tmpObject});
            }
            doesExist = directoryExists(parentDirName);
            if (!doesExist) {
              directoryMake(parentDirName);
            }
          } finally {
            SBUtils.releaseString(new String[]{parentDirName});
          }
          currentDirName = adjustPath(dirName);
          try {
            result = new File(currentDirName).mkdir() ? 0 : 103429;
          } catch (Exception e) {
            if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) {
              throw e;
            }
            result = 103429;
          }
        } finally {
          SBUtils.releaseString(new String[]{currentDirName});
        }
    }
    return result;
  }
  
  @Override
  public int directoryRemove(String dirName) {
    int result = 0;
    String dname = null;
    dname = adjustPath(dirName);
    // Both the existence check and the delete use the adjusted path, since directoryExists adjusts
    // dirName itself. File.delete fails on a non-empty directory, which gives 103429.
    if (!directoryExists(dirName)) {
      result = 103427;
    } else {
      try {
        result = new File(dname).delete() ? 0 : 103429;
      } catch (Exception e) {
        if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) {
          throw e;
        }
        result = 103429;
      }
    }
    return result;
  }
  
  @Override
  public int doOpenFile(String fileName, int additionalFlags, TSBFileShareMode sharingMode,
      TElVFSOutputFileHandle fileHandle) {
    int result = 0;
    String mode = "";
    FOpenFileFailureMessage = "";
    String dname = adjustPath(fileName);
    // Bit 4 always gives "rw". Otherwise, bit 1 alone gives "r", and bit 2, with or without bit 1,
    // gives "rw".
    if ((additionalFlags & 4) == 0) {
      if ((additionalFlags & 1) != 0 &&
          (additionalFlags & 2) == 0) {
        mode = "r";
      } else if ((additionalFlags & 1) == 0 &&
          (additionalFlags & 2) != 0 ||
          (additionalFlags & 1) != 0 &&
              (additionalFlags & 2) != 0) {
        mode = "rw";
      }
    } else {
      mode = "rw";
    }
    boolean readOnly = false;
    // Sharing-mode ordinals 0 to 2 leave readOnly false; any higher ordinal sets it.
    switch (sharingMode.fpcOrdinal()) {
      case 0:
      case 1:
      case 2:
        break;
      default:
        readOnly = true;
        break;
    }
    fileHandle.Handle = null;
    try {
      TElDiskFileStream stream = new TElDiskFileStream(dname, mode, readOnly);
      fileHandle.Handle = stream;
      ((TElDiskFileStream) fileHandle.Handle).FAdapter = this;
    } catch (Exception e) {
      if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) {
        throw e;
      }
      // The failure text, with the adjusted path appended, is kept in FOpenFileFailureMessage for
      // the caller.
      FOpenFileFailureMessage = FOpenFileFailureMessage + e.getMessage() + ", Path: " + dname;
      result = 103429;
    }
    // Bit 0x10 or bit 4 truncates the file to zero length; otherwise bit 8 seeks to the end, so
    // flags 9 (1|8) open read-only at the end. If opening failed, Handle is null and both calls
    // return without acting, because null fails their instanceof test.
    if ((additionalFlags & 0x10) == 0 &&
        (additionalFlags & 4) == 0) {
      if ((additionalFlags & 8) != 0) {
        fileSeek(fileHandle.Handle, 0, TSBFileSeekOrigin.sfsoEnd);
      }
    } else {
      fileSetSize(fileHandle.Handle, 0);
    }
    return result;
  }
  
  @Override
  public int fileDelete(String fileName) {
    int result = 0;
    String dname = null;
    dname = adjustPath(fileName);
    // A missing path or a directory both give 103426.
    if (!fileExists(fileName)) {
      result = 103426;
    } else {
      try {
        result = new File(dname).delete() ? 0 : 103429;
      } catch (Exception e) {
        if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) {
          throw e;
        }
        result = 103429;
      }
    }
    return result;
  }
  
  @Override
  public boolean fileExists(String fileName) {
    File file = new File(adjustPath(fileName));
    return !file.isDirectory() && file.exists();
  }
  
  @Override
  public int fileGetTimes(String fileName, TElVFSFileTimes fileTimes) {
    int result = 0;
    // When isAccessible reports false, 104536 is returned without reading the file.
    if (!isAccessible()) {
      result = 104536;
    } else {
      String dname = adjustPath(fileName);
      try {
        fileTimes.CreationTime = new Date(0);
        fileTimes.LastAccessTime = new Date(0);
        // File.lastModified returns 0 for a missing file, so a missing file yields a converted
        // epoch time rather than an error.
        fileTimes.ModificationTime =
            SBDateUtils.localTimeToUTCTime(new Date(new File(dname).lastModified()));
        result = 0;
      } catch (Exception e) {
        if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) {
          throw e;
        }
        result = 103429;
      }
    }
    return result;
  }
  
  @Override
  public int fileMove(String sourceName, String targetName) {
    int result = 0;
    try {
      // renameTo returns false on failure, and its behavior across file systems depends on the
      // platform; false maps to 103429.
      result = new File(adjustPath(sourceName)).renameTo((new File(adjustPath(targetName)))) ? 0 : 103429;
    } catch (Exception e) {
      if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) {
        throw e;
      }
      result = 103429;
    }
    return result;
  }
  
  @Override
  public int getEntryInformation(String name, TElVFSEntryInformation entryInfo) {
    int result = 0;
    try {
      File entry = new File(adjustPath(name));
      if (!entry.exists()) {
        result = 103426;
      } else {
        copyEntryInfo(entry, entryInfo);
        result = 0;
      }
    } catch (Exception e) {
      if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) {
        throw e;
      }
      // Exceptions give 104448, which keeps them apart from the 103426 returned for a missing
      // entry.
      result = 104448;
    }
    return result;
  }
  
  @Override
  public int getFileStream(String fileName, int additionalFlags, TSBFileShareMode sharingMode,
      TElVFSOutputFileStream fileStream) {
    TElVFSOutputFileHandle fileHandle = new TElVFSOutputFileHandle();
    // Stream is cleared first and set only when the open returns 0 with a non-null handle, which
    // is then cast to TElDiskFileStream.
    int result = fileOpen(fileName, additionalFlags, sharingMode, fileHandle);
    fileStream.Stream = null;
    if (result == 0) {
      if (fileHandle.Handle != null) {
        fileStream.Stream = (TElDiskFileStream) fileHandle.Handle;
      }
    }
    return result;
  }
  
  @Override
  public String getFullPath(String path) {
    // The path is expanded directly, without adjustPath, so the base path plays no part here.
    return SBStrUtils.expandFileName(path);
  }
  
  public TElVFSDeleteFileTagEvent getOnDeleteFileTag() {
    // The handler is returned as a deep copy, so changing it doesn't affect the adapter.
    TElVFSDeleteFileTagEvent result = new TElVFSDeleteFileTagEvent();
    FOnDeleteFileTag.fpcDeepCopy(result);
    return result;
  }
  
  public TElVFSReadFileTagEvent getOnReadFileTag() {
    TElVFSReadFileTagEvent result = new TElVFSReadFileTagEvent();
    FOnReadFileTag.fpcDeepCopy(result);
    return result;
  }
  
  public TElVFSWriteFileTagEvent getOnWriteFileTag() {
    TElVFSWriteFileTagEvent result = new TElVFSWriteFileTagEvent();
    FOnWriteFileTag.fpcDeepCopy(result);
    return result;
  }
  
  @Override
  public TSBInteger readFileTag(String filename, String key, TSBString tag) {
    TSBInteger result = new TSBInteger();
    TElVFSReadFileTagEvent eventHandler = FOnReadFileTag;
    if (eventHandler.method.method == null) {
      TSBInteger.assign(103474).fpcDeepCopy(result);
    } else {
      eventHandler.invoke(this, filename, key, tag, result);
    }
    return result;
  }
  
  @Override
  public int setEntryInformation(String path, TElVFSEntryInformation entryInfo, int whatToSet) {
    int result = 0;
    String dname = adjustPath(path);
    // A name change (bit 1) can't be applied. Its 103474 code is returned only when none of the
    // bits in 0xe is set; for example, whatToSet 3 takes the other branch and can return 0.
    int nameResult = (whatToSet & 1) == 0 ? 0 : 103474;
    if ((whatToSet & 0xe) == 0) {
      result = nameResult;
    } else {
      try {
        File file = new File(dname);
        if (!file.exists()) {
          result = 103426;
        } else {
          // Only the modification date (bit 2) is written, as epoch milliseconds.
          if ((whatToSet & 2) != 0) {
            file.setLastModified(entryInfo.getDateModified().getTime());
          }
          // attributes and creation/access dates are not applied
        }
      } catch (Exception e) {
        // The result is set before the handler runs, so it is in place when the exception is not
        // rethrown.
        result = 103429;
        if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) {
          throw e;
        }
      }
    }
    return result;
  }
  
  public void setOnDeleteFileTag(TElVFSDeleteFileTagEvent value) {
    // The value is copied into the existing field object, so the caller keeps sole use of value.
    value.fpcDeepCopy(FOnDeleteFileTag);
  }
  
  public void setOnReadFileTag(TElVFSReadFileTagEvent value) {
    value.fpcDeepCopy(FOnReadFileTag);
  }
  
  public void setOnWriteFileTag(TElVFSWriteFileTagEvent value) {
    value.fpcDeepCopy(FOnWriteFileTag);
  }
  
  @Override
  public TSBInteger writeFileTag(String filename, String key, String tag) {
    TSBInteger result = new TSBInteger();
    TElVFSWriteFileTagEvent eventHandler = FOnWriteFileTag;
    // Tag writes use the same pattern as reads and deletes: with no handler method the result is
    // 103474.
    if (eventHandler.method.method == null) {
      TSBInteger.assign(103474).fpcDeepCopy(result);
    } else {
      eventHandler.invoke(this, filename, key, tag, result);
    }
    return result;
  }
}
