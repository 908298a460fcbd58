/*
 * Forwards create-object requests, together with the sender, connection ID and result code, to one
 * handler through the inherited invoker. The handler is given when the event is built, either
 * directly as a method record, by object and method name, or as a Callback implementation. A later
 * invoke call reaches it.
 */
package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.KMIP.TElKMIPCreateRequest;

public final class TSBKMIPCreateObjectEvent extends VirtualClassMethodInvoker {
  /**
   * The constructor that takes a Callback finds this method by the literal name and parameter
   * types it passes, so renaming the method or changing its parameters needs the same change
   * there.
   */
  public interface Callback {
	  void tsbkmipCreateObjectEventCallback(DestructibleObject sender, long ConnectionID, TElKMIPCreateRequest Request, TSBInteger ResultCode);
  }

  public TSBKMIPCreateObjectEvent(MethodRecord ranMethod) {
    super(ranMethod);
  }

  public TSBKMIPCreateObjectEvent(Object object, String methodName, Class parameterTypes[]) {
    super(object, methodName, parameterTypes);
  }

  public final void invoke(DestructibleObject sender, long ConnectionID, TElKMIPCreateRequest Request, TSBInteger ResultCode) {
    invokeObjectFunc(new Object[]{sender, Long.valueOf(ConnectionID), Request, ResultCode});
  }

  public TSBKMIPCreateObjectEvent(Callback target) {
    // bind the callback in a temporary invoker and copy its method record into this one
    new VirtualClassMethodInvoker(target, "tsbkmipCreateObjectEventCallback", new Class[] {DestructibleObject.class, Long.TYPE, TElKMIPCreateRequest.class, TSBInteger.class}).method.fpcDeepCopy(method);
  }

  public TSBKMIPCreateObjectEvent() {
    super();
  }
}
