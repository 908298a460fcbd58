package obnorix;

import java.util.EventObject;

/**
 * Unlike the download event, this carries no location and no action field. Both RDN fields start
 * null.
 */
public class XAdESSignerChainElementNeededEvent extends EventObject {
  /**
   * Certificate category: Certificate, CACertificate, or CRL.
   */
  public int kind = 0;

  /**
   * RDN for the target certificate.
   */
  public String certRDN = null;

  /**
   * RDN for the target issuer certificate.
   */
  public String CACertRDN = null;

  public XAdESSignerChainElementNeededEvent(Object source) {
    super(source);
  }
}
