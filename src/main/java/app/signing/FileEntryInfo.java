package app.signing;

/**
 * One slot of a FileEntryCache: the cached entry under its session id and key.
 */
public final class FileEntryInfo {
   /**
    * The key the entry is stored under within its session.
    */
   public String key;
   /**
    * The session the entry belongs to.
    */

   public long sessionId;

   /**
    * The cached entry.
    */
   public SftpFileEntry entry;

   /**
    * Whether the slot was released by remove and may be reused by put.
    */
   public boolean released;
}
