/*
 * Carries the host name and an abort flag that defaults to false and that handlers may set.
 */
package obnorix;

import java.util.EventObject;

public class PDFVerifierTLSHandshakeEvent extends EventObject {

  // Public fields
  public String host = null;
  public boolean abort = false;

  // EventObject features
  public PDFVerifierTLSHandshakeEvent(Object source) {super(source);}

}
