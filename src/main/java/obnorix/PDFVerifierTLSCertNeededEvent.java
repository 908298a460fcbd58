/*
 * Carries the host and a CANames string, both null until assigned, with the event source.
 */
package obnorix;

import java.util.EventObject;

public class PDFVerifierTLSCertNeededEvent extends EventObject {

  // Public fields
  public String host = null;
  public String CANames = null;

  // EventObject features
  public PDFVerifierTLSCertNeededEvent(Object source) {super(source);}

}
