/*
 * Identifies one attribute to clear by connection, path, namespace and name, and carries an
 * operation status that starts at zero.
 */
package obnorix;

import java.util.EventObject;

public class WebDAVServerClearAttributeEvent extends EventObject {

  public long connectionID;
  public String path;
  public String NS;
  public String name;
  public int operationStatus;

  public WebDAVServerClearAttributeEvent(Object source) {
    super(source);
      connectionID = 0;
    	path = null;
    	NS = null;
    	name = null;
    	operationStatus = 0;

  }

}
