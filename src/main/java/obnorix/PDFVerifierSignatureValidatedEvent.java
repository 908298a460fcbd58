/*
 * Reports the integer validation result for the signature at an index, with the same identifying
 * fields as the found event and a cancel flag a handler may set.
 */
package obnorix;

import java.util.EventObject;

public class PDFVerifierSignatureValidatedEvent extends EventObject {

  // Public fields
  public int index = 0;
  public String entityLabel = null;
  public String issuerRDN = null;
  public byte[] serialNumber = null;
  public byte[] subjectKeyID = null;
  public int validationResult = 0;
  public boolean cancel = false;

  // EventObject features
  public PDFVerifierSignatureValidatedEvent(Object source) {super(source);}

}
