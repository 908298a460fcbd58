/*
 * Describes one found timestamp by index, with its entity label, issuer RDN, serial number and
 * subject key ID, plus certFound, validateTimestamp and validateChain flags a handler can read or
 * overwrite.
 */
package obnorix;

import java.util.EventObject;

public class PDFVerifierTimestampFoundEvent extends EventObject {

  // Public fields
  public int index = 0;
  public String entityLabel = null;
  public String issuerRDN = null;
  public byte[] serialNumber = null;
  public byte[] subjectKeyID = null;
  public boolean certFound = false;
  public boolean validateTimestamp = false;
  public boolean validateChain = false;

  // EventObject features
  public PDFVerifierTimestampFoundEvent(Object source) {super(source);}

}
