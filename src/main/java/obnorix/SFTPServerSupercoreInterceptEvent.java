/*
 * Bundles an int, a String and any Object in public fields left at Java defaults.
 */
package obnorix;

import java.util.EventObject;

public class SFTPServerSupercoreInterceptEvent extends EventObject {

    public int opId;
    public String id;
    public Object obj;

  public SFTPServerSupercoreInterceptEvent(Object source) {
    super(source);
  }
}
