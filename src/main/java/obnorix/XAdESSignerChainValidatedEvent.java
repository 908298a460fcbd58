package obnorix;

import java.util.EventObject;

/**
 * Carries one chain result. cancel is the field meant for the handler to set, and since it starts
 * false, validation goes on unless it is set.
 */
public class XAdESSignerChainValidatedEvent extends EventObject {
  public XAdESSignerChainValidatedEvent(Object source) {
    super(source);
  }
  /**
   * Index of the certificate in the signature certificate collection.
   */
  public int index = 0;
  /**
   * Short identifier of the signature.
   */
  public String entityLabel = null;
  /**
   * Subject&apos;s RDN.
   */
  public String subjectRDN = null;
  /**
   * The overal chain validation result.
   */
  public int validationResult = 0;
  /**
   * Additional validation result.
   */
  public int validationDetails = 0;
  /**
   * Set to True to interrupt the chain validation process.
   */
  public boolean cancel = false;
}
