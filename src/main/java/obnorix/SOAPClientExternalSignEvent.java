package obnorix;

import java.util.EventObject;

/**
 * Carries one external signing request. All fields, including signedData, start null until set.
 */
public class SOAPClientExternalSignEvent extends EventObject {
  /**
   * Identifies the signing operation in progress.
   */
  public String operationId = null;

  /**
   * Specifies the hash algorithm the data must be hashed with.
   */
  public String hashAlgorithm = null;

  /**
   * Parameters for signing operation.
   */
  public String pars = null;

  /**
   * Data to be hashed and signed.
   */
  public String data = null;

  /**
   * Result of hashing and signing the data.
   */
  public String signedData = null;

  /**
   * Creates an event for the given sender.
   *
   * @param source the sender
   */
  public SOAPClientExternalSignEvent(Object source) {
    // EventObject throws IllegalArgumentException on a null source.
    super(source);
  }
}
