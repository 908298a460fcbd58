package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

/**
 * Is called after the decryption of data using the selected key completes.
 * @param clientid identifies the client.
 * @param kid is the identifier of the key used for the decryption.
 * @param params is an object passed to the event handler, allowing it to track the decrypted data.
 */
public final class TSBKMIPBuiltInAfterDecryptEvent extends VirtualClassMethodInvoker
{
  public TSBKMIPBuiltInAfterDecryptEvent(MethodRecord m) {
    super(m);
  }

  /**
   * kid is a plain String. Whatever the handler needs about the decrypted data comes through
   * params. Arguments go in Callback order with clientid boxed.
   */
  public final void invoke(DestructibleObject sender, long clientid, String kid, TElKMIPBuiltInAfterDecryptEventParams params) {
    invokeObjectFunc(new Object[] {sender, clientid, kid, params});
  }

  public TSBKMIPBuiltInAfterDecryptEvent(Object obj, String methodname, Class[] parameters) {
    super(obj, methodname, parameters);
  }

  public TSBKMIPBuiltInAfterDecryptEvent() {}

  /**
   * The array must name the params class exactly, since the lookup uses exact parameter types.
   */
  public TSBKMIPBuiltInAfterDecryptEvent(Callback callback) {
    // binds the callback on a temporary invoker and copies its method record into this one
    new VirtualClassMethodInvoker(callback, "tsbkmipBuiltInAfterDecryptEventCallback", new Class[] {DestructibleObject.class, long.class, String.class, TElKMIPBuiltInAfterDecryptEventParams.class}).method.fpcDeepCopy(this.method);
  }

  public interface Callback {
    /**
     * This event carries no resultStatus holder.
     */
    void tsbkmipBuiltInAfterDecryptEventCallback(DestructibleObject sender, long clientid, String kid, TElKMIPBuiltInAfterDecryptEventParams params);
  }
}
