/*
 * Wraps a handler for a void callback that takes a sender, a TElCustomCryptoKey and a
 * TSBSmartCardCryptoObjectOperation. The Callback constructor binds the handler by method name and
 * parameter types. invoke forwards its three arguments through invokeObjectFunc in that order and
 * ignores any result.
 */
package obnorix.PKI;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElCustomCryptoKey;

public final class TSBSmartCardCryptoProviderAttributesPreparedEvent extends VirtualClassMethodInvoker {

  public interface Callback {
    void tsbSmartCardCryptoProviderAttributesPreparedEventCallback(DestructibleObject sender, TElCustomCryptoKey key, TSBSmartCardCryptoObjectOperation operation);
  }

  public TSBSmartCardCryptoProviderAttributesPreparedEvent() {
  }

  public TSBSmartCardCryptoProviderAttributesPreparedEvent(MethodRecord methodRecord) {
    super(methodRecord);
  }

  public final void invoke(DestructibleObject sender, TElCustomCryptoKey key, TSBSmartCardCryptoObjectOperation operation) {
    // No result is read, matching the void Callback method.
    this.invokeObjectFunc(new Object[] {sender, key, operation});
  }

  /**
   * Binds by target object, method name and parameter types, the same three values given to the
   * temporary invoker below.
   */
  public TSBSmartCardCryptoProviderAttributesPreparedEvent(Object obj, String source, Class[] params) {
    super(obj, source, params);
  }

  public TSBSmartCardCryptoProviderAttributesPreparedEvent(Callback handler) {
      // The three entries mirror the Callback parameters in order: sender, key, operation.
      Class[] params = new Class[3];
      int i = 0;
      params[i++] = DestructibleObject.class;
      params[i++] = TElCustomCryptoKey.class;
      params[i++] = TSBSmartCardCryptoObjectOperation.class;
      VirtualClassMethodInvoker invoker = null;
      invoker = new VirtualClassMethodInvoker(handler, "tsbSmartCardCryptoProviderAttributesPreparedEventCallback", params);
      // Only this.method remains after this call, because the temporary invoker is not stored.
      invoker.method.fpcDeepCopy(this.method);
  }
}
