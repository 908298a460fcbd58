/*
 * Delivers Cancel completions to a listener through the MethodPointer base: a constructor fixes
 * the target, and invoke calls it with the sender and a TElKMIPCancelResponse.
 */
package obnorix.KMIPClient;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.KMIPCommon.TElKMIPCancelResponse;

/**
 * Fires when the Cancel operation completion is received.
 */
public final class TSBKMIPCancelCompletedEvent extends MethodPointer
{
  public TSBKMIPCancelCompletedEvent() {
  }
  
  public TSBKMIPCancelCompletedEvent(Object obj, String methodName, Class[] params) {
    super(obj, methodName, params);
  }
  
  public TSBKMIPCancelCompletedEvent(ClassTypeDescriptor typeDesc) {
    super(typeDesc);
  }

  /**
   * Uses a temporary MethodPointer to bind cb's method, then deep-copies that binding into this
   * instance.
   */
  public TSBKMIPCancelCompletedEvent(final Callback cb) {
    new MethodPointer(cb, "tsbkmipCancelCompletedEventCallback", 
         new java.lang.Class[] { EventSender.class, TElKMIPCancelResponse.class }).method.fpcDeepCopy(method);
  }
  
  public interface Callback {
    public void tsbkmipCancelCompletedEventCallback(EventSender sender, TElKMIPCancelResponse Args);
  }
  
  /**
   * Sender goes first, response second, matching the bound signature.
   */
  public final void invoke(EventSender sender, TElKMIPCancelResponse Args) {
    invokeObjectFunc(new java.lang.Object[]{sender, Args});
  }
  
}
