/*
 * Forwards an operation ID, identifier and object to the listener; nothing is read back.
 */
package obnorix;

import java.util.EventObject;

public class PGPWriterSupercoreInterceptEvent extends EventObject {

  public int opId;
  public String id;
  public Object obj;

  public PGPWriterSupercoreInterceptEvent(Object source) {
    super(source);
  }

}
