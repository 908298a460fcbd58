package obnorix;

import java.util.EventObject;

/**
 * Fires when it's necessary to sign something with external cryptography.
 */
public class CertificateManagerExternalSignEvent extends EventObject {

/**
 * An unique ID of the external signing operation.
 * 
 */
	public String operationId = null;

/**
 * Contains a hash algorithm, which is used in a signing operation.
 * 
 */
	public String hashAlgorithm = null;

/**
 * The parameters of the signing operation.
 * 
 */
	public String pars = null;

/**
 * Contains the data to be signed.
 * 
 */
	public String data = null;

/**
 * Filled with signature data after successful operation.
 * 
 */
	public String signedData = null;

  /**
   * The manager passes itself as source and copies signedData back to its caller after the handler
   * returns.
   */
  public CertificateManagerExternalSignEvent(Object obj) {
super(obj);

  }
}
