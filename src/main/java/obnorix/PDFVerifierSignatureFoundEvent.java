/*
 * Describes one found signature by index, with its entity label, issuer RDN, serial number and
 * subject key ID, plus certFound, validateSignature and validateChain flags that a handler can
 * read or overwrite.
 */
package obnorix;

import java.util.EventObject;

public class PDFVerifierSignatureFoundEvent extends EventObject {

  // Public fields
  public int index = 0;
  public String entityLabel = null;
  public String issuerRDN = null;
  public byte[] serialNumber = null;
  public byte[] subjectKeyID = null;
  public boolean certFound = false;
  public boolean validateSignature = false;
  public boolean validateChain = false;

  // EventObject features
  public PDFVerifierSignatureFoundEvent(Object source) {super(source);}

}
