/*
 * Hands get-usage-allocation requests to one handler through the inherited reflective invoker. A
 * constructor binds that handler from a method record, an object with a method name and parameter
 * types, or a Callback implementation. invoke then forwards the sender, connection ID, request and
 * result code in the same order as the Callback signature.
 */
package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.KMIP.TElKMIPGetUsageAllocationRequest;

public final class TSBKMIPGetUsageAllocationEvent extends VirtualClassMethodInvoker {
  public interface Callback {
	  void tsbkmipGetUsageAllocationEventCallback(DestructibleObject sender, long ConnectionID, TElKMIPGetUsageAllocationRequest Request, TSBInteger ResultCode);
  }

  public TSBKMIPGetUsageAllocationEvent(MethodRecord ranMethod) {
    super(ranMethod);
  }

  public TSBKMIPGetUsageAllocationEvent(Object object, String methodName, Class parameterTypes[]) {
    super(object, methodName, parameterTypes);
  }

  public final void invoke(DestructibleObject Sender, long ConnectionID, TElKMIPGetUsageAllocationRequest Request, TSBInteger ResultCode) {
    invokeObjectFunc(new Object[]{Sender, Long.valueOf(ConnectionID), Request, ResultCode});
  }

  /**
   * Like each other event here, this copies a resolved method record rather than keeping the
   * temporary invoker, which is discarded once the copy is done.
   */
  public TSBKMIPGetUsageAllocationEvent(Callback target) {
    // bind the callback in a temporary invoker and copy its method record into this one
    new VirtualClassMethodInvoker(target, "tsbkmipGetUsageAllocationEventCallback", new Class[] {DestructibleObject.class, Long.TYPE, TElKMIPGetUsageAllocationRequest.class, TSBInteger.class}).method.fpcDeepCopy(method);
  }

  public TSBKMIPGetUsageAllocationEvent() {
    super();
  }
}
