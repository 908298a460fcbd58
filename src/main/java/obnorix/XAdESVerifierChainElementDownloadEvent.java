package obnorix;

import java.util.EventObject;

/**
 * action is the handler's reply and starts at zero. location names where the element would be
 * downloaded from.
 */
public class XAdESVerifierChainElementDownloadEvent extends EventObject {
  public XAdESVerifierChainElementDownloadEvent(Object source) {
    super(source);
  }
  /**
   * Kind of the element.
   */
  public int kind = 0;
  /**
   * RDN of the certificate whose chain element is being downloaded.
   */
  public String certRDN = null;
  /**
   * RDN of the chain element to download.
   */
  public String CACertRDN = null;
  /**
   * The location to download the element from.
   */
  public String location = null;
  /**
   * Allows to control the certificate chain validation process.
   */
  public int action = 0;
}
