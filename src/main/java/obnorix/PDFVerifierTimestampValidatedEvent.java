/*
 * Adds to a timestamp's identifying fields a time string and three integer results for the
 * timestamp itself, its chain and the chain details, along with a cancel flag that defaults to
 * false.
 */
package obnorix;

import java.util.EventObject;

public class PDFVerifierTimestampValidatedEvent extends EventObject {

  // Public fields
  public int index = 0;
  public String entityLabel = null;
  public String issuerRDN = null;
  public byte[] serialNumber = null;
  public byte[] subjectKeyID = null;
  public String time = null;
  public int validationResult = 0;
  public int chainValidationResult = 0;
  public int chainValidationDetails = 0;
  public boolean cancel = false;

  // EventObject features
  public PDFVerifierTimestampValidatedEvent(Object source) {super(source);}

}
