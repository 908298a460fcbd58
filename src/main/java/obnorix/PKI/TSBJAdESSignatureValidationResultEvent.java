/*
 * Wraps a handler for a void callback that takes a sender, two TElJAdESSignatureInfo values, a
 * boolean, a TSBCertificateValidity and an int, and forwards calls to it through
 * VirtualClassMethodInvoker. The Callback constructor binds the handler by method name and
 * parameter types. invoke then packs its arguments into an Object array for invokeObjectFunc in
 * that same order.
 */
package obnorix.PKI;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBCertificateValidity;

public final class TSBJAdESSignatureValidationResultEvent extends VirtualClassMethodInvoker {

  public interface Callback {
    /**
     * The method name and parameter order here must match the string and the params array in the
     * Callback constructor below, because those two values are what pick out this method.
     */
    void tsbjAdESSignatureValidationResultEventCallback(DestructibleObject sender, TElJAdESSignatureInfo signatureInfo, TElJAdESSignatureInfo sigPolicyInfo, 
            boolean valid, TSBCertificateValidity validationResult, int reason);
  }

  public TSBJAdESSignatureValidationResultEvent() {
  }

  public TSBJAdESSignatureValidationResultEvent(MethodRecord methodRecord) {
    super(methodRecord);
  }

  public final void invoke(DestructibleObject sender, TElJAdESSignatureInfo signatureInfo, TElJAdESSignatureInfo sigPolicyInfo, 
            boolean valid, TSBCertificateValidity validationResult, int reason) {
    // The boolean and the int are autoboxed into the array. Nothing is returned, matching the void
    // callback.
    this.invokeObjectFunc(new Object[] {sender, signatureInfo, sigPolicyInfo, valid, validationResult, reason});
  }

  /**
   * Takes a target object, method name and parameter types, the same three values the Callback
   * constructor gives its temporary invoker.
   */
  public TSBJAdESSignatureValidationResultEvent(Object obj, String source, Class[] params) {
    super(obj, source, params);
  }

  public TSBJAdESSignatureValidationResultEvent(Callback handler) {
      Class[] params = new Class[6];
      int i = 0;
      params[i++] = DestructibleObject.class;
      params[i++] = TElJAdESSignatureInfo.class;
      params[i++] = TElJAdESSignatureInfo.class;
      // Boolean.TYPE and Integer.TYPE are the primitive boolean and int classes, so they match the
      // primitive parameters rather than their wrapper types.
      params[i++] = Boolean.TYPE;
      params[i++] = TSBCertificateValidity.class;
      params[i++] = Integer.TYPE;
      VirtualClassMethodInvoker invoker = null;
      invoker = new VirtualClassMethodInvoker(handler, "tsbjAdESSignatureValidationResultEventCallback", params);
      // The temporary invoker is referenced only here. Its method record is given this.method
      // through fpcDeepCopy, and the invoker itself is not stored.
      invoker.method.fpcDeepCopy(this.method);
  }
}
