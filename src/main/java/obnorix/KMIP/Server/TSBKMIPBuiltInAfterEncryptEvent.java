package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

/**
 * Is called after the data encryption using the selected key completes.
 * @param clientid identifies the client.
 * @param kid is the identifier of the key used for the encryption.
 * @param params is an object passed to the event handler, allowing it to track the encrypted data.
 */
public final class TSBKMIPBuiltInAfterEncryptEvent extends VirtualClassMethodInvoker
{
  public TSBKMIPBuiltInAfterEncryptEvent(MethodRecord m) {
    super(m);
  }

  /**
   * Mirrors the decrypt event: kid is a plain String and the encrypted data is reached only
   * through params. Arguments go in Callback order.
   */
  public final void invoke(DestructibleObject sender, long clientid, String kid, TElKMIPBuiltInAfterEncryptEventParams params) {
    invokeObjectFunc(new Object[] {sender, clientid, kid, params});
  }

  public TSBKMIPBuiltInAfterEncryptEvent(Object obj, String methodname, Class[] parameters) {
    super(obj, methodname, parameters);
  }

  public TSBKMIPBuiltInAfterEncryptEvent() {}

  /**
   * The params type listed here must match the Callback parameter exactly for binding to succeed.
   */
  public TSBKMIPBuiltInAfterEncryptEvent(Callback callback) {
    // binds the callback on a temporary invoker and copies its method record into this one
    new VirtualClassMethodInvoker(callback, "tsbkmipBuiltInAfterEncryptEventCallback", new Class[] {DestructibleObject.class, long.class, String.class, TElKMIPBuiltInAfterEncryptEventParams.class}).method.fpcDeepCopy(this.method);
  }

  public interface Callback {
    /**
     * No status holder is passed to this handler.
     */
    void tsbkmipBuiltInAfterEncryptEventCallback(DestructibleObject sender, long clientid, String kid, TElKMIPBuiltInAfterEncryptEventParams params);
  }
}
