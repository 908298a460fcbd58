/*
 * Tells the listener the index and URI of a reference being resolved; nothing set here is read
 * back.
 */
package obnorix;

import java.util.EventObject;

public class XMLSignerResolveReferenceEvent extends EventObject {
  public int referenceIndex;
  public String URI;

  public XMLSignerResolveReferenceEvent(Object source) {
    super(source);

    this.referenceIndex = 0;
    this.URI = null;
  }
}
