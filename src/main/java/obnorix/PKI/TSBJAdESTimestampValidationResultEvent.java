/*
 * Wraps a handler for a void callback taking a sender, a TElJAdESSignatureInfo, a
 * TElClientTSPInfo, an int, a boolean, a TSBCertificateValidity and a second int. The Callback
 * constructor binds the handler by name and parameter types. invoke boxes its two ints and its
 * boolean into an Object array in the same seven-argument order and hands it to invokeObjectFunc.
 */
package obnorix.PKI;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElClientTSPInfo;
import obnorix.Base.TSBCertificateValidity;

public final class TSBJAdESTimestampValidationResultEvent extends VirtualClassMethodInvoker {

  public interface Callback {
    void tsbjAdESTimestampValidationResultEventCallback(DestructibleObject sender, TElJAdESSignatureInfo signatureInfo, 
            TElClientTSPInfo timestampInfo, int timestampRef, boolean valid, TSBCertificateValidity validationResult, 
            int reason);
  }

  public TSBJAdESTimestampValidationResultEvent() {
  }

  public TSBJAdESTimestampValidationResultEvent(MethodRecord methodRecord) {
    super(methodRecord);
  }

  public final void invoke(DestructibleObject sender, TElJAdESSignatureInfo signatureInfo, TElClientTSPInfo timestampInfo, 
            int timestampRef, boolean valid, TSBCertificateValidity validationResult, int reason) {
    // Seven entries in declaration order. timestampRef, valid and reason are autoboxed to Integer,
    // Boolean and Integer.
    this.invokeObjectFunc(new Object[] {sender, signatureInfo, timestampInfo, timestampRef, valid, validationResult, reason});
  }

  public TSBJAdESTimestampValidationResultEvent(Object obj, String source, Class[] params) {
    super(obj, source, params);
  }

  public TSBJAdESTimestampValidationResultEvent(Callback handler) {
      Class[] params = new Class[7];
      int i = 0;
      params[i++] = DestructibleObject.class;
      params[i++] = TElJAdESSignatureInfo.class;
      params[i++] = TElClientTSPInfo.class;
      // This first Integer.TYPE matches timestampRef, and the one after TSBCertificateValidity
      // matches reason. Reordering them against Boolean.TYPE would no longer match the interface.
      params[i++] = Integer.TYPE;
      params[i++] = Boolean.TYPE;
      params[i++] = TSBCertificateValidity.class;
      params[i++] = Integer.TYPE;
      VirtualClassMethodInvoker invoker = null;
      invoker = new VirtualClassMethodInvoker(handler, "tsbjAdESTimestampValidationResultEventCallback", params);
      // The temporary invoker's method record is passed this.method through fpcDeepCopy, and then
      // the invoker is discarded.
      invoker.method.fpcDeepCopy(this.method);
  }
}
