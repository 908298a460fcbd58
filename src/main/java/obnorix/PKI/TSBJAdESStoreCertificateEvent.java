/*
 * Wraps a handler for a callback that takes a sender, a TElJAdESSignatureInfo and a
 * TElX509Certificate and returns a String. The Callback constructor binds the handler by name and
 * parameter types. invoke passes its arguments, in that order, to invokeObjectFunc and returns the
 * result cast to String.
 */
package obnorix.PKI;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElX509Certificate;

public final class TSBJAdESStoreCertificateEvent extends VirtualClassMethodInvoker {

  public interface Callback {
    String tsbjAdESStoreCertificateEventCallback(DestructibleObject sender, TElJAdESSignatureInfo signatureInfo, 
            TElX509Certificate certificate);
  }

  public TSBJAdESStoreCertificateEvent() {
  }

  public TSBJAdESStoreCertificateEvent(MethodRecord methodRecord) {
    super(methodRecord);
  }

  public final String invoke(DestructibleObject sender, TElJAdESSignatureInfo signatureInfo, TElX509Certificate certificate) {
    // A non-String result makes the cast throw ClassCastException, while null is returned as null.
    return (String) this.invokeObjectFunc(new Object[] {sender, signatureInfo, certificate});
  }

  /**
   * Binds by target object, method name and parameter types, the same values the Callback
   * constructor supplies.
   */
  public TSBJAdESStoreCertificateEvent(Object obj, String source, Class[] params) {
    super(obj, source, params);
  }

  public TSBJAdESStoreCertificateEvent(Callback handler) {
      Class[] params = new Class[3];
      int i = 0;
      params[i++] = DestructibleObject.class;
      params[i++] = TElJAdESSignatureInfo.class;
      params[i++] = TElX509Certificate.class;
      VirtualClassMethodInvoker invoker = null;
      invoker = new VirtualClassMethodInvoker(handler, "tsbjAdESStoreCertificateEventCallback", params);
      // The temporary invoker is dropped after its method record is passed this.method through
      // fpcDeepCopy.
      invoker.method.fpcDeepCopy(this.method);
  }
}
