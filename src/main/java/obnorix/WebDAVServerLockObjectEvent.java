/*
 * Describes a lock by connection, path, owner, exclusive flag, depth, timeout and token; the
 * constructor sets strings to null, the flag to false and numbers to zero.
 */
package obnorix;

import java.util.EventObject;

public class WebDAVServerLockObjectEvent extends EventObject {

  public long connectionID;
  public String path;
  public String owner;
  public boolean exclusive;
  public int depth;
  public long timeout;
  public String token;

  public WebDAVServerLockObjectEvent(Object source) {
    super(source);
      connectionID = 0;
    	path = null;
    	owner = null;
    	exclusive = false;
    	depth = 0;
    	timeout = 0;
    	token = null;

  }

}
