package obnorix.XML.Security;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

/**
 * Fires when an OCSP response needs to be retrieved from the given responder URL.
 */
public final class TSBXAdESRetrieveOCSPResponseEvent extends VirtualClassMethodInvoker {
  public TSBXAdESRetrieveOCSPResponseEvent(MethodRecord method) {
    super(method);
  }

  /**
   * The four arguments are passed by position in the order of the Callback constructor's class
   * list. The handler's return value is discarded.
   */
  public final void invoke(DestructibleObject Sender, String ResponderUrl, TElXMLOCSPRef Reference,
      TElXAdESRetrieveOCSPResponseEventParams EventParams) {
    invokeObjectFunc(new Object[] { Sender, ResponderUrl, Reference, EventParams });
  }

  public TSBXAdESRetrieveOCSPResponseEvent(Object methodthis, String methodname, Class<?>[] cl) {
    super(methodthis, methodname, cl);
  }

  /**
   * The name string and types must match the Callback method exactly, including TElXMLOCSPRef and
   * the OCSP params class.
   */
  public TSBXAdESRetrieveOCSPResponseEvent(Callback cb) {
    // Binds a temporary invoker to the callback and copies its method record into this one.
    new VirtualClassMethodInvoker(cb, "tsbxAdESRetrieveOCSPResponseEventCallback", new Class[] { DestructibleObject.class,
        String.class, TElXMLOCSPRef.class, TElXAdESRetrieveOCSPResponseEventParams.class }).method
        .fpcDeepCopy(method);
  }

  public TSBXAdESRetrieveOCSPResponseEvent() {}

  /**
   * Handler for the OCSP response retrieval event.
   */
  public static interface Callback {
    public void tsbxAdESRetrieveOCSPResponseEventCallback(DestructibleObject Sender,
        String ResponderUrl, TElXMLOCSPRef Reference,
        TElXAdESRetrieveOCSPResponseEventParams EventParams);
  }
}
