/*
 * Wraps a bound handler that receives a sender and a TElXMLSigner, so code can fire the
 * prepare-signature event through invoke. The handler is bound from a MethodRecord, from a target
 * object with a method name and parameter types, or from a Callback implementation. invoke then
 * passes its two arguments on in declared order.
 */
package obnorix.XML.Security;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

public final class TSBTSLPrepareSignatureEvent extends VirtualClassMethodInvoker {
  public TSBTSLPrepareSignatureEvent(MethodRecord method) {
    super(method);
  }

  public final void invoke(DestructibleObject Sender, TElXMLSigner Signer) {
    invokeObjectFunc(new Object[] { Sender, Signer });
  }

  public TSBTSLPrepareSignatureEvent(Object methodthis, String methodname, Class<?>[] cl) {
    super(methodthis, methodname, cl);
  }

  public TSBTSLPrepareSignatureEvent(Callback cb) {
    // Binds a temporary invoker to the callback and copies its method record into this one.
    new VirtualClassMethodInvoker(cb, "tsbtslPrepareSignatureEventCallback",
        new Class[] { DestructibleObject.class, TElXMLSigner.class }).method
        .fpcDeepCopy(method);
  }

  public TSBTSLPrepareSignatureEvent() {}

  /**
   * The method name and its two parameter types must match the name string and Class array in the
   * Callback constructor above, so a change to one must be mirrored in the other.
   */
  public static interface Callback {
    public void tsbtslPrepareSignatureEventCallback(DestructibleObject Sender, TElXMLSigner Signer);
  }
}
