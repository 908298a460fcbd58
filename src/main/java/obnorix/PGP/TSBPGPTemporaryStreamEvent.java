/*
 * Typed event that hands a sender and a TElPGPCreateStreamEventParams object to a bound handler
 * through invokeObjectFunc. The Callback constructor binds the interface method by name and
 * parameter types through a temporary invoker and deep-copies its method record into this event,
 * so the name and classes listed must match Callback exactly.
 */
package obnorix.PGP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBPGPTemporaryStreamEvent extends VirtualClassMethodInvoker {
  public interface Callback {
    void tsbpgpTemporaryStreamEventCallback(DestructibleObject sender, TElPGPCreateStreamEventParams streamParams);
  }

  public TSBPGPTemporaryStreamEvent(MethodRecord m) {
    super(m);
  }
  public final void invoke(DestructibleObject sender, TElPGPCreateStreamEventParams streamParams) {
    invokeObjectFunc(new Object[] {sender, streamParams});
  }
  public TSBPGPTemporaryStreamEvent(Object delegate, String meth, Class[] signature) {
    super(delegate, meth, signature);
  }
  public TSBPGPTemporaryStreamEvent(final Callback aCallback) {
    // Bind the callback and copy the resulting method record into this event
    new VirtualClassMethodInvoker(aCallback, "tsbpgpTemporaryStreamEventCallback",
      new Class[] {DestructibleObject.class, TElPGPCreateStreamEventParams.class}).method.fpcDeepCopy(method);
  }
  public TSBPGPTemporaryStreamEvent() {
    super();
  }
}
