/*
 * Gathers shared helpers for compound-file storages: the two 8-byte signatures, a sentinel entry
 * created when the class loads and released by internalFinalize, and the rules for directory-entry
 * names. Names are validated by length and forbidden characters, and are ordered by length first
 * and then case-insensitively. copyStorage clones a storage tree by walking the source's children
 * and recreating each stream and sub-storage under the destination.
 */
package obnorix.Office;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;

final public class SBCompoundFile
{
  
  
  public static byte[] CompoundFileSignature;
  public static byte[] CompoundFileSignatureBeta;
  static TElCompoundFileCustomEntry SentinelNode;
  
  private static final void SBCOMPOUNDFILE_$$_finalize() { internalFinalize(); }
  
  /**
   * A null name counts as length 0. Names of different length are ordered by length alone, so "ZZ"
   * against "aaa" gives 2 - 3 = -1. Names of equal length compare their invariant upper-case
   * characters one by one, so "abc" against "ABD" gives 'C' - 'D' = -1 and "Abc" against "aBC"
   * gives 0.
   */
  public static final int compareDirectoryEntryNames(String aName1, String aName2)
    {
      int Result = 0;
      int  I = 1;
      String S1 = "";
      String S2 = "";
      int OldLength2;
      if (aName2== null) OldLength2 = 0;
      else OldLength2 = aName2.length();
      int OldLength1;
      if (aName1== null) OldLength1 = 0;
      else OldLength1 = aName1.length();
      Result = OldLength1 - OldLength2;
      if (Result == 0) {
        S1 = SBStrUtils.stringToUpperInvariant(aName1);
        S2 = SBStrUtils.stringToUpperInvariant(aName2);
        while ((S1== null ? 0 : S1.length()) >= I && Result == 0) {
          Result = S1.charAt(I - 1) - S2.charAt(I - 1);
          I++;
        }
      }
      return Result;
    }
  public static final void copyStorage(TElCompoundFileStorageEntry aSource, TElCompoundFileStorageEntry aDest)
    {
      TElCompoundFileCustomEntry Entry = null;
      TElStream SourceStream = null;
      TElCompoundFileVirtualStream DestStream = null;
      Entry = aSource.getFirstChild();
      while (Entry != null) {
        if (!(Entry instanceof TElCompoundFileStorageEntry)) {
          SourceStream = ((TElCompoundFileStreamEntry)Entry).getStream();
          // The outer finally frees the source stream even if creating the destination stream
          // throws, and the inner one frees the destination stream even if the copy fails.
          try {
            DestStream = aDest.createStream(Entry.getName()).getStream();
            try {
              SBStreams.copyStream(SourceStream, DestStream, 0, SourceStream.getSize(), true);
            }
            finally
            {
              Object[] tempVar2 = new Object[] {DestStream};
              SBUtils.freeAndNil(tempVar2);
              DestStream = (TElCompoundFileVirtualStream)tempVar2[0];
            }
          }
          finally
          {
            Object[] tempVar = new Object[] {SourceStream};
            SBUtils.freeAndNil(tempVar);
            SourceStream = (TElStream)tempVar[0];
          }
        }
        else {
          // A storage child recurses into a new sub-storage with the same name, and every other
          // child is handled above as a stream entry.
          copyStorage((TElCompoundFileStorageEntry)Entry, aDest.createSubStorage(Entry.getName()));
        }
        Entry = aSource.getNextEntry(Entry);
      }
    }
  public static final void internalFinalize()
    {
      Object[] tempVar = new Object[] {SentinelNode};
      SBUtils.freeAndNil(tempVar);
      SentinelNode = (TElCompoundFileCustomEntry)tempVar[0];
    }
  public static final void internalInitialize()
    {
      SentinelNode = TElCompoundFileStorageEntry.createSentinel();
    }
  /**
   * Accepts names of 1 to 31 characters, since the length must be strictly below 32, that contain
   * none of '/', '\\', ':' or '!'. A null name, an empty name, "a:b" and any 32-character name all
   * give false.
   */
  public static final boolean isValidDirectoryEntryName(String aName)
    {
      boolean Result = false;
      boolean InvalidCharsFound = false;
      Result = (aName== null ? 0 : aName.length()) >= 1 && (aName== null ? 0 : aName.length()) < SBCompoundFileBase.CFB_DIR_ENTRY_MAX_NAME_LENGTH;
      if (Result) {
        InvalidCharsFound = false;
        for (int  i = 0, lenWstr = aName== null ? 0 : aName.length(); i < lenWstr && !InvalidCharsFound; i++) {
          InvalidCharsFound = aName.charAt(i) == '/' || aName.charAt(i) == '\\' || aName.charAt(i) == ':' || aName.charAt(i) == '!';
        }
        Result = !InvalidCharsFound;
      }
      return Result;
    }

static
{
      CompoundFileSignature = new byte[8];
      CompoundFileSignatureBeta = new byte[8];
  ArrayHelper.unpackCharsToBytes(8, "\uD0CF\u11E0\uA1B1\u1AE1", CompoundFileSignature);
  ArrayHelper.unpackCharsToBytes(8, "\u0E11\uFC0D\uD0CF\u11E0", CompoundFileSignatureBeta);
      SBCompoundFile.internalInitialize();
  
}
}
