/*
 * Gives the server host and IP as strings, plus an accept flag that defaults to false and that a
 * handler can set.
 */
package obnorix;

import java.util.EventObject;

public class PDFVerifierTLSCertValidateEvent extends EventObject {

  // Public fields
  public String serverHost = null;
  public String serverIP = null;
  public boolean accept = false;

  // EventObject features
  public PDFVerifierTLSCertValidateEvent(Object source) {super(source);}

}
