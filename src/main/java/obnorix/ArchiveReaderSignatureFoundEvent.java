/*
 * Event that identifies a found signature by issuer RDN, serial number bytes and subject key ID
 * bytes. It also has flags for whether the certificate was found and whether to validate the
 * signature and the chain.
 */
package obnorix;

public class ArchiveReaderSignatureFoundEvent extends java.util.EventObject
{
  public String issuerRDN = null;
  public byte[] serialNumber = null;
  public byte[] subjectKeyID = null;
  public boolean certFound = false;
  public boolean validateSignature = false;
  public boolean validateChain = false;

  public ArchiveReaderSignatureFoundEvent(Object obj)
  {
    super(obj);
  }
}
