/*
 * Routes DiscoverVersions completions to a listener method stored on the MethodPointer base;
 * invoke calls it with the sender and a TElKMIPDiscoverVersionsResponse.
 */
package obnorix.KMIPClient;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.KMIPCommon.TElKMIPDiscoverVersionsResponse;

/**
 * Fires when the DiscoverVersions operation completion is received.
 */
public final class TSBKMIPDiscoverVersionsCompletedEvent extends MethodPointer
{
  public TSBKMIPDiscoverVersionsCompletedEvent() {
  }
  
  /**
   * For reflective binding, params must list EventSender then TElKMIPDiscoverVersionsResponse to
   * match invoke.
   */
  public TSBKMIPDiscoverVersionsCompletedEvent(Object obj, String methodName, Class[] params) {
    super(obj, methodName, params);
  }
  
  public TSBKMIPDiscoverVersionsCompletedEvent(ClassTypeDescriptor typeDesc) {
    super(typeDesc);
  }

  /**
   * Binds cb's callback on a temporary MethodPointer by its exact name and parameter classes and
   * deep-copies the result into this instance.
   */
  public TSBKMIPDiscoverVersionsCompletedEvent(final Callback cb) {
    new MethodPointer(cb, "tsbkmipDiscoverVersionsCompletedEventCallback", 
         new java.lang.Class[] { EventSender.class, TElKMIPDiscoverVersionsResponse.class }).method.fpcDeepCopy(method);
  }
  
  public interface Callback {
    public void tsbkmipDiscoverVersionsCompletedEventCallback(EventSender sender, TElKMIPDiscoverVersionsResponse Args);
  }
  
  /**
   * Ignores any invocation result.
   */
  public final void invoke(EventSender sender, TElKMIPDiscoverVersionsResponse Args) {
    invokeObjectFunc(new java.lang.Object[]{sender, Args});
  }
  
}
