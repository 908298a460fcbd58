package obnorix;

/**
 * skipThis is copied back to the engine after the handler returns, so setting it true skips this
 * document.
 */
public class PDFDecryptorEncryptedEvent extends java.util.EventObject {
	/**
	 * If True, the file was encrypted with a certificate.
	 */
	public boolean certUsed;
	/**
	 * The RDN of the issuer of the encryption certificate.
	 */
	public String issuerRDN;
	/**
	 * The serial number of the encryption certificate.
	 */
	public byte[] serialNumber;
	/**
	 * The subject key identifier of the certificate, used to encrypt the document.
	 */
	public byte[] subjectKeyID;
	/**
	 * True if a credential is required to open the file.
	 */
	public boolean needCredential;
	/**
	 * Set this parameter to True to skip the document.
	 */
	public boolean skipThis;

	public PDFDecryptorEncryptedEvent(Object source) {
		super(source);

		certUsed = false;
		issuerRDN = null;
		serialNumber = null;
		subjectKeyID = null;
		needCredential = false;
		skipThis = false;
	}
}
