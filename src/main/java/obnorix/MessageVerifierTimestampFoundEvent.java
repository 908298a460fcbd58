package obnorix;

import java.util.EventObject;

/*
 * Indicates the timestamp is found and allows control over its further processing.
 */
public class MessageVerifierTimestampFoundEvent extends EventObject
{
  /*
   * TSA certificate issuer DN.
   */
  public String issuerRDN = null;
  /*
   * TSA certificate serial number.
   */
  public byte[] serialNumber = null;
  /*
   * TSA certificate subject key identifier.
   */
  public byte[] subjectKeyID = null;
  /*
   * Whether the TSA certificate was found.
   */
  public boolean certFound = false;
  /*
   * Specifies whether to perform the timestamp validation.
   */
  public boolean validateTimestamp = false;
  /*
   * Specifies whether to perform the timestamp chain validation.
   */
  public boolean validateChain = false;

  /**
   * validateTimestamp and validateChain are read back after the handler runs, including when it
   * throws. Changing them controls further processing.
   */
  public MessageVerifierTimestampFoundEvent(Object source)
  {
    super(source);
  }
}
