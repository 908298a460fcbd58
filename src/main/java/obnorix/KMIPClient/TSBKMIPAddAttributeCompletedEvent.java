/*
 * Carries AddAttribute completions to a listener: the target method is bound at construction on
 * the MethodPointer base, and invoke forwards the sender and the TElKMIPAddAttributeResponse to
 * it.
 */
package obnorix.KMIPClient;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.KMIPCommon.TElKMIPAddAttributeResponse;

/**
 * Fires when the AddAttribute operation completion is received.
 */
public final class TSBKMIPAddAttributeCompletedEvent extends MethodPointer
{
  public TSBKMIPAddAttributeCompletedEvent() {
  }
  
  /**
   * params must list EventSender then TElKMIPAddAttributeResponse, matching the array invoke
   * passes.
   */
  public TSBKMIPAddAttributeCompletedEvent(Object obj, String methodName, Class[] params) {
    super(obj, methodName, params);
  }
  
  public TSBKMIPAddAttributeCompletedEvent(ClassTypeDescriptor typeDesc) {
    super(typeDesc);
  }

  /**
   * Copies the method of a temporary MethodPointer bound to cb into this instance, so invoke
   * reaches the callback.
   */
  public TSBKMIPAddAttributeCompletedEvent(final Callback cb) {
    new MethodPointer(cb, "tsbkmipAddAttributeCompletedEventCallback", 
         new java.lang.Class[] { EventSender.class, TElKMIPAddAttributeResponse.class }).method.fpcDeepCopy(method);
  }
  
  public interface Callback {
    public void tsbkmipAddAttributeCompletedEventCallback(EventSender sender, TElKMIPAddAttributeResponse Args);
  }
  
  public final void invoke(EventSender sender, TElKMIPAddAttributeResponse Args) {
    invokeObjectFunc(new java.lang.Object[]{sender, Args});
  }
  
}
