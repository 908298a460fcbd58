/*
 * Describes a timestamp found during verification: its index, the signing certificate's label,
 * issuer, serial number and key ID, whether that certificate was located, and two flags.
 */
package obnorix;

import java.util.EventObject;

public class SOAPVerifierTimestampFoundEvent extends EventObject
{
  public SOAPVerifierTimestampFoundEvent(Object source)
  {
    super(source);
  }

  public int index = 0;

  public String entityLabel = null;

  public String issuerRDN = null;

  public byte[] serialNumber = null;

  public byte[] subjectKeyID = null;

  public boolean certFound = false;

  /**
   * Starts false, like validateChain below, until the firing code or a handler sets it.
   */
  public boolean validateTimestamp = false;

  /**
   * Indicates whether certificate chains should be validated.
   */
  public boolean validateChain = false;
}
