/*
 * Six callbacks called by PDFDecryptor's fire methods. error also receives reports when another
 * handler throws, and an exception thrown inside error is only recorded.
 */
package obnorix;

public interface PDFDecryptorEventListener extends java.util.EventListener {
	public void documentLoaded(PDFDecryptorDocumentLoadedEvent e);
	public void encrypted(PDFDecryptorEncryptedEvent e);
	public void error(PDFDecryptorErrorEvent e);
	public void externalDecrypt(PDFDecryptorExternalDecryptEvent e);
	public void notification(PDFDecryptorNotificationEvent e);
	public void supercoreIntercept(PDFDecryptorSupercoreInterceptEvent e);
}
