/*
 * Ties an error code to a file name and connection ID, starting from null and zero.
 */
package obnorix;

import java.util.EventObject;

public class WebDAVServerFileErrorEvent extends EventObject {

  public long connectionID;
  public String fileName;
  public int errorCode;

  public WebDAVServerFileErrorEvent(Object source) {
    super(source);
      connectionID = 0;
    	fileName = null;
    	errorCode = 0;

  }

}
