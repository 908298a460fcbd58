/*
 * Wraps a handler for a boolean-returning callback that takes a sender, a card object, a byte
 * array, a current crypto object, a TSBObject and a TElCPParameters. Sender, card and current
 * object are all typed DestructibleObject. invoke forwards a fresh TSBObject that
 * CallbackId.fpcDeepCopy was given, rather than CallbackId itself. The Callback constructor binds
 * the handler by name and parameter types.
 */
package obnorix.PKI;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElCPParameters;
import obnorix.Base.TSBObject;

/**
 * Unlike the PKCS#11 variant, this class is public.
 */
public final class TSBSmartCardConditionalListFunc extends VirtualClassMethodInvoker {

  public TSBSmartCardConditionalListFunc() {
  }

  public interface Callback {
    /**
     * Three parameters share the DestructibleObject type, so Sender, Card and CurCryptObj are told
     * apart only by position.
     */
    boolean tsbSmartCardConditionalListFuncCallback(DestructibleObject Sender, DestructibleObject Card, byte[] UserCtx, DestructibleObject CurCryptObj, TSBObject CallbackId, TElCPParameters CryptParams);
  }

  public TSBSmartCardConditionalListFunc(MethodRecord methodRecord) {
    super(methodRecord);
  }

  public final boolean invoke(DestructibleObject Sender, DestructibleObject Card, byte[] UserCtx, DestructibleObject CurCryptObj, 
            TSBObject CallbackId, TElCPParameters CryptParams) {
    TSBObject CallbackId_tmp = new obnorix.Base.TSBObject();
    // CallbackId must be non-null, or this call throws NullPointerException before the handler is
    // reached.
    CallbackId.fpcDeepCopy(CallbackId_tmp);

    // Unboxing the Boolean result throws NullPointerException if the handler returns null.
    return (Boolean) this.invokeObjectFunc(new Object[] {Sender, Card, UserCtx, CurCryptObj, CallbackId_tmp, CryptParams});
  }

  public TSBSmartCardConditionalListFunc(Object obj, String source, Class[] params) {
    super(obj, source, params);
  }

  /**
   * ClassNotFoundException is declared only because Class.forName is a checked call.
   */
  public TSBSmartCardConditionalListFunc(Callback handler) throws ClassNotFoundException {
    // "[B" names the byte[] class, which the UserCtx slot needs.
    Class UserCtx_class = Class.forName("[B");
    Class[] params = new Class[6];
    int i = 0;
    params[i++] = DestructibleObject.class;
    params[i++] = DestructibleObject.class;
    params[i++] = UserCtx_class;
    params[i++] = DestructibleObject.class;
    params[i++] = TSBObject.class;
    params[i++] = TElCPParameters.class;
    VirtualClassMethodInvoker invoker = null;
    invoker = new VirtualClassMethodInvoker(handler, "tsbSmartCardConditionalListFuncCallback", params);
    // The temporary invoker's method record is passed this.method through fpcDeepCopy, after which
    // the invoker is dropped.
    invoker.method.fpcDeepCopy(this.method);
  }
}
