/*
 * Carries only the host name, which is null until assigned, besides the event source.
 */
package obnorix;

import java.util.EventObject;

public class PDFVerifierTLSShutdownEvent extends EventObject {

  // Public fields
  public String host = null;

  // EventObject features
  public PDFVerifierTLSShutdownEvent(Object source) {super(source);}

}
