/*
 * Carries an external decryption request; the handler puts its result in data, which the reader
 * returns to the core.
 */
package obnorix;

public class PGPReaderExternalDecryptEvent extends java.util.EventObject {
	public String operationId;
	public String algorithm;
	public String pars;
	public String encryptedData;
	public String data;

	public PGPReaderExternalDecryptEvent(Object source) {
		super(source);
		operationId = null;
		algorithm = null;
		pars = null;
		encryptedData = null;
		data = null;
	}
}
