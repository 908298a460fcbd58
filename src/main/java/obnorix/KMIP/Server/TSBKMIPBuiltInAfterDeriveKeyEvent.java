package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

/**
 * Is called after a key is derived.
 * @param clientid identifies the client.
 * @param uniqueIdentifier contains the unique identifier of the key being derived.
 * @param resultStatus can be set to a non-zero value to indicate that the key derivation failed.
 */
public final class TSBKMIPBuiltInAfterDeriveKeyEvent extends VirtualClassMethodInvoker
{
  public TSBKMIPBuiltInAfterDeriveKeyEvent(MethodRecord m) {
    super(m);
  }

  /**
   * uniqueIdentifier is a TSBString holder, not a String as in the attribute events. Order must
   * match Callback, and clientid is boxed.
   */
  public final void invoke(DestructibleObject sender, long clientid, TSBString uniqueIdentifier, TSBInteger resultStatus) {
    invokeObjectFunc(new Object[] {sender, clientid, uniqueIdentifier, resultStatus});
  }

  public TSBKMIPBuiltInAfterDeriveKeyEvent(Object obj, String methodname, Class[] parameters) {
    super(obj, methodname, parameters);
  }

  public TSBKMIPBuiltInAfterDeriveKeyEvent() {}

  /**
   * Name and type list must track the interface method, because the lookup matches both exactly.
   */
  public TSBKMIPBuiltInAfterDeriveKeyEvent(Callback callback) {
    // binds the callback on a temporary invoker and copies its method record into this one
    new VirtualClassMethodInvoker(callback, "tsbkmipBuiltInAfterDeriveKeyEventCallback", new Class[] {DestructibleObject.class, long.class, TSBString.class, TSBInteger.class}).method.fpcDeepCopy(this.method);
  }

  public interface Callback {
    /**
     * A non-zero resultStatus marks the derivation as failed.
     */
    void tsbkmipBuiltInAfterDeriveKeyEventCallback(DestructibleObject sender, long clientid, TSBString uniqueIdentifier, TSBInteger resultStatus);
  }
}
