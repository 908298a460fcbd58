/*
 * Wraps a handler for a void callback taking a sender and a TElSignedCMSMessage. The Callback
 * constructor binds it by name and parameter types, and invoke forwards both arguments through
 * invokeObjectFunc. It has the same shape as the before-sign event and differs only in the bound
 * method name.
 */
package obnorix.PKI;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBTSPServerAfterSignEvent extends VirtualClassMethodInvoker {

  public interface Callback {
    void tsbtspServerAfterSignEventCallback(DestructibleObject sender, TElSignedCMSMessage signedCMSMessage);
  }

  public TSBTSPServerAfterSignEvent() {
  }

  public TSBTSPServerAfterSignEvent(MethodRecord methodRecord) {
    super(methodRecord);
  }

  public final void invoke(DestructibleObject sender, TElSignedCMSMessage signedCMSMessage) {
    // The message reference is passed as given, with no copy made here.
    this.invokeObjectFunc(new Object[] {sender, signedCMSMessage});
  }

  public TSBTSPServerAfterSignEvent(Object obj, String source, Class[] params) {
    super(obj, source, params);
  }

  public TSBTSPServerAfterSignEvent(Callback handler) {
      // Two slots, sender then message, matching the Callback declaration.
      Class[] params = new Class[2];
      int i = 0;
      params[i++] = DestructibleObject.class;
      params[i++] = TElSignedCMSMessage.class;
      VirtualClassMethodInvoker invoker = null;
      invoker = new VirtualClassMethodInvoker(handler, "tsbtspServerAfterSignEventCallback", params);
      // The temporary invoker's method record is passed this.method through fpcDeepCopy and then
      // discarded.
      invoker.method.fpcDeepCopy(this.method);
  }
}
