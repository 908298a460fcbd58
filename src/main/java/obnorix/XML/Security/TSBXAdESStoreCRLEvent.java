package obnorix.XML.Security;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TElAbstractCRL;

/**
 * Fires when a CRL needs to be saved to the local storage; the handler returns the identifier
 * under which it was stored.
 */
public final class TSBXAdESStoreCRLEvent extends VirtualClassMethodInvoker {
  public TSBXAdESStoreCRLEvent(MethodRecord method) {
    super(method);
  }

  /**
   * The handler's result is cast to String. A null result passes through as null, and any other
   * type throws ClassCastException here.
   */
  public final String invoke(DestructibleObject Sender, TElAbstractCRL Value) {
    return (String) (invokeObjectFunc(new Object[] { Sender, Value }));
  }

  public TSBXAdESStoreCRLEvent(Object methodthis, String methodname, Class<?>[] cl) {
    super(methodthis, methodname, cl);
  }

  /**
   * The name string and the two types must match the Callback method, which must keep returning
   * String for the cast in invoke.
   */
  public TSBXAdESStoreCRLEvent(Callback cb) {
    // Binds a temporary invoker to the callback and copies its method record into this one.
    new VirtualClassMethodInvoker(cb, "tsbxAdESStoreCRLEventCallback",
        new Class[] { DestructibleObject.class, TElAbstractCRL.class }).method
        .fpcDeepCopy(method);
  }

  public TSBXAdESStoreCRLEvent() {}

  /**
   * Handler for the CRL store event.
   */
  public static interface Callback {
    public String tsbxAdESStoreCRLEventCallback(DestructibleObject Sender, TElAbstractCRL Value);
  }
}
