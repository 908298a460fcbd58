/*
 * Lets a listener receive Activate completions: a constructor binds a target method on the
 * MethodPointer base, and invoke passes it the sender and the TElKMIPActivateResponse.
 */
package obnorix.KMIPClient;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.KMIPCommon.TElKMIPActivateResponse;

/**
 * Fires when the Activate operation completion is received.
 */
public final class TSBKMIPActivateObjectCompletedEvent extends MethodPointer
{
  public TSBKMIPActivateObjectCompletedEvent() {
  }
  
  public TSBKMIPActivateObjectCompletedEvent(Object obj, String methodName, Class[] params) {
    super(obj, methodName, params);
  }
  
  public TSBKMIPActivateObjectCompletedEvent(ClassTypeDescriptor typeDesc) {
    super(typeDesc);
  }

  /**
   * Binds a temporary MethodPointer to cb's callback by name and signature, then deep-copies its
   * method into this instance's method field.
   */
  public TSBKMIPActivateObjectCompletedEvent(final Callback cb) {
    new MethodPointer(cb, "tsbkmipActivateObjectCompletedEventCallback", 
         new java.lang.Class[] { EventSender.class, TElKMIPActivateResponse.class }).method.fpcDeepCopy(method);
  }
  
  public interface Callback {
    public void tsbkmipActivateObjectCompletedEventCallback(EventSender sender, TElKMIPActivateResponse Args);
  }
  
  /**
   * Arguments are packed in callback parameter order; the result is discarded.
   */
  public final void invoke(EventSender sender, TElKMIPActivateResponse Args) {
    invokeObjectFunc(new java.lang.Object[]{sender, Args});
  }
  
}
