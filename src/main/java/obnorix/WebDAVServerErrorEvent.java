/*
 * Describes an error by connection, numeric code, fatal and remote flags and a description; both
 * flags start false and the code starts at zero.
 */
package obnorix;

import java.util.EventObject;

public class WebDAVServerErrorEvent extends EventObject {

  public long connectionID;
  public int errorCode;
  public boolean fatal;
  public boolean remote;
  public String description;

  public WebDAVServerErrorEvent(Object source) {
    super(source);
      connectionID = 0;
    	errorCode = 0;
    	fatal = false;
    	remote = false;
    	description = null;

  }

}
