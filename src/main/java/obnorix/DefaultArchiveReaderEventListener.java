/*
 * Implements all 10 ArchiveReaderEventListener callbacks as empty methods, so a subclass overrides
 * only what it handles and every other event passes through unchanged.
 */
package obnorix;

/**
 * Having no fields, a single instance can serve anywhere as a do-nothing listener.
 */
public class DefaultArchiveReaderEventListener implements ArchiveReaderEventListener {

	public void actionNeeded(ArchiveReaderActionNeededEvent e) {}
	public void afterExtractFile(ArchiveReaderAfterExtractFileEvent e) {}
	public void beforeExtractFile(ArchiveReaderBeforeExtractFileEvent e) {}
	public void decryptionPasswordNeeded(ArchiveReaderDecryptionPasswordNeededEvent e) {}
	public void error(ArchiveReaderErrorEvent e) {}
	public void notification(ArchiveReaderNotificationEvent e) {}
	public void progress(ArchiveReaderProgressEvent e) {}
	public void recipientFound(ArchiveReaderRecipientFoundEvent e) {}
	public void signatureFound(ArchiveReaderSignatureFoundEvent e) {}
	public void supercoreIntercept(ArchiveReaderSupercoreInterceptEvent e) {}

}
