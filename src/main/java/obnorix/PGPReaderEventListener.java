package obnorix;

/**
 * Callback contract for the reader's events; one listener receives all twelve kinds, and handlers
 * may change fields on some events (skip, cancel, proceed, passphrase, data) which the reader
 * copies back to the core.
 */
public interface PGPReaderEventListener extends java.util.EventListener {
	public void encryptionInfo(PGPReaderEncryptionInfoEvent e);

	/**
	 * Also receives failures thrown by any other handler, wrapped with their code and message.
	 */
	public void error(PGPReaderErrorEvent e);

	public void externalDecrypt(PGPReaderExternalDecryptEvent e);

	public void fileExtractionFinish(PGPReaderFileExtractionFinishEvent e);

	public void fileExtractionStart(PGPReaderFileExtractionStartEvent e);

	public void keyPassphraseNeeded(PGPReaderKeyPassphraseNeededEvent e);

	public void multipleFilesFound(PGPReaderMultipleFilesFoundEvent e);

	public void notification(PGPReaderNotificationEvent e);

	public void passphraseNeeded(PGPReaderPassphraseNeededEvent e);

	public void progress(PGPReaderProgressEvent e);

	public void signed(PGPReaderSignedEvent e);

	public void supercoreIntercept(PGPReaderSupercoreInterceptEvent e);

}
