/*
 * Event carrying an operation id, an id string and an object to the listener.
 */
package obnorix;

import java.util.EventObject;

public class OfficeEncryptorSupercoreInterceptEvent extends EventObject {
  public int opId;
  public String id;
  public Object obj;
  
  public OfficeEncryptorSupercoreInterceptEvent(Object source) {
    super(source);
  }
}
