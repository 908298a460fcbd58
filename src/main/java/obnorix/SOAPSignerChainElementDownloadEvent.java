package obnorix;

/**
 * Fields are public and mutable. kind and action start at zero, and certRDN, CACertRDN and
 * location start as null.
 */
public class SOAPSignerChainElementDownloadEvent extends java.util.EventObject
{
  /**
   * Element type.
   */
  public int kind = 0;

  /**
   * The RDN of the certificate's subject.
   */
  public String certRDN;
  /**
   * The RDN of the subject of the certificate of the CA that issued
   * this certificate.
   */
  public String CACertRDN;
  /**
   * The download location. Leave as is to let the component perform
   * positive download.
   */
  public String location;
  /**
   * Delivers the download decision to the class.
   */
  public int action = 0;

  public SOAPSignerChainElementDownloadEvent(Object s)
  {
    super(s);
    certRDN = null;
    CACertRDN = null;
    location = null;
  }
}
