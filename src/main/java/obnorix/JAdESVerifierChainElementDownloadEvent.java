package obnorix;

import java.util.EventObject;

/**
 * An event fired whenever a chain element is subject to download.
 */
public class JAdESVerifierChainElementDownloadEvent extends java.util.EventObject {

  /**
   * This parameter indicates if the chain element to download is a certificate or
   a CRL. Depending on which object is being downloaded, the CertRDN or CACertRDN
   parameters will give further details.
   */
  public int kind = 0;
  /**
   * Contains the subject's RDN of the certificate that is being validated. When the
   chain element to download is a certificate, the certificate's subject RDN is located
   in this parameter. When the chain element to download is a CRL, this parameter
   contains the RDN of the certificate whose corresponding CRL is being updated.
   */
  public String certRDN = null;
  /**
   * When the chain element to download is a certificate, this parameter contains
   the subject's RDN of the certificate's issuing CA. When the chain element to
   download is a CRL, this parameter contains the RDN of the CA which issued
   the CRL being updated.
   */
  public String CACertRDN = null;
  /**
   * The download location of the chain element.
   */
  public String location = null;
  /**
   * The action to take for this download.
   */
  public int action = 0;

  /**
   * kind and action start at 0 and the RDN and location strings start null. This constructor
   * assigns none of them. A null source makes EventObject throw IllegalArgumentException.
   */
  public JAdESVerifierChainElementDownloadEvent(Object source) {
    super(source);
  }
}
