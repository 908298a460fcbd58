/*
 * Wraps a handler for a void callback taking a sender, a TElJAdESSignatureInfo, a
 * TElClientTSPInfo, an int and a TElJAdESTimestampValidationStartEventParams object. The Callback
 * constructor binds the handler by name and parameter types. invoke forwards its five arguments in
 * that order through invokeObjectFunc.
 */
package obnorix.PKI;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElClientTSPInfo;

public final class TSBJAdESTimestampValidationStartEvent extends VirtualClassMethodInvoker {

  public interface Callback {
    void tsbjAdESTimestampValidationStartEventCallback(DestructibleObject sender, TElJAdESSignatureInfo signatureInfo, 
            TElClientTSPInfo timestampInfo, int timestampRef, TElJAdESTimestampValidationStartEventParams params);
  }

  public TSBJAdESTimestampValidationStartEvent() {
  }

  public TSBJAdESTimestampValidationStartEvent(MethodRecord methodRecord) {
    super(methodRecord);
  }

  public final void invoke(DestructibleObject sender, TElJAdESSignatureInfo signatureInfo, TElClientTSPInfo timestampInfo, 
            int timestampRef, TElJAdESTimestampValidationStartEventParams params) {
    // timestampRef is autoboxed to Integer. The params reference is passed without being copied.
    this.invokeObjectFunc(new Object[] {sender, signatureInfo, timestampInfo, timestampRef, params});
  }

  /**
   * Binds by target object, method name and parameter types, the same three values the Callback
   * constructor supplies.
   */
  public TSBJAdESTimestampValidationStartEvent(Object obj, String source, Class[] params) {
    super(obj, source, params);
  }

  public TSBJAdESTimestampValidationStartEvent(Callback handler) {
      Class[] params = new Class[5];
      int i = 0;
      params[i++] = DestructibleObject.class;
      params[i++] = TElJAdESSignatureInfo.class;
      params[i++] = TElClientTSPInfo.class;
      // Integer.TYPE is the primitive int class, matching the int timestampRef parameter rather
      // than Integer.
      params[i++] = Integer.TYPE;
      params[i++] = TElJAdESTimestampValidationStartEventParams.class;
      VirtualClassMethodInvoker invoker = null;
      invoker = new VirtualClassMethodInvoker(handler, "tsbjAdESTimestampValidationStartEventCallback", params);
      // Only this.method outlives the constructor, because the temporary invoker is not stored.
      invoker.method.fpcDeepCopy(this.method);
  }
}
