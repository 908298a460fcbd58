package obnorix;

import java.util.EventObject;

/**
 * kind says whether a certificate, CA certificate or CRL is being fetched. A handler can cancel
 * the download through action.
 */
public class XAdESSignerChainElementDownloadEvent extends EventObject {
  /**
   * Certificate category: Certificate, CACertificate, or CRL.
   */
  public int kind = 0;

  /**
   * RDN for the target certificate.
   */
  public String certRDN = null;

  /**
   * RDN for the target CA certificate.
   */
  public String CACertRDN = null;

  /**
   * URL of the needed certificate.
   */
  public String location = null;

  /**
   * Action: Continue or Cancel.
   */
  public int action = 0;

  public XAdESSignerChainElementDownloadEvent(Object source) {
    super(source);
  }
}
