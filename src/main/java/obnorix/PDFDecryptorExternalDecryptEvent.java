package obnorix;

/**
 * The value a handler leaves in data is returned to the engine as the result. The other fields are
 * inputs.
 */
public class PDFDecryptorExternalDecryptEvent extends java.util.EventObject {
	/**
	 * Operation ID.
	 */
	public String operationId;
	/**
	 * Key decryption algorithm.
	 */
	public String algorithm;
	/**
	 * Algorithm parameters.
	 */
	public String pars;
	/**
	 * The encrypted data.
	 */
	public String encryptedData;
	/**
	 * The decrypted data.
	 */
	public String data;

	public PDFDecryptorExternalDecryptEvent(Object source) {
		super(source);

		operationId = null;
		algorithm = null;
		pars = null;
		encryptedData = null;
		data = null;
	}
}
