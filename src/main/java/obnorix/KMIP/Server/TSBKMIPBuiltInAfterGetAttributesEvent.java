package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.KMIP.TElKMIPAttributesList;

/**
 * Is called after the retrieval of attributes of a given object completes.
 * @param clientid identifies the client.
 * @param objectid identifies the object the attributes are being retrieved for.
 * @param attrs contains the list of attributes of the object.
 * @param resultStatus can be set to a non-zero value to indicate that the attributes could not be retrieved.
 */
public final class TSBKMIPBuiltInAfterGetAttributesEvent extends VirtualClassMethodInvoker
{
  public TSBKMIPBuiltInAfterGetAttributesEvent(MethodRecord m) {
    super(m);
  }

  /**
   * objectid is a plain String, while attrs is the list object passed through as given. Order must
   * match Callback.
   */
  public final void invoke(DestructibleObject sender, long clientid, String objectid, TElKMIPAttributesList attrs, TSBInteger resultStatus) {
    invokeObjectFunc(new Object[] {sender, clientid, objectid, attrs, resultStatus});
  }

  public TSBKMIPBuiltInAfterGetAttributesEvent(Object obj, String methodname, Class[] parameters) {
    super(obj, methodname, parameters);
  }

  public TSBKMIPBuiltInAfterGetAttributesEvent() {}

  /**
   * The name string and type array must mirror the interface method exactly, since binding matches
   * both.
   */
  public TSBKMIPBuiltInAfterGetAttributesEvent(Callback callback) {
    // binds the callback on a temporary invoker and copies its method record into this one
    new VirtualClassMethodInvoker(callback, "tsbkmipBuiltInAfterGetAttributesEventCallback", new Class[] {DestructibleObject.class, long.class, String.class, TElKMIPAttributesList.class, TSBInteger.class}).method.fpcDeepCopy(this.method);
  }

  public interface Callback {
    /**
     * The handler sees the retrieved attribute list in attrs. A non-zero resultStatus means the
     * attributes could not be retrieved.
     */
    void tsbkmipBuiltInAfterGetAttributesEventCallback(DestructibleObject sender, long clientid, String objectid, TElKMIPAttributesList attrs, TSBInteger resultStatus);
  }
}
