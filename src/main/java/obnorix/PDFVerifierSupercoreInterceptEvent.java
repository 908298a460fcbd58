/*
 * Carries an integer operation ID, an arbitrary object and a string ID, none of which has an
 * explicit initializer here.
 */
package obnorix;

import java.util.EventObject;

public class PDFVerifierSupercoreInterceptEvent extends EventObject {

  // Public fields
  public int opId;
  public Object obj;
  public String id;

  // EventObject features
  public PDFVerifierSupercoreInterceptEvent(Object source) {super(source);}

}
