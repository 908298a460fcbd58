/*
 * Signals the end of processing for a connection, passing the sender, connection ID and an int
 * result code to one handler through the inherited invoker. The handler is bound at construction
 * from a method record, an object and method name, or a Callback.
 */
package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBKMIPFinishProcessEvent extends VirtualClassMethodInvoker {
  public interface Callback {
	  void tsbkmipFinishProcessEventCallback(DestructibleObject sender, long ConnectionID, int InResultCode);
  }

  public TSBKMIPFinishProcessEvent(MethodRecord ranMethod) {
    super(ranMethod);
  }

  public TSBKMIPFinishProcessEvent(Object object, String methodName, Class parameterTypes[]) {
    super(object, methodName, parameterTypes);
  }

  /**
   * InResultCode is a plain int that is autoboxed to Integer here. This differs from the request
   * events, which pass a TSBInteger result code.
   */
  public final void invoke(DestructibleObject Sender, long ConnectionID, int InResultCode) {
    invokeObjectFunc(new Object[]{Sender, Long.valueOf(ConnectionID), InResultCode});
  }

  public TSBKMIPFinishProcessEvent(Callback target) {
    // bind the callback in a temporary invoker and copy its method record into this one
    new VirtualClassMethodInvoker(target, "tsbkmipFinishProcessEventCallback", new Class[] {DestructibleObject.class, Long.TYPE, int.class}).method.fpcDeepCopy(method);
  }

  public TSBKMIPFinishProcessEvent() {
    super();
  }
}
