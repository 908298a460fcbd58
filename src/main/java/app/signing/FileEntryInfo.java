package app.signing;

/**
 * Metadata of a file entry.
 */
public final class FileEntryInfo {
   /**
    * The name of the file.
    */
   public String fileName;
   /**
    * The size of the file.
    */

   public long fileSize;

   /**
    * The type of the entry.
    */
   public SftpFileEntry entryType;

   /**
    * Whether the file entry is encrypted.
    */
   public boolean encrypted;
}
