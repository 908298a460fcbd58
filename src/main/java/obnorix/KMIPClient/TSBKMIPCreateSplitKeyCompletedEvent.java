/*
 * Notifies a listener of CreateSplitKey completions: a constructor binds the target method on the
 * MethodPointer base, and invoke forwards the sender and a TElKMIPCreateSplitKeyResponse.
 */
package obnorix.KMIPClient;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.KMIPCommon.TElKMIPCreateSplitKeyResponse;

/**
 * Fires when the CreateSplitKey operation completion is received.
 */
public final class TSBKMIPCreateSplitKeyCompletedEvent extends MethodPointer
{
  public TSBKMIPCreateSplitKeyCompletedEvent() {
  }
  
  public TSBKMIPCreateSplitKeyCompletedEvent(Object obj, String methodName, Class[] params) {
    super(obj, methodName, params);
  }
  
  public TSBKMIPCreateSplitKeyCompletedEvent(ClassTypeDescriptor typeDesc) {
    super(typeDesc);
  }

  /**
   * The temporary MethodPointer binds cb's callback by its exact name and parameter classes; its
   * method is then deep-copied into this instance.
   */
  public TSBKMIPCreateSplitKeyCompletedEvent(final Callback cb) {
    new MethodPointer(cb, "tsbkmipCreateSplitKeyCompletedEventCallback", 
         new java.lang.Class[] { EventSender.class, TElKMIPCreateSplitKeyResponse.class }).method.fpcDeepCopy(method);
  }
  
  public interface Callback {
    public void tsbkmipCreateSplitKeyCompletedEventCallback(EventSender sender, TElKMIPCreateSplitKeyResponse Args);
  }
  
  /**
   * Returns nothing; the invocation result is ignored.
   */
  public final void invoke(EventSender sender, TElKMIPCreateSplitKeyResponse Args) {
    invokeObjectFunc(new java.lang.Object[]{sender, Args});
  }
  
}
