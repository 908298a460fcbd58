/*
 * Implements all 10 ArchiveWriterEventListener callbacks as empty methods, so a subclass overrides
 * only what it handles and every other event passes through unchanged.
 */
package obnorix;

/**
 * Having no fields, a single instance can serve anywhere as a do-nothing listener.
 */
public class DefaultArchiveWriterEventListener implements ArchiveWriterEventListener {

	public void actionNeeded(ArchiveWriterActionNeededEvent e) {}
	public void afterCompressFile(ArchiveWriterAfterCompressFileEvent e) {}
	public void beforeCompressFile(ArchiveWriterBeforeCompressFileEvent e) {}
	public void decryptionPasswordNeeded(ArchiveWriterDecryptionPasswordNeededEvent e) {}
	public void error(ArchiveWriterErrorEvent e) {}
	public void notification(ArchiveWriterNotificationEvent e) {}
	public void prepareFile(ArchiveWriterPrepareFileEvent e) {}
	public void progress(ArchiveWriterProgressEvent e) {}
	public void recipientFound(ArchiveWriterRecipientFoundEvent e) {}
	public void supercoreIntercept(ArchiveWriterSupercoreInterceptEvent e) {}

}
