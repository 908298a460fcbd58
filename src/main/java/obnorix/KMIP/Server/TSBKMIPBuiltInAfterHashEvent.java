package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

/**
 * Is called after the hashing is done.
 * @param clientid identifies the client.
 * @param params is an object passed to the event handler, allowing it to track the hash result.
 */
public final class TSBKMIPBuiltInAfterHashEvent extends VirtualClassMethodInvoker
{
  public TSBKMIPBuiltInAfterHashEvent(MethodRecord m) {
    super(m);
  }

  /**
   * Only sender, client id and params are passed; the hash result is reached through params.
   */
  public final void invoke(DestructibleObject sender, long clientid, TElKMIPBuiltInAfterHashEventParams params) {
    invokeObjectFunc(new Object[] {sender, clientid, params});
  }

  public TSBKMIPBuiltInAfterHashEvent(Object obj, String methodname, Class[] parameters) {
    super(obj, methodname, parameters);
  }

  public TSBKMIPBuiltInAfterHashEvent() {}

  /**
   * The type array must name the params class exactly to match the interface method.
   */
  public TSBKMIPBuiltInAfterHashEvent(Callback callback) {
    // binds the callback on a temporary invoker and copies its method record into this one
    new VirtualClassMethodInvoker(callback, "tsbkmipBuiltInAfterHashEventCallback", new Class[] {DestructibleObject.class, long.class, TElKMIPBuiltInAfterHashEventParams.class}).method.fpcDeepCopy(this.method);
  }

  public interface Callback {
    /**
     * This handler receives no status holder.
     */
    void tsbkmipBuiltInAfterHashEventCallback(DestructibleObject sender, long clientid, TElKMIPBuiltInAfterHashEventParams params);
  }
}
