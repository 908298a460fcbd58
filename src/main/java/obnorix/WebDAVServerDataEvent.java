/*
 * Pairs a connection ID with a byte buffer, which stays null until assigned.
 */
package obnorix;

import java.util.EventObject;

public class WebDAVServerDataEvent extends EventObject {

  public long connectionID;
  public byte [] buffer;

  public WebDAVServerDataEvent(Object source) {
    super(source);
      connectionID = 0;
    	buffer = null;

  }

}
