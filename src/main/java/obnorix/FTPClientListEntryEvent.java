/*
 * Carries one directory listing entry's fileName, which starts as null.
 */
package obnorix;

import java.util.EventObject;

public class FTPClientListEntryEvent extends EventObject {

  public FTPClientListEntryEvent(Object source) {
    super(source);
  }

  public String fileName = null;

}
