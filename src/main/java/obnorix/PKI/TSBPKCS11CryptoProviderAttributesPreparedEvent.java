/*
 * Wraps a handler for a void callback that takes a sender, a TElCustomCryptoKey, a
 * TSBPKCS11CryptoObjectOperation and two TElPKCS11AttributeList values. The Callback constructor
 * binds the handler by method name and parameter types, and invoke packs its five arguments into
 * an Object array in that order for invokeObjectFunc.
 */
package obnorix.PKI;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElCustomCryptoKey;

public final class TSBPKCS11CryptoProviderAttributesPreparedEvent extends VirtualClassMethodInvoker {

  public interface Callback {
    /**
     * The two attribute lists share one type, so only their position tells private-key attributes
     * from public-key attributes.
     */
    void tsbpkcs11CryptoProviderAttributesPreparedEventCallback(DestructibleObject sender, TElCustomCryptoKey key, TSBPKCS11CryptoObjectOperation operation, 
            TElPKCS11AttributeList privateKeyAttributes, TElPKCS11AttributeList publicKeyAttributes);
  }

  public TSBPKCS11CryptoProviderAttributesPreparedEvent() {
  }

  public TSBPKCS11CryptoProviderAttributesPreparedEvent(MethodRecord methodRecord) {
    super(methodRecord);
  }

  public final void invoke(DestructibleObject sender, TElCustomCryptoKey key, TSBPKCS11CryptoObjectOperation operation, 
            TElPKCS11AttributeList privateKeyAttributes, TElPKCS11AttributeList publicKeyAttributes) {
    // Order matters here: privateKeyAttributes goes fourth and publicKeyAttributes fifth. Swapping
    // them would still type-match but would hand each list to the wrong parameter.
    this.invokeObjectFunc(new Object[] {sender, key, operation, privateKeyAttributes, publicKeyAttributes});
  }

  /**
   * Binds by target object, method name and parameter types, like the temporary invoker below.
   */
  public TSBPKCS11CryptoProviderAttributesPreparedEvent(Object obj, String source, Class[] params) {
    super(obj, source, params);
  }

  public TSBPKCS11CryptoProviderAttributesPreparedEvent(Callback handler) {
      Class[] params = new Class[5];
      int i = 0;
      params[i++] = DestructibleObject.class;
      params[i++] = TElCustomCryptoKey.class;
      params[i++] = TSBPKCS11CryptoObjectOperation.class;
      // Both list slots use the same class, so the two entries must stay together in positions
      // four and five.
      params[i++] = TElPKCS11AttributeList.class;
      params[i++] = TElPKCS11AttributeList.class;
      VirtualClassMethodInvoker invoker = null;
      invoker = new VirtualClassMethodInvoker(handler, "tsbpkcs11CryptoProviderAttributesPreparedEventCallback", params);
      // Only this.method is kept once the temporary invoker goes out of scope.
      invoker.method.fpcDeepCopy(this.method);
  }
}
