/*
 * Sends hash requests to a bound handler through the reflective invoker it extends. The handler is
 * fixed at construction, from a method record, an object and method name, or a Callback. invoke
 * passes the sender, the boxed connection ID, the hash request and the result code to it in
 * declaration order.
 */
package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.KMIP.TElKMIPHashRequest;

public final class TSBKMIPHashEvent extends VirtualClassMethodInvoker {
  public interface Callback {
	  void tsbkmipHashEventCallback(DestructibleObject sender, long ConnectionID, TElKMIPHashRequest Request, TSBInteger ResultCode);
  }

  public TSBKMIPHashEvent(MethodRecord ranMethod) {
    super(ranMethod);
  }

  public TSBKMIPHashEvent(Object object, String methodName, Class parameterTypes[]) {
    super(object, methodName, parameterTypes);
  }

  /**
   * The slots are sender, connection ID, request and result code, which is the same order as the
   * Class array used when binding a Callback.
   */
  public final void invoke(DestructibleObject sender, long ConnectionID, TElKMIPHashRequest Request, TSBInteger ResultCode) {
    invokeObjectFunc(new Object[]{sender,Long.valueOf(ConnectionID), Request, ResultCode});
  }

  public TSBKMIPHashEvent(Callback target) {
    // bind the callback in a temporary invoker and copy its method record into this one
    new VirtualClassMethodInvoker(target, "tsbkmipHashEventCallback", new Class[] {DestructibleObject.class, Long.TYPE, TElKMIPHashRequest.class, TSBInteger.class}).method.fpcDeepCopy(method);
  }

  public TSBKMIPHashEvent() {
    super();
  }
}
