package obnorix;

/**
* SOAPQuickSignerResolveReferenceEvent is fired in order to resolve a URI reference.
*/
public class SOAPQuickSignerResolveReferenceEvent extends java.util.EventObject {

  /**
  * An index of the given reference.
  */
  public int referenceIndex = 0;
  /**
  * A reference URI.
  */
  public String URI = null;

  /**
   * Fields are set after construction. Changes to them are not passed back to the engine.
   */
  public SOAPQuickSignerResolveReferenceEvent(Object source) { super(source); }
}
