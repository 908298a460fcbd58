/*
 * Wraps a handler for a void callback taking a sender, two TElJAdESSignatureInfo values and a
 * TElJAdESSignatureValidationStartEventParams object. The Callback constructor binds the handler
 * by name and parameter types, and invoke forwards its four arguments in that order through
 * invokeObjectFunc.
 */
package obnorix.PKI;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBJAdESSignatureValidationStartEvent extends VirtualClassMethodInvoker {

  public interface Callback {
    void tsbjAdESSignatureValidationStartEventCallback(DestructibleObject sender, TElJAdESSignatureInfo signatureInfo, 
            TElJAdESSignatureInfo sigPolicyInfo, TElJAdESSignatureValidationStartEventParams params);
  }

  public TSBJAdESSignatureValidationStartEvent() {
  }

  public TSBJAdESSignatureValidationStartEvent(MethodRecord methodRecord) {
    super(methodRecord);
  }

  public final void invoke(DestructibleObject sender, TElJAdESSignatureInfo signatureInfo, TElJAdESSignatureInfo sigPolicyInfo, 
            TElJAdESSignatureValidationStartEventParams params) {
    // The caller's params reference goes into the array unchanged, with no copy made here, unlike
    // CallbackId in the conditional-list functions.
    this.invokeObjectFunc(new Object[] {sender, signatureInfo, sigPolicyInfo, params});
  }

  /**
   * Binds by target object, method name and parameter types, as the Callback constructor does for
   * its temporary invoker.
   */
  public TSBJAdESSignatureValidationStartEvent(Object obj, String source, Class[] params) {
    super(obj, source, params);
  }

  public TSBJAdESSignatureValidationStartEvent(Callback handler) {
      // There are four slots, one per Callback parameter, filled in declaration order by the
      // post-incremented index.
      Class[] params = new Class[4];
      int i = 0;
      params[i++] = DestructibleObject.class;
      params[i++] = TElJAdESSignatureInfo.class;
      params[i++] = TElJAdESSignatureInfo.class;
      params[i++] = TElJAdESSignatureValidationStartEventParams.class;
      VirtualClassMethodInvoker invoker = null;
      invoker = new VirtualClassMethodInvoker(handler, "tsbjAdESSignatureValidationStartEventCallback", params);
      // The temporary invoker is discarded after its method record is passed this.method through
      // fpcDeepCopy.
      invoker.method.fpcDeepCopy(this.method);
  }
}
