/*
 * Describes a failed operation by URL, status, error string and description, all null until set.
 */
package obnorix;

import java.util.EventObject;

public class WebDAVClientOperationErrorEvent extends EventObject {

  public String URL = null;

  public String status = null;

  public String error = null;

  public String description = null;

  public WebDAVClientOperationErrorEvent(Object source) {
    super(source);
  }
}
