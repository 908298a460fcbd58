/*
 * Relays Create completions to a listener method held by the MethodPointer base; invoke hands it
 * the sender and a TElKMIPCreateResponse.
 */
package obnorix.KMIPClient;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.KMIPCommon.TElKMIPCreateResponse;

/**
 * Fires when the Create operation completion is received.
 */
public final class TSBKMIPCreateObjectCompletedEvent extends MethodPointer
{
  public TSBKMIPCreateObjectCompletedEvent() {
  }
  
  /**
   * Binds methodName on obj; params must match EventSender then TElKMIPCreateResponse.
   */
  public TSBKMIPCreateObjectCompletedEvent(Object obj, String methodName, Class[] params) {
    super(obj, methodName, params);
  }
  
  public TSBKMIPCreateObjectCompletedEvent(ClassTypeDescriptor typeDesc) {
    super(typeDesc);
  }

  /**
   * Copies the method bound on a temporary MethodPointer for cb into this instance's method field.
   */
  public TSBKMIPCreateObjectCompletedEvent(final Callback cb) {
    new MethodPointer(cb, "tsbkmipCreateObjectCompletedEventCallback", 
         new java.lang.Class[] { EventSender.class, TElKMIPCreateResponse.class }).method.fpcDeepCopy(method);
  }
  
  public interface Callback {
    public void tsbkmipCreateObjectCompletedEventCallback(EventSender sender, TElKMIPCreateResponse Args);
  }
  
  /**
   * Argument order follows the Callback signature.
   */
  public final void invoke(EventSender sender, TElKMIPCreateResponse Args) {
    invokeObjectFunc(new java.lang.Object[]{sender, Args});
  }
  
}
