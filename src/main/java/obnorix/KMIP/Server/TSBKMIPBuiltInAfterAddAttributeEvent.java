package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.KMIP.TElKMIPAttribute;

/**
 * Is called after an attribute is added to the Built-In server's storage.
 * @param clientid identifies the client.
 * @param uniqueIdentifier contains the unique identifier of the object the attribute was added to.
 * @param attr represents the attribute that was added.
 * @param resultStatus can be set to a non-zero value to indicate that the attribute addition failed.
 */
public final class TSBKMIPBuiltInAfterAddAttributeEvent extends VirtualClassMethodInvoker
{
  public TSBKMIPBuiltInAfterAddAttributeEvent(MethodRecord m) {
    super(m);
  }

  /**
   * Same argument layout as the pre-add attribute event, but dispatched under a different handler
   * name, so one class can implement both callbacks.
   */
  public final void invoke(DestructibleObject sender, long clientid, String uniqueIdentifier, TElKMIPAttribute attr, TSBInteger resultStatus) {
    invokeObjectFunc(new Object[] {sender, clientid, uniqueIdentifier, attr, resultStatus});
  }

  public TSBKMIPBuiltInAfterAddAttributeEvent(Object obj, String methodname, Class[] parameters) {
    super(obj, methodname, parameters);
  }

  public TSBKMIPBuiltInAfterAddAttributeEvent() {}

  /**
   * The name must equal the interface method. The types must list long.class, not Long.class,
   * because the handler declares a primitive.
   */
  public TSBKMIPBuiltInAfterAddAttributeEvent(Callback callback) {
    // binds the callback on a temporary invoker and copies its method record into this one
    new VirtualClassMethodInvoker(callback, "tsbkmipBuiltInAfterAddAttributeEventCallback", new Class[] {DestructibleObject.class, long.class, String.class, TElKMIPAttribute.class, TSBInteger.class}).method.fpcDeepCopy(this.method);
  }

  public interface Callback {
    /**
     * uniqueIdentifier is a plain String, so only resultStatus carries a value back.
     */
    void tsbkmipBuiltInAfterAddAttributeEventCallback(DestructibleObject sender, long clientid, String uniqueIdentifier, TElKMIPAttribute attr, TSBInteger resultStatus);
  }
}
