/*
 * Reports a timestamp's validation to timestampValidated with the signer details, the time as a
 * string, and integer codes for the timestamp, its chain and the chain details.
 */
package obnorix;

import java.util.EventObject;

public class SOAPVerifierTimestampValidatedEvent extends EventObject
{
  public SOAPVerifierTimestampValidatedEvent(Object source)
  {
    super(source);
  }

  public int index = 0;

  public String entityLabel = null;

  public String issuerRDN = null;

  public byte[] serialNumber = null;

  public byte[] subjectKeyID = null;

  public String time = null;

  public int validationResult = 0;

  public int chainValidationResult = 0;

  public int chainValidationDetails = 0;

  /**
   * Defaults to false; it is the event's only boolean.
   */
  public boolean cancel = false;
}
