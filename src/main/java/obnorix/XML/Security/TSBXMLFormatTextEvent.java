package obnorix.XML.Security;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

/**
 * Fires when XML text is being formatted; the handler returns the resulting text.
 */
public final class TSBXMLFormatTextEvent extends VirtualClassMethodInvoker {
  public TSBXMLFormatTextEvent(MethodRecord method) {
    super(method);
  }

  /**
   * Value and localPrefix are both Strings, so swapping them passes the type check but misroutes
   * the text. Name is boxed to Short and the result is cast to String, with null passing through
   * as null.
   */
  public final String invoke(DestructibleObject Sender, String Value, short Name, int uri,
      String localPrefix) {
    return (String) (invokeObjectFunc(new Object[] { Sender, Value, Name, uri, localPrefix }));
  }

  public TSBXMLFormatTextEvent(Object methodthis, String methodname, Class<?>[] cl) {
    super(methodthis, methodname, cl);
  }

  /**
   * Name is declared short.class, not int.class. It must stay a short on both sides for the
   * binding to match the Callback method.
   */
  public TSBXMLFormatTextEvent(Callback cb) {
    // Binds a temporary invoker to the callback and copies its method record into this one.
    new VirtualClassMethodInvoker(cb, "tsbxmlFormatTextEventCallback",
        new Class[] { DestructibleObject.class, String.class, short.class, int.class, String.class }).method
        .fpcDeepCopy(method);
  }

  public TSBXMLFormatTextEvent() {}

  /**
   * Handler for the text formatting event.
   */
  public static interface Callback {
    public String tsbxmlFormatTextEventCallback(DestructibleObject Sender, String Value, short Name,
        int uri, String localPrefix);
  }
}
