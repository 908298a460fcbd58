/*
 * Carries a check-request notification from the caller to one bound handler through the inherited
 * invoker. A constructor does the binding, from a method record, an object plus method name and
 * types, or a Callback. invoke then forwards the four arguments unchanged, except that the
 * connection ID is boxed.
 */
package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.KMIP.TElKMIPCheckRequest;

public final class TSBKMIPCheckEvent extends VirtualClassMethodInvoker {
  public interface Callback {
	  void tsbkmipCheckEventCallback(DestructibleObject sender, long ConnectionID, TElKMIPCheckRequest Request, TSBInteger ResultCode);
  }

  public TSBKMIPCheckEvent(MethodRecord ranMethod) {
    super(ranMethod);
  }

  public TSBKMIPCheckEvent(Object object, String methodName, Class parameterTypes[]) {
    super(object, methodName, parameterTypes);
  }

  public final void invoke(DestructibleObject sender, long ConnectionID, TElKMIPCheckRequest Request, TSBInteger ResultCode) {
    invokeObjectFunc(new Object[]{sender, Long.valueOf(ConnectionID), Request, ResultCode});
  }

  /**
   * The implicit no-argument super constructor runs before the copy, so this invoker is first
   * built as the empty constructor would build it, and then takes over the callback's binding.
   */
  public TSBKMIPCheckEvent(Callback target) {
    // bind the callback in a temporary invoker and copy its method record into this one
    new VirtualClassMethodInvoker(target, "tsbkmipCheckEventCallback", new Class[] {DestructibleObject.class, Long.TYPE, TElKMIPCheckRequest.class, TSBInteger.class}).method.fpcDeepCopy(method);
  }

  public TSBKMIPCheckEvent() {
    super();
  }
}
