package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

/**
 * Is called after a key is added to the Built-In server's storage.
 * @param clientid identifies the client.
 * @param uistr contains the unique identifier of the key.
 * @param fname contains the name under which the key is stored.
 * @param resultStatus can be set to a non-zero value to indicate that the key could not be added.
 */
public final class TSBKMIPBuiltInAfterAddKeyEvent extends VirtualClassMethodInvoker
{
  public TSBKMIPBuiltInAfterAddKeyEvent(MethodRecord m) {
    super(m);
  }

  /**
   * uistr and fname have the same type, so reordering them here would still bind but swap their
   * values in the handler.
   */
  public final void invoke(DestructibleObject sender, long clientid, TSBString uistr, TSBString fname, TSBInteger resultStatus) {
    invokeObjectFunc(new Object[] {sender, clientid, uistr, fname, resultStatus});
  }

  public TSBKMIPBuiltInAfterAddKeyEvent(Object obj, String methodname, Class[] parameters) {
    super(obj, methodname, parameters);
  }

  public TSBKMIPBuiltInAfterAddKeyEvent() {}

  /**
   * Binding is by this literal name plus parameter types; keep both in step with Callback.
   */
  public TSBKMIPBuiltInAfterAddKeyEvent(Callback callback) {
    // binds the callback on a temporary invoker and copies its method record into this one
    new VirtualClassMethodInvoker(callback, "tsbkmipBuiltInAfterAddKeyEventCallback", new Class[] {DestructibleObject.class, long.class, TSBString.class, TSBString.class, TSBInteger.class}).method.fpcDeepCopy(this.method);
  }

  public interface Callback {
    /**
     * Only holders follow clientid, so the handler may write a non-zero status.
     */
    void tsbkmipBuiltInAfterAddKeyEventCallback(DestructibleObject sender, long clientid, TSBString uistr, TSBString fname, TSBInteger resultStatus);
  }
}
