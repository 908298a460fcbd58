/*
 * Wraps a remote-sign handler as a VirtualClassMethodInvoker. The handler receives the sender, the
 * key material, the crypto object and an input buffer, and returns bytes. It can be built from a
 * MethodRecord, from an object with a method name and parameter types, or from a Callback
 * implementation. invoke forwards the four arguments in order and casts the result to byte[].
 */
package obnorix.SSL;


import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyMaterial;

public final class TSBSSLRemoteSignEvent extends VirtualClassMethodInvoker {
  public TSBSSLRemoteSignEvent(final MethodRecord method) {
    super(method);
  }

  public final byte[] invoke(DestructibleObject Sender, TElPublicKeyMaterial FromKey, TElPublicKeyCrypto Crypto, byte[] InBuffer) {
    return (byte[]) this.invokeObjectFunc(new Object[] {Sender, FromKey, Crypto, InBuffer});
  }

  public TSBSSLRemoteSignEvent(final Object callbackObject, final String callbackName, final Class[] paramTypes) {
    super(callbackObject, callbackName, paramTypes);
  }

  public static interface Callback {
    byte[] tsbsslRemoteSignEventCallback(DestructibleObject Sender, TElPublicKeyMaterial FromKey, TElPublicKeyCrypto Crypto, byte[] InBuffer);
  }

  public TSBSSLRemoteSignEvent(final Callback delegatePrototype) throws ClassNotFoundException {
    // "[B" resolves to byte[], matching the InBuffer parameter; the lookup uses the exact Callback
    // method name.
    new VirtualClassMethodInvoker(delegatePrototype, "tsbsslRemoteSignEventCallback", new Class[] {
      DestructibleObject.class, 
      TElPublicKeyMaterial.class, 
      TElPublicKeyCrypto.class, 
      Class.forName("[B")
    }).method.fpcDeepCopy(this.method);
  }

  public TSBSSLRemoteSignEvent() {
  }
}
