package obnorix;

import java.util.EventObject;

/**
 * The handler reads data and pars (pars may be empty) and must write operationId, hashAlgorithm
 * and signedData. Any of these it skips keeps its initial null. Every payload here is Base64 text,
 * not raw bytes.
 */
public class SSHClientExternalSignEvent extends EventObject
{
  public SSHClientExternalSignEvent(Object source)
  {
    super(source);
  }

  /**
   * An alphanumeric ID of the Sign request (used internally).
   * <p>
   * When ExternalSign is fired, the event handler must set this property to the value of OperationID received in the event.
   */
  public String operationId = null;

  /**
   * The hash algorithm used in the signature.
   * <p>
   * When ExternalSign is fired, the event handler must set this property to the name of the algorithm used for computing the data hash. Typical value here is 'SHA-256'.
   */
  public String hashAlgorithm = null;

  /**
   * Extra signature parameters in ASN.1 format (Base64-encoded).
   * <p>
   * When ExternalSign is fired, the event handler can read public signature parameters from this property. Not all keys require parameters, so this property can be empty.
   */
  public String pars = null;

  /**
   * The data to sign prepared in ASN.1 format (Base64-encoded).
   * <p>
   * When ExternalSign is fired, the event handler can read the content to be signed from this property.
   */
  public String data = null;

  /**
   * Computed signature.
   * <p>
   * When ExternalSign is fired, the event handler must set this property to the result of data signing. The signature must be provided in Base64-encoded ASN.1 format.
   */
  public String signedData = null;
}
