/*
 * Wraps a handler for a callback that takes a sender, a TElJAdESSignatureInfo and a TElAbstractCRL
 * and returns a String. The Callback constructor binds the handler by name and parameter types.
 * invoke forwards its three arguments to invokeObjectFunc and casts the result back to String.
 */
package obnorix.PKI;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElAbstractCRL;

public final class TSBJAdESStoreCRLEvent extends VirtualClassMethodInvoker {

  public interface Callback {
    String tsbjAdESStoreCRLEventCallback(DestructibleObject sender, TElJAdESSignatureInfo signatureInfo, TElAbstractCRL crl);
  }

  public TSBJAdESStoreCRLEvent() {
  }

  public TSBJAdESStoreCRLEvent(MethodRecord methodRecord) {
    super(methodRecord);
  }

  public final String invoke(DestructibleObject sender, TElJAdESSignatureInfo signatureInfo, TElAbstractCRL crl) {
    // The cast throws ClassCastException if the result is not a String. A null result passes
    // through as null.
    return (String) this.invokeObjectFunc(new Object[] {sender, signatureInfo, crl});
  }

  public TSBJAdESStoreCRLEvent(Object obj, String source, Class[] params) {
    super(obj, source, params);
  }

  public TSBJAdESStoreCRLEvent(Callback handler) {
      // The three entries must follow the Callback parameter order: sender, signature info, CRL.
      Class[] params = new Class[3];
      int i = 0;
      params[i++] = DestructibleObject.class;
      params[i++] = TElJAdESSignatureInfo.class;
      params[i++] = TElAbstractCRL.class;
      VirtualClassMethodInvoker invoker = null;
      invoker = new VirtualClassMethodInvoker(handler, "tsbjAdESStoreCRLEventCallback", params);
      // Only this.method survives the constructor, because the temporary invoker is not stored.
      invoker.method.fpcDeepCopy(this.method);
  }
}
