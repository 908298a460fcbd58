package obnorix;

import java.util.EventObject;

/**
 * Carries a signing request to outside code. data, hashAlgorithm and pars come in, and signedData
 * stays null until a handler assigns it.
 */
public class SAMLSPServerExternalSignEvent extends EventObject {
  /**
   * Server-assigned connection ID.
   */
  public long connectionID = 0;

  /**
   * Identifies the signing operation.
   */
  public String operationId = null;

  /**
   * A hashing algorithm which is to be used for calculation of digital signature.
   */
  public String hashAlgorithm = null;

  /**
   * Signing parameters.
   */
  public String pars = null;

  /**
   * Specifies a block of data which is to be signed using the external signing engine.
   */
  public String data = null;

  /**
   * Specifies a digital signature as calculated by the external signing engine.
   */
  public String signedData = null;

  public SAMLSPServerExternalSignEvent(Object source) {
    super(source);
  }
}
