/*
 * Describes a file operation by code and remote and local paths, with skip and cancel starting
 * false.
 */
package obnorix;

import java.util.EventObject;

public class FTPClientFileOperationEvent extends EventObject {

  public FTPClientFileOperationEvent(Object source) {
    super(source);
  }

  public int operation = 0;

  public String remotePath = null;

  public String localPath = null;

  public boolean skip = false;

  public boolean cancel = false;

}
