package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.KMIP.TElKMIPAttribute;

/**
 * Is called before an attribute is added to a Built-In server's storage
 * @param clientid identifies the client.
 * @param uniqueIdentifier contains the unique identifier of the object the attribute is added to.
 * @param attr represents the attribute being added.
 * @param resultStatus can be set to a non-zero value to indicate that the attribute addition failed.
 */
public final class TSBKMIPBuiltInAddAttributeEvent extends VirtualClassMethodInvoker
{
  public TSBKMIPBuiltInAddAttributeEvent(MethodRecord m) {
    super(m);
  }

  /**
   * Packed in Callback order, with clientid boxed to a Long. Reordering either side alone
   * misroutes the values.
   */
  public final void invoke(DestructibleObject sender, long clientid, String uniqueIdentifier, TElKMIPAttribute attr, TSBInteger resultStatus) {
    invokeObjectFunc(new Object[] {sender, clientid, uniqueIdentifier, attr, resultStatus});
  }

  /**
   * The parameters array must use long.class for clientid, since the handler declares a primitive
   * long.
   */
  public TSBKMIPBuiltInAddAttributeEvent(Object obj, String methodname, Class[] parameters) {
    super(obj, methodname, parameters);
  }

  public TSBKMIPBuiltInAddAttributeEvent() {}

  /**
   * Binding looks the handler up by this literal name plus these types, so both must stay in step
   * with Callback.
   */
  public TSBKMIPBuiltInAddAttributeEvent(Callback callback) {
    // binds the callback on a temporary invoker and copies its method record into this one
    new VirtualClassMethodInvoker(callback, "tsbkmipBuiltInAddAttributeEventCallback", new Class[] {DestructibleObject.class, long.class, String.class, TElKMIPAttribute.class, TSBInteger.class}).method.fpcDeepCopy(this.method);
  }

  public interface Callback {
    /**
     * resultStatus is a mutable holder, so a status written by the handler reaches the caller.
     */
    void tsbkmipBuiltInAddAttributeEventCallback(DestructibleObject sender, long clientid, String uniqueIdentifier, TElKMIPAttribute attr, TSBInteger resultStatus);
  }
}
