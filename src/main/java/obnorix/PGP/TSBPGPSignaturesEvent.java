/*
 * Wraps a method record as a typed event that reports PGP signatures together with their validity
 * values. invoke builds new arrays from both inputs and passes them with the sender through
 * invokeObjectFunc. The Callback constructor binds the interface method through a temporary
 * invoker and deep-copies its record into this event's method field.
 */
package obnorix.PGP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBPGPSignaturesEvent extends VirtualClassMethodInvoker {
  public interface Callback {
    void tsbpgpSignaturesEventCallback(DestructibleObject sender, TElPGPSignature[] signatures, TSBPGPSignatureValidity[] validations);
  }

  public TSBPGPSignaturesEvent(MethodRecord m) {
    super(m);
  }
  public final void invoke(DestructibleObject sender, TElPGPSignature[] signatures, TSBPGPSignatureValidity[] validations) {
    // A null input becomes an empty array, so the handler gets a new array object, never null and
    // never the caller's own array.
    TElPGPSignature[] cs = new TElPGPSignature[signatures == null ? 0 : signatures.length];
    ArrayHelper.copy(signatures, cs);
    TSBPGPSignatureValidity[] cv = new TSBPGPSignatureValidity[validations == null ? 0 : validations.length];
    // Each slot starts as svValid before validations is copied over it.
    ArrayHelper.fill(cv, 0, TSBPGPSignatureValidity.svValid);
    ArrayHelper.copy(validations, cv);
    invokeObjectFunc(new Object[] {sender, cs, cv});
  }
  public TSBPGPSignaturesEvent(Object delegate, String meth, Class[] signature) {
    super(delegate, meth, signature);
  }
  public TSBPGPSignaturesEvent(final Callback aCallback) {
    // Bind the callback and copy the resulting method record into this event
    new VirtualClassMethodInvoker(aCallback, "tsbpgpSignaturesEventCallback",
      new Class[] {DestructibleObject.class, TElPGPSignature[].class, TSBPGPSignatureValidity[].class}).method.fpcDeepCopy(method);
  }
  public TSBPGPSignaturesEvent() {
    super();
  }
}
