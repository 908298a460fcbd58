/*
 * Wraps a handler for a one-argument callback that takes only a sender and returns a
 * TElCustomCertStorage. The Callback constructor binds the handler by name and its single
 * parameter type. invoke forwards the sender through invokeObjectFunc and casts the result back.
 */
package obnorix.PKI;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElCustomCertStorage;

public final class TSBOCSPSigningCertificatesNeededEvent extends VirtualClassMethodInvoker {

  public interface Callback {
    obnorix.Base.TElCustomCertStorage tsbocspSigningCertificatesNeededEventCallback(DestructibleObject sender);
  }

  public TSBOCSPSigningCertificatesNeededEvent() {
  }

  public TSBOCSPSigningCertificatesNeededEvent(MethodRecord methodRecord) {
    super(methodRecord);
  }

  public final TElCustomCertStorage invoke(DestructibleObject sender) {
    // A null result is returned as null. Any other type makes the cast throw ClassCastException.
    return (obnorix.Base.TElCustomCertStorage) this.invokeObjectFunc(new Object[] {sender});
  }

  public TSBOCSPSigningCertificatesNeededEvent(Object obj, String source, Class[] params) {
    super(obj, source, params);
  }

  public TSBOCSPSigningCertificatesNeededEvent(Callback handler) {
      // A single slot, because the Callback method takes only the sender.
      Class[] params = new Class[1];
      int i = 0;
      params[i++] = DestructibleObject.class;
      VirtualClassMethodInvoker invoker = null;
      invoker = new VirtualClassMethodInvoker(handler, "tsbocspSigningCertificatesNeededEventCallback", params);
      // The temporary invoker's method record is passed this.method through fpcDeepCopy, and the
      // invoker is then dropped.
      invoker.method.fpcDeepCopy(this.method);
  }
}
