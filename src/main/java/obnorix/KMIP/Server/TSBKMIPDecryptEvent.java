/*
 * Sends decrypt requests to one handler through the inherited reflective invoker. The constructor
 * picks the target: a method record, an object with a method name and types, or a Callback whose
 * method is looked up by name. invoke boxes the connection ID and forwards all four arguments in
 * declaration order.
 */
package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.KMIP.TElKMIPDecryptRequest;

public final class TSBKMIPDecryptEvent extends VirtualClassMethodInvoker {
  public interface Callback {
	  void tsbkmipDecryptEventCallback(DestructibleObject sender, long ConnectionID, TElKMIPDecryptRequest Request, TSBInteger ResultCode);
  }

  public TSBKMIPDecryptEvent(MethodRecord ranMethod) {
    super(ranMethod);
  }

  public TSBKMIPDecryptEvent(Object object, String methodName, Class parameterTypes[]) {
    super(object, methodName, parameterTypes);
  }

  public final void invoke(DestructibleObject sender, long ConnectionID, TElKMIPDecryptRequest Request, TSBInteger ResultCode) {
    invokeObjectFunc(new Object[]{sender, Long.valueOf(ConnectionID), Request, ResultCode});
  }

  /**
   * Long.TYPE, not Long.class, is used because the callback's connection ID parameter is a
   * primitive long.
   */
  public TSBKMIPDecryptEvent(Callback target) {
    // bind the callback in a temporary invoker and copy its method record into this one
    new VirtualClassMethodInvoker(target, "tsbkmipDecryptEventCallback", new Class[] {DestructibleObject.class, Long.TYPE ,TElKMIPDecryptRequest.class, TSBInteger.class}).method.fpcDeepCopy(method);
  }

  public TSBKMIPDecryptEvent() {
    super();
  }
}
