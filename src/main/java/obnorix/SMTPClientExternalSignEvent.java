package obnorix;

import java.util.EventObject;

/**
 * Event raised when a signing operation is to be performed externally.
 */
public class SMTPClientExternalSignEvent extends EventObject {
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
  public SMTPClientExternalSignEvent(Object source) {
    // EventObject throws IllegalArgumentException on a null source, so a sender must pass itself
    // here. All fields, including signedData, start null until set.
    super(source);
  }
}
