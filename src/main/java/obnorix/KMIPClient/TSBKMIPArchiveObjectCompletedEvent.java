/*
 * Routes Archive completions to a listener bound on the MethodPointer base; invoke forwards the
 * sender and a TElKMIPArchiveResponse.
 */
package obnorix.KMIPClient;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.KMIPCommon.TElKMIPArchiveResponse;

/**
 * Fires when the Archive operation completion is received.
 */
public final class TSBKMIPArchiveObjectCompletedEvent extends MethodPointer
{
  public TSBKMIPArchiveObjectCompletedEvent() {
  }
  
  public TSBKMIPArchiveObjectCompletedEvent(Object obj, String methodName, Class[] params) {
    super(obj, methodName, params);
  }
  
  public TSBKMIPArchiveObjectCompletedEvent(ClassTypeDescriptor typeDesc) {
    super(typeDesc);
  }

  /**
   * The name and class array repeat the Callback method's signature exactly; the method bound on
   * the temporary MethodPointer is then deep-copied into this instance.
   */
  public TSBKMIPArchiveObjectCompletedEvent(final Callback cb) {
    new MethodPointer(cb, "tsbkmipArchiveObjectCompletedEventCallback", 
         new java.lang.Class[] { EventSender.class, TElKMIPArchiveResponse.class }).method.fpcDeepCopy(method);
  }
  
  public interface Callback {
    public void tsbkmipArchiveObjectCompletedEventCallback(EventSender sender, TElKMIPArchiveResponse Args);
  }
  
  /**
   * Any return value from invokeObjectFunc is ignored, as the callback is void.
   */
  public final void invoke(EventSender sender, TElKMIPArchiveResponse Args) {
    invokeObjectFunc(new java.lang.Object[]{sender, Args});
  }
  
}
