/*
 * Forwards Destroy completions to a listener: a constructor binds a target method on the
 * MethodPointer base, and invoke calls it with the sender and a TElKMIPDestroyResponse.
 */
package obnorix.KMIPClient;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.KMIPCommon.TElKMIPDestroyResponse;

/**
 * Fires when the Destroy operation completion is received.
 */
public final class TSBKMIPDestroyObjectCompletedEvent extends MethodPointer
{
  public TSBKMIPDestroyObjectCompletedEvent() {
  }
  
  public TSBKMIPDestroyObjectCompletedEvent(Object obj, String methodName, Class[] params) {
    super(obj, methodName, params);
  }
  
  public TSBKMIPDestroyObjectCompletedEvent(ClassTypeDescriptor typeDesc) {
    super(typeDesc);
  }

  /**
   * cb's method is bound on a temporary MethodPointer, then deep-copied into this instance's
   * method field.
   */
  public TSBKMIPDestroyObjectCompletedEvent(final Callback cb) {
    new MethodPointer(cb, "tsbkmipDestroyObjectCompletedEventCallback", 
         new java.lang.Class[] { EventSender.class, TElKMIPDestroyResponse.class }).method.fpcDeepCopy(method);
  }
  
  public interface Callback {
    public void tsbkmipDestroyObjectCompletedEventCallback(EventSender sender, TElKMIPDestroyResponse Args);
  }
  
  /**
   * No value returns to the caller; the callback is void.
   */
  public final void invoke(EventSender sender, TElKMIPDestroyResponse Args) {
    invokeObjectFunc(new java.lang.Object[]{sender, Args});
  }
  
}
