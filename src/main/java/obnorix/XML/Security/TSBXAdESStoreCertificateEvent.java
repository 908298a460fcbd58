package obnorix.XML.Security;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TElX509Certificate;

/**
 * Fires when a certificate needs to be saved to the local storage; the handler returns the
 * identifier under which it was stored.
 */
public final class TSBXAdESStoreCertificateEvent extends VirtualClassMethodInvoker {
  public TSBXAdESStoreCertificateEvent(MethodRecord method) {
    super(method);
  }

  /**
   * The handler's result is cast to String. A null result passes through as null, and any other
   * type throws ClassCastException here.
   */
  public final String invoke(DestructibleObject Sender, TElX509Certificate Value) {
    return (String) (invokeObjectFunc(new Object[] { Sender, Value }));
  }

  public TSBXAdESStoreCertificateEvent(Object methodthis, String methodname, Class<?>[] cl) {
    super(methodthis, methodname, cl);
  }

  /**
   * The name string and the two types must match the Callback method, which must keep returning
   * String for the cast in invoke.
   */
  public TSBXAdESStoreCertificateEvent(Callback cb) {
    // Binds a temporary invoker to the callback and copies its method record into this one.
    new VirtualClassMethodInvoker(cb, "tsbxAdESStoreCertificateEventCallback",
        new Class[] { DestructibleObject.class, TElX509Certificate.class }).method
        .fpcDeepCopy(method);
  }

  public TSBXAdESStoreCertificateEvent() {}

  /**
   * Handler for the certificate store event.
   */
  public static interface Callback {
    public String tsbxAdESStoreCertificateEventCallback(DestructibleObject Sender,
        TElX509Certificate Value);
  }
}
