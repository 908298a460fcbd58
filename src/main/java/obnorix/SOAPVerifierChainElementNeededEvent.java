package obnorix;

/**
 * Fields are public and mutable; kind starts at zero, and both RDNs start as null.
 */
public class SOAPVerifierChainElementNeededEvent extends java.util.EventObject
{
  /**
   * Missing element type.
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

  public SOAPVerifierChainElementNeededEvent(Object s)
  {
    super(s);
    certRDN = null;
    CACertRDN = null;
  }
}
