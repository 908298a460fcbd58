/*
 * Relays GetAttributeList completions to a listener: the target is bound on the MethodPointer base
 * at construction, and invoke calls it with the sender and a TElKMIPGetAttributeListResponse.
 */
package obnorix.KMIPClient;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.KMIPCommon.TElKMIPGetAttributeListResponse;

/**
 * Fires when the GetAttributeList operation completion is received.
 */
public final class TSBKMIPGetAttributeListCompletedEvent extends MethodPointer
{
  public TSBKMIPGetAttributeListCompletedEvent() {
  }
  
  /**
   * params must match the callback signature: EventSender, then TElKMIPGetAttributeListResponse.
   */
  public TSBKMIPGetAttributeListCompletedEvent(Object obj, String methodName, Class[] params) {
    super(obj, methodName, params);
  }
  
  public TSBKMIPGetAttributeListCompletedEvent(ClassTypeDescriptor typeDesc) {
    super(typeDesc);
  }

  /**
   * Binds cb on a temporary MethodPointer and deep-copies its method into this instance's method
   * field.
   */
  public TSBKMIPGetAttributeListCompletedEvent(final Callback cb) {
    new MethodPointer(cb, "tsbkmipGetAttributeListCompletedEventCallback", 
         new java.lang.Class[] { EventSender.class, TElKMIPGetAttributeListResponse.class }).method.fpcDeepCopy(method);
  }
  
  public interface Callback {
    public void tsbkmipGetAttributeListCompletedEventCallback(EventSender sender, TElKMIPGetAttributeListResponse Args);
  }
  
  /**
   * Callback is void, so the result is ignored.
   */
  public final void invoke(EventSender sender, TElKMIPGetAttributeListResponse Args) {
    invokeObjectFunc(new java.lang.Object[]{sender, Args});
  }
  
}
