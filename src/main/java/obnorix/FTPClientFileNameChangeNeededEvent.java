/*
 * Carries a fileName that may need changing and a force flag, which starts false.
 */
package obnorix;

import java.util.EventObject;

public class FTPClientFileNameChangeNeededEvent extends EventObject {

  public FTPClientFileNameChangeNeededEvent(Object source) {
    super(source);
  }

  public String fileName = null;

  public boolean force = false;

}
