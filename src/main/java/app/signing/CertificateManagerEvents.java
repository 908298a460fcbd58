/*
 * Callback contract for requesting a signer's password and handing digest signing to an external
 * signer.
 */
package app.signing;

public interface CertificateManagerEvents {

	void firePasswordNeeded(String[] signerName, boolean[] refCancel);

	void fireExternalSign(String signatureId, String certificateID,
			String digestValue, String digestAlgorithm,
			String[] refHashedAttributes);
}
