/*
 * Reports current of total as longs, with a cancel flag starting false.
 */
package obnorix;

import java.util.EventObject;

public class FTPClientProgressEvent extends EventObject {

  public FTPClientProgressEvent(Object source) {
    super(source);
  }

  public long total = 0;

  public long current = 0;

  public boolean cancel = false;

}
