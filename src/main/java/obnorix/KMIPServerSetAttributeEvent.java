/*
 * Holds one set-attribute event: connection ID, target object ID, attribute name and value as
 * strings, and operation status, all zero or null at first.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerSetAttributeEvent extends EventObject {
  public long connectionId;
  public String objectId;
  public String attributeName;
  public String attributeValue;
  public int operationStatus;

  public KMIPServerSetAttributeEvent(Object source) {
    super(source);
    connectionId = 0L;
    objectId = null;
    attributeName = null;
    attributeValue = null;
    operationStatus = 0;
  }
}
