package obnorix.XML.Security;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.XML.TElXMLDOMElement;

/**
 * Fires when an XML element is being formatted.
 */
public final class TSBXMLFormatElementEvent extends VirtualClassMethodInvoker {
  public TSBXMLFormatElementEvent(MethodRecord method) {
    super(method);
  }

  /**
   * level is an int boxed to Integer, and the binding declares int.class. All five arguments are
   * passed by position in the order of the Callback constructor's class list.
   */
  public final void invoke(DestructibleObject Sender, TElXMLDOMElement mE, int level,
      String localPrefix, TElXMLFormatElementParams EventParams) {
    invokeObjectFunc(new Object[] { Sender, mE, level, localPrefix, EventParams });
  }

  public TSBXMLFormatElementEvent(Object methodthis, String methodname, Class<?>[] cl) {
    super(methodthis, methodname, cl);
  }

  /**
   * The name string and the five types must match the Callback method exactly, or the handler
   * cannot be bound.
   */
  public TSBXMLFormatElementEvent(Callback cb) {
    // Binds a temporary invoker to the callback and copies its method record into this one.
    new VirtualClassMethodInvoker(cb, "tsbxmlFormatElementEventCallback", new Class[] { DestructibleObject.class, TElXMLDOMElement.class, int.class, String.class, TElXMLFormatElementParams.class }).method
        .fpcDeepCopy(method);
  }

  public TSBXMLFormatElementEvent() {}

  /**
   * Handler for the element formatting event.
   */
  public static interface Callback {
    public void tsbxmlFormatElementEventCallback(DestructibleObject Sender, TElXMLDOMElement mE,
        int level, String localPrefix, TElXMLFormatElementParams EventParams);
  }
}
