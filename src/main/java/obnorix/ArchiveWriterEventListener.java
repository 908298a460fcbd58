/*
 * Callback contract for an archive writer, with ten methods, one per event kind; prepareFile takes
 * the place that signatureFound has on the reader side. Every method must be implemented, and
 * handlers reply by writing fields on the event they receive.
 */
package obnorix;

public interface ArchiveWriterEventListener extends java.util.EventListener
{
  public void actionNeeded(ArchiveWriterActionNeededEvent e);

  public void afterCompressFile(ArchiveWriterAfterCompressFileEvent e);

  public void beforeCompressFile(ArchiveWriterBeforeCompressFileEvent e);

  public void decryptionPasswordNeeded(ArchiveWriterDecryptionPasswordNeededEvent e);

  public void error(ArchiveWriterErrorEvent e);

  public void notification(ArchiveWriterNotificationEvent e);

  public void prepareFile(ArchiveWriterPrepareFileEvent e);

  public void progress(ArchiveWriterProgressEvent e);

  public void recipientFound(ArchiveWriterRecipientFoundEvent e);

  public void supercoreIntercept(ArchiveWriterSupercoreInterceptEvent e);
}
