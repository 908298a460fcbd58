/*
 * Reports the current and total counts as longs, with a cancel flag that starts false.
 */
package obnorix;

import java.util.EventObject;

public class WebDAVClientProgressEvent extends EventObject {

  public long total = 0;

  public long current = 0;

  public boolean cancel = false;

  public WebDAVClientProgressEvent(Object source) {
    super(source);
  }
}
