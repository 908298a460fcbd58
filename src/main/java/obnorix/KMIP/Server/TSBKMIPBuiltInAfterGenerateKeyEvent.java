package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

/**
 * Is called after a key generation request is made.
 * @param clientid identifies the client.
 * @param uniqueIdentifier contains the unique identifier of the key being generated.
 * @param resultStatus can be set to a non-zero value to indicate that the key generation failed.
 */
public final class TSBKMIPBuiltInAfterGenerateKeyEvent extends VirtualClassMethodInvoker
{
  public TSBKMIPBuiltInAfterGenerateKeyEvent(MethodRecord m) {
    super(m);
  }

  /**
   * Arguments go positionally in Callback order, with clientid boxed to a Long before the call.
   */
  public final void invoke(DestructibleObject sender, long clientid, TSBString uniqueIdentifier, TSBInteger resultStatus) {
    invokeObjectFunc(new Object[] {sender, clientid, uniqueIdentifier, resultStatus});
  }

  public TSBKMIPBuiltInAfterGenerateKeyEvent(Object obj, String methodname, Class[] parameters) {
    super(obj, methodname, parameters);
  }

  public TSBKMIPBuiltInAfterGenerateKeyEvent() {}

  /**
   * Binding matches this name and these exact types; renaming or retyping the interface method
   * requires changing both.
   */
  public TSBKMIPBuiltInAfterGenerateKeyEvent(Callback callback) {
    // binds the callback on a temporary invoker and copies its method record into this one
    new VirtualClassMethodInvoker(callback, "tsbkmipBuiltInAfterGenerateKeyEventCallback", new Class[] {DestructibleObject.class, long.class, TSBString.class, TSBInteger.class}).method.fpcDeepCopy(this.method);
  }

  public interface Callback {
    /**
     * Setting resultStatus to a non-zero value signals that key generation failed.
     */
    void tsbkmipBuiltInAfterGenerateKeyEventCallback(DestructibleObject sender, long clientid, TSBString uniqueIdentifier, TSBInteger resultStatus);
  }
}
