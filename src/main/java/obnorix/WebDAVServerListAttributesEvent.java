/*
 * Holds the connection, path and an attributes string, all left null or zero by the constructor.
 */
package obnorix;

import java.util.EventObject;

public class WebDAVServerListAttributesEvent extends EventObject {

  public long connectionID;
  public String path;
  public String attributes;

  public WebDAVServerListAttributesEvent(Object source) {
    super(source);
      connectionID = 0;
    	path = null;
    	attributes = null;

  }

}
