/*
 * Carries an integer error code and a text description, both public and mutable, along with the
 * event source.
 */
package obnorix;

import java.util.EventObject;

public class PDFVerifierErrorEvent extends EventObject {

  // Public fields
  public int errorCode = 0;
  public String description = null;

  // EventObject features
  public PDFVerifierErrorEvent(Object source) {super(source);}

}
