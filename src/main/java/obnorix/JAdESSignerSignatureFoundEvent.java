package obnorix;

import java.util.EventObject;

/*
 * JAdESSignerSignatureFoundEvent record.
 *
 * The details of each incoming signature are passed to the application via this event,
 * allowing to specify how the signature should be validated.
 */
public class JAdESSignerSignatureFoundEvent extends java.util.EventObject {

  /**
   * 
   * The ordinal number of the signature in the incoming document.
   */
  public int index = 0;
  /**
   * 
   * The distinguished name of the entity that has generated the signature.
   */
  public String entityLabel = null;
  /**
   * 
   * The higher-order CA that has issued the signing certificate.
   */
  public String issuerRDN = null;
  /**
   * 
   * The serial number of the signing certificate.
   */
  public byte[] serialNumber = null;
  /**
   * 
   * The ID of the key that has been used in the signing operation.
   */
  public byte[] subjectKeyID = null;
  /**
   * 
   * Indicates if the signer's certificate is included in the signature.
   */
  public boolean certFound = false;
  /**
   * 
   * Indicates if the signature should be validated
   *
   * This property controls whether the found signature will be validated at all.
   */
  public boolean validateSignature = false;
  /**
   * 
   * Indicates whether the validation chain should be built for this certificate
   */
  public boolean validateChain = false;

  /**
   * All fields start at zero, null or false and this constructor fills none of them, so they are
   * set by assigning the public fields afterwards. validateSignature and validateChain therefore
   * read false until assigned. A null source makes EventObject throw IllegalArgumentException.
   */
  public JAdESSignerSignatureFoundEvent(Object source) {
    super(source);
  }
}
