/*
 * Wraps a handler for a void callback taking a sender and a TElSignedCMSMessage. The Callback
 * constructor binds it by method name and parameter types, and invoke forwards both arguments
 * through invokeObjectFunc. It has the same shape as the after-sign event and differs only in the
 * method name it binds.
 */
package obnorix.PKI;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBTSPServerBeforeSignEvent extends VirtualClassMethodInvoker {

  public interface Callback {
    void tsbtspServerBeforeSignEventCallback(DestructibleObject sender, TElSignedCMSMessage signedCMSMessage);
  }

  public TSBTSPServerBeforeSignEvent() {
  }

  public TSBTSPServerBeforeSignEvent(MethodRecord methodRecord) {
    super(methodRecord);
  }

  public final void invoke(DestructibleObject sender, TElSignedCMSMessage signedCMSMessage) {
    // The message is placed in the array without copying, and any handler result is ignored.
    this.invokeObjectFunc(new Object[] {sender, signedCMSMessage});
  }

  public TSBTSPServerBeforeSignEvent(Object obj, String source, Class[] params) {
    super(obj, source, params);
  }

  public TSBTSPServerBeforeSignEvent(Callback handler) {
      // Two slots, sender then message, in the Callback declaration's order.
      Class[] params = new Class[2];
      int i = 0;
      params[i++] = DestructibleObject.class;
      params[i++] = TElSignedCMSMessage.class;
      VirtualClassMethodInvoker invoker = null;
      invoker = new VirtualClassMethodInvoker(handler, "tsbtspServerBeforeSignEventCallback", params);
      // Only this.method is kept, because the temporary invoker is not stored.
      invoker.method.fpcDeepCopy(this.method);
  }
}
