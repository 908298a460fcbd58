/*
 * Builds a 16-byte entity tag from a timestamp and a size, and holds the file storage flags and
 * error messages.
 */
package obnorix.Cloud;

import app.crypto.support.ArrayHelper;

import java.util.Date;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;

public final class SBFileDataStorage {

  /**
   * Bytes 0..7 hold dateTime as Unix time and bytes 8..15 hold size, both big-endian; e.g. size
   * 1024 makes bytes 8..15 read 00 00 00 00 00 00 04 00, so equal time and size give equal tags.
   */
  public static final byte[] composeETag(Date dateTime, long size) 
  {
    byte[] eTag = new byte[0], result = new byte[0];
    
    long unixFileTime = SBDateUtils.dateTimeToUnixTime(dateTime);

      eTag = (byte[]) ArrayHelper.copyArray(eTag, new byte[16],false,true);
      SBBufferUtils.writeInt64ToByteArrayBE(unixFileTime, eTag, 0);
      SBBufferUtils.writeInt64ToByteArrayBE(size, eTag, 8);

      result = eTag;
      eTag = new byte[0];

    return result;
  }

  // file data storage component constants
  
  public static int fdscETag = 0x1;
  /**
   * fdscETag (0x1) and this 0x2 flag use separate bits, so both can be set in one int with bitwise
   * OR; neither field is final.
   */
  public static int fdscModTime = 0x2;
  
  final static String SPreconditionFailed = "Precondition failed";
  final static String SOperationInterruptedByUser = "Operation interrupted by user";
  final static String SObjectAlreadyExists = "Object already exists";
  final static String SObjectDoesNotExist = "Object does not exist";
  final static String SFileInaccessible = "Storage file is inaccessible";
  final static String SAttemptToAccessMetadataFilesInEmbMDMode = "An attempt to access external metadata objects was performed while in embedded metadata mode";
  final static String SInvalidFileExtensions = "Data file extension cannot equal metadata file extension";
  final static String SFailedToCopyObject = "Failed to copy object";

  final static String SBadParameters = "Bad parameters";
}
