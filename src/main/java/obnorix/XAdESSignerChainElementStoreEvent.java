package obnorix;

import java.util.EventObject;

/**
 * kind also covers CRLs, so body does not always hold a certificate.
 */
public class XAdESSignerChainElementStoreEvent extends EventObject {
  /**
   * Certificate category: Certificate, CACertificate, or CRL.
   */
  public int kind = 0;

  /**
   * Certificate bytes.
   */
  public byte[] body = null;

  /**
   * Certificate's original URI.
   */
  public String URI = null;

  public XAdESSignerChainElementStoreEvent(Object source) {
    super(source);
  }
}
