/*
 * Callback contract for an archive reader, with ten methods, one per event kind. Every method
 * takes a mutable event object, so a handler can answer by writing fields such as skip or cancel.
 * Since no defaults are declared, an implementer must supply every method, even for events it
 * ignores.
 */
package obnorix;

public interface ArchiveReaderEventListener extends java.util.EventListener
{
  public void actionNeeded(ArchiveReaderActionNeededEvent e);

  public void afterExtractFile(ArchiveReaderAfterExtractFileEvent e);

  public void beforeExtractFile(ArchiveReaderBeforeExtractFileEvent e);

  public void decryptionPasswordNeeded(ArchiveReaderDecryptionPasswordNeededEvent e);

  public void error(ArchiveReaderErrorEvent e);

  public void notification(ArchiveReaderNotificationEvent e);

  public void progress(ArchiveReaderProgressEvent e);

  public void recipientFound(ArchiveReaderRecipientFoundEvent e);

  public void signatureFound(ArchiveReaderSignatureFoundEvent e);

  public void supercoreIntercept(ArchiveReaderSupercoreInterceptEvent e);
}
