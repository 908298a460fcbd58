/*
 * Translates an SFTP file type into a fixed integer code through a chain of identity comparisons.
 * Null, ftUnknown and any unlisted type all map to 0, so a 0 cannot tell them apart; ftFIFO, for
 * example, gives 10.
 */
package app.signing;

import obnorix.SFTP.TSBSftpFileType;

public abstract class SftpFileTypeCodes {
   public static int fileTypeCode(TSBSftpFileType type) {
      if (type != null) {
         if (type == TSBSftpFileType.ftFile) {
            return 2;
         } else if (type == TSBSftpFileType.ftDirectory) {
            return 1;
         } else if (type == TSBSftpFileType.ftSymblink) {
            return 3;
         } else if (type == TSBSftpFileType.ftSpecial) {
            return 4;
         } else if (type == TSBSftpFileType.ftUnknown) {
            return 0;
         } else if (type == TSBSftpFileType.ftSocket) {
            return 7;
         } else if (type == TSBSftpFileType.ftCharDevice) {
            return 8;
         } else if (type == TSBSftpFileType.ftBlockDevice) {
            return 9;
         } else {
            // No branch returns 5 or 6.
            return type == TSBSftpFileType.ftFIFO ? 10 : 0;
         }
      } else {
         return 0;
      }
   }
}
