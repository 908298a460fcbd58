package obnorix.XML.Security;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TElOCSPResponse;

/**
 * Fires when an OCSP response needs to be saved to the local storage; the handler returns the
 * identifier under which it was stored.
 */
public final class TSBXAdESStoreOCSPResponseEvent extends VirtualClassMethodInvoker {
  public TSBXAdESStoreOCSPResponseEvent(MethodRecord method) {
    super(method);
  }

  /**
   * The handler's result is cast to String. A null result passes through as null, and any other
   * type throws ClassCastException here.
   */
  public final String invoke(DestructibleObject Sender, TElOCSPResponse Value) {
    return (String) (invokeObjectFunc(new Object[] { Sender, Value }));
  }

  public TSBXAdESStoreOCSPResponseEvent(Object methodthis, String methodname, Class<?>[] cl) {
    super(methodthis, methodname, cl);
  }

  /**
   * The name string and the two types must match the Callback method, which must keep returning
   * String for the cast in invoke.
   */
  public TSBXAdESStoreOCSPResponseEvent(Callback cb) {
    // Binds a temporary invoker to the callback and copies its method record into this one.
    new VirtualClassMethodInvoker(cb, "tsbxAdESStoreOCSPResponseEventCallback",
        new Class[] { DestructibleObject.class, TElOCSPResponse.class }).method
        .fpcDeepCopy(method);
  }

  public TSBXAdESStoreOCSPResponseEvent() {}

  /**
   * Handler for the OCSP response store event.
   */
  public static interface Callback {
    public String tsbxAdESStoreOCSPResponseEventCallback(DestructibleObject Sender,
        TElOCSPResponse Value);
  }
}
