package obnorix;

import java.util.EventObject;

/**
 * a new signature has been found.
 * Fired for every signature found. This event can be used to filter out signatures
 * that should not be included in the validation process.
 */

public class ASiCVerifierSignatureFoundEvent extends EventObject {

  /**
   * The sequence number of the signature.
   */

  public int index = 0;

  /**
   * The entity label for cert public key.
   */

  public String entityLabel = null;

  /**
   * The Issuer Fields of the encapsulated certificate.
   */

  public String issuerRDN = null;

  /**
   * The Serial Number of the encapsulated certificate.
   */

  public byte[] serialNumber = null;

  /**
   * The Subject Key ID if present in the certificate.
   */

  public byte[] subjectKeyID = null;

  /**
   * True if Certificate exists in the signature, otherwise False.
   */

  public boolean certFound = false;

  /**
   * If set to True the signature will be validated, If set to False the signature will be excluded.
   */

  public boolean validateSignature = false;

  /**
   * If set to True the certificate chain will be validated, If set to False the certificate chain will be excluded.
   */

  public boolean validateChain = false;

  /**
   * The source goes to EventObject, which throws IllegalArgumentException on null. Both validation
   * flags start false in a new instance, so a handler must set each one it wants on.
   */
  public ASiCVerifierSignatureFoundEvent(Object source) {
    super(source);
  }
}
