/*
 * Connects DeleteAttribute completions to a listener: the target method lives on the MethodPointer
 * base after construction, and invoke calls it with the sender and a
 * TElKMIPDeleteAttributeResponse.
 */
package obnorix.KMIPClient;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.KMIPCommon.TElKMIPDeleteAttributeResponse;

/**
 * Fires when the DeleteAttribute operation completion is received.
 */
public final class TSBKMIPDeleteAttributeCompletedEvent extends MethodPointer
{
  public TSBKMIPDeleteAttributeCompletedEvent() {
  }
  
  /**
   * params should be EventSender and TElKMIPDeleteAttributeResponse, in the order invoke passes
   * them.
   */
  public TSBKMIPDeleteAttributeCompletedEvent(Object obj, String methodName, Class[] params) {
    super(obj, methodName, params);
  }
  
  public TSBKMIPDeleteAttributeCompletedEvent(ClassTypeDescriptor typeDesc) {
    super(typeDesc);
  }

  /**
   * Binds cb's callback on a temporary MethodPointer, then deep-copies its method into this
   * instance.
   */
  public TSBKMIPDeleteAttributeCompletedEvent(final Callback cb) {
    new MethodPointer(cb, "tsbkmipDeleteAttributeCompletedEventCallback", 
         new java.lang.Class[] { EventSender.class, TElKMIPDeleteAttributeResponse.class }).method.fpcDeepCopy(method);
  }
  
  public interface Callback {
    public void tsbkmipDeleteAttributeCompletedEventCallback(EventSender sender, TElKMIPDeleteAttributeResponse Args);
  }
  
  /**
   * The callback is void, so nothing comes back.
   */
  public final void invoke(EventSender sender, TElKMIPDeleteAttributeResponse Args) {
    invokeObjectFunc(new java.lang.Object[]{sender, Args});
  }
  
}
