/*
 * Wraps a handler for a boolean-returning callback that takes a sender, two TElPKCS11Object
 * values, a byte array, a TSBObject and a TElCPParameters. The Callback constructor binds the
 * handler by name and parameter types, and needs Class.forName for the byte array type. invoke
 * does not pass the caller's TSBObject on: it creates a fresh TSBObject, calls fpcDeepCopy on
 * CallbackId with it, and forwards that instance instead.
 */
package obnorix.PKI;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElCPParameters;
import obnorix.Base.TSBObject;

/**
 * Package-private, so only code in obnorix.PKI can build one.
 */
final class TSBPKCS11ConditionalListFunc extends VirtualClassMethodInvoker {

  public interface Callback {
    /**
     * UserCtx is a byte array, so its entry in the Callback constructor's params must be the
     * byte[] class.
     */
    boolean tsbpkcs11ConditionalListFuncCallback(DestructibleObject Sender, TElPKCS11Object PkObj, byte[] UserCtx, TElPKCS11Object ParentObj, TSBObject CallbackId, TElCPParameters CryptParams);
  }

  public TSBPKCS11ConditionalListFunc() {
  }

  public TSBPKCS11ConditionalListFunc(MethodRecord methodRecord) {
    super(methodRecord);
  }

  public final boolean invoke(DestructibleObject Sender, TElPKCS11Object PkObj, byte[] UserCtx, TElPKCS11Object ParentObj, 
            TSBObject CallbackId, TElCPParameters CryptParams) {
    // A null CallbackId throws NullPointerException here, before the handler runs. The handler
    // receives CallbackId_tmp rather than CallbackId itself.
    TSBObject CallbackId_tmp = new obnorix.Base.TSBObject();
    CallbackId.fpcDeepCopy(CallbackId_tmp);

    // Unboxing the result throws NullPointerException if the handler returns null, and
    // ClassCastException if it returns a non-Boolean.
    return (Boolean) this.invokeObjectFunc(new Object[] {Sender, PkObj, UserCtx, ParentObj, CallbackId_tmp, CryptParams});
  }

  public TSBPKCS11ConditionalListFunc(Object obj, String source, Class[] params) {
    super(obj, source, params);
  }

  /**
   * Declares ClassNotFoundException because Class.forName is a checked call.
   */
  public TSBPKCS11ConditionalListFunc(Callback handler) throws ClassNotFoundException {
    // "[B" is the JVM descriptor for byte[], so this yields the same class as byte[].class.
    Class UserCtx_class = Class.forName("[B");
    Class[] params = new Class[6];
    int i = 0;
    params[i++] = DestructibleObject.class;
    params[i++] = TElPKCS11Object.class;
    params[i++] = UserCtx_class;
    params[i++] = TElPKCS11Object.class;
    params[i++] = TSBObject.class;
    params[i++] = TElCPParameters.class;
    VirtualClassMethodInvoker invoker = null;
    invoker = new VirtualClassMethodInvoker(handler, "tsbpkcs11ConditionalListFuncCallback", params);
    // The temporary invoker is discarded after its method record is passed this.method through
    // fpcDeepCopy.
    invoker.method.fpcDeepCopy(this.method);
  }
}
