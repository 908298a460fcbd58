/*
 * Carries the connection and path for a listing, a recursive flag starting false, an objects
 * string starting null and an operation status starting at zero.
 */
package obnorix;

import java.util.EventObject;

public class WebDAVServerListSubObjectsEvent extends EventObject {

  public long connectionID;
  public String path;
  public boolean recursive;
  public String objects;
  public int operationStatus;

  public WebDAVServerListSubObjectsEvent(Object source) {
    super(source);
      connectionID = 0;
    	path = null;
    	recursive = false;
    	objects = null;
    	operationStatus = 0;

  }

}
