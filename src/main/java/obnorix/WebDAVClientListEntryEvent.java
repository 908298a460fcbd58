/*
 * Passes the file name of one listed entry to a listener.
 */
package obnorix;

import java.util.EventObject;

public class WebDAVClientListEntryEvent extends EventObject {

  public String fileName = null;

  public WebDAVClientListEntryEvent(Object source) {
    super(source);
  }
}
