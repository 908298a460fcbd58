/*
 * Forwards encrypt requests to one handler through the inherited invoker. Binding happens once, in
 * a constructor, from a method record, an object plus method name and types, or a Callback. invoke
 * hands the sender, connection ID, encrypt request and result code to that handler in the order
 * the Callback declares them.
 */
package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.KMIP.TElKMIPEncryptRequest;

public final class TSBKMIPEncryptEvent extends VirtualClassMethodInvoker {
  public interface Callback {
	  void tsbkmipEncryptEventCallback(DestructibleObject sender,long ConnectionID, TElKMIPEncryptRequest Request, TSBInteger ResultCode);
  }

  public TSBKMIPEncryptEvent(MethodRecord ranMethod) {
    super(ranMethod);
  }

  public TSBKMIPEncryptEvent(Object object, String methodName, Class parameterTypes[]) {
    super(object, methodName, parameterTypes);
  }

  /**
   * Only the connection ID needs boxing, with Long.valueOf, because the other three arguments are
   * already object references.
   */
  public final void invoke(DestructibleObject Sender, long ConnectionID, TElKMIPEncryptRequest Request, TSBInteger ResultCode) {
    invokeObjectFunc(new Object[]{Sender, Long.valueOf(ConnectionID), Request, ResultCode});
  }
  
  public TSBKMIPEncryptEvent(Callback target) {
    // bind the callback in a temporary invoker and copy its method record into this one
    new VirtualClassMethodInvoker(target, "tsbkmipEncryptEventCallback", new Class[] {DestructibleObject.class, Long.TYPE, TElKMIPEncryptRequest.class, TSBInteger.class}).method.fpcDeepCopy(method);
  }

  public TSBKMIPEncryptEvent() {
    super();
  }
}
