/*
 * Reports a file operation's code and paths with errorCode (zero by default), a comment, and
 * cancel starting false.
 */
package obnorix;

import java.util.EventObject;

public class FTPClientFileOperationResultEvent extends EventObject {

  public FTPClientFileOperationResultEvent(Object source) {
    super(source);
  }

  public int operation = 0;

  public String remotePath = null;

  public String localPath = null;

  public int errorCode = 0;

  public String comment = null;

  public boolean cancel = false;

}
