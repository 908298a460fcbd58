/*
 * Wraps a handler for a callback that takes a sender, a TElJAdESSignatureInfo and a
 * TElOCSPResponse and returns a String. The handler is bound by name and parameter types in the
 * Callback constructor. invoke forwards the three arguments through invokeObjectFunc and casts the
 * result to String.
 */
package obnorix.PKI;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElOCSPResponse;

public final class TSBJAdESStoreOCSPResponseEvent extends VirtualClassMethodInvoker {

  public interface Callback {
    String tsbjAdESStoreOCSPResponseEventCallback(DestructibleObject sender, TElJAdESSignatureInfo signatureInfo, TElOCSPResponse response);
  }

  public TSBJAdESStoreOCSPResponseEvent() {
  }

  public TSBJAdESStoreOCSPResponseEvent(MethodRecord methodRecord) {
    super(methodRecord);
  }

  public final String invoke(DestructibleObject sender, TElJAdESSignatureInfo signatureInfo, TElOCSPResponse response) {
    // ClassCastException follows if the handler returns anything but a String or null.
    return (String) this.invokeObjectFunc(new Object[] {sender, signatureInfo, response});
  }

  public TSBJAdESStoreOCSPResponseEvent(Object obj, String source, Class[] params) {
    super(obj, source, params);
  }

  public TSBJAdESStoreOCSPResponseEvent(Callback handler) {
      // The array length and order must agree with the three parameters of the Callback method.
      Class[] params = new Class[3];
      int i = 0;
      params[i++] = DestructibleObject.class;
      params[i++] = TElJAdESSignatureInfo.class;
      params[i++] = TElOCSPResponse.class;
      VirtualClassMethodInvoker invoker = null;
      invoker = new VirtualClassMethodInvoker(handler, "tsbjAdESStoreOCSPResponseEventCallback", params);
      // Only this.method is kept, because the temporary invoker goes out of scope here.
      invoker.method.fpcDeepCopy(this.method);
  }
}
