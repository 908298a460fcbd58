package obnorix.XML.Security;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TElCertificateLookup;
import obnorix.Base.TElX509Certificate;

/**
 * Fires when a certificate needs to be obtained via lookup; the handler returns the certificate.
 */
public final class TSBXAdESCertificateNeededEvent extends VirtualClassMethodInvoker {
  public TSBXAdESCertificateNeededEvent(MethodRecord method) {
    super(method);
  }

  /**
   * The handler's result is cast to TElX509Certificate. A null result passes through as null, and
   * any other type throws ClassCastException here.
   */
  public final TElX509Certificate invoke(DestructibleObject Sender, TElCertificateLookup Lookup) {
    return (TElX509Certificate) (invokeObjectFunc(new Object[] { Sender, Lookup }));
  }

  public TSBXAdESCertificateNeededEvent(Object methodthis, String methodname, Class<?>[] cl) {
    super(methodthis, methodname, cl);
  }

  /**
   * The name string and types must match the Callback method, and that method must keep its
   * certificate return type for the cast in invoke.
   */
  public TSBXAdESCertificateNeededEvent(Callback cb) {
    // Binds a temporary invoker to the callback and copies its method record into this one.
    new VirtualClassMethodInvoker(cb, "tsbxAdESCertificateNeededEventCallback",
        new Class[] { DestructibleObject.class, TElCertificateLookup.class }).method
        .fpcDeepCopy(method);
  }

  public TSBXAdESCertificateNeededEvent() {}

  /**
   * Handler for the certificate-needed event.
   */
  public static interface Callback {
    public TElX509Certificate tsbxAdESCertificateNeededEventCallback(DestructibleObject Sender,
        TElCertificateLookup Lookup);
  }
}
