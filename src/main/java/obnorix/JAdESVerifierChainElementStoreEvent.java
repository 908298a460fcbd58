package obnorix;

import java.util.EventObject;

/*
 * JAdESVerifierChainElementStoreEvent record.
 *
 * An event fired whenever a chain element — certificate or CRL — is
 * received during chain validation. The calling party needs to store the element
 * so that it can be provided next time the element is needed.
 */
public class JAdESVerifierChainElementStoreEvent extends java.util.EventObject {

  /**
   * This parameter indicates if the chain element being reported
   is a certificate, CRL, or OCSP response,
   and defines the nature of the parameters to follow.
   */
  public int kind = 0;
  /**
   * This holds the raw chain element binary.
   Depending on the nature of the chain element, this can be a certificate,
   a CRL, or an OCSP response.
   */
  public byte[] body = null;
  /**
   * The URI of the chain element.
   */
  public String URI = null;

  /**
   * kind starts at 0, and body and URI start null until assigned. A null source makes EventObject
   * throw IllegalArgumentException.
   */
  public JAdESVerifierChainElementStoreEvent(Object source) {
    super(source);
  }
}
