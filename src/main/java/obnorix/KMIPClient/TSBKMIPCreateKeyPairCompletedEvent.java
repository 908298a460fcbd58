/*
 * Passes CreateKeyPair completions to a listener: the target method is bound on the MethodPointer
 * base at construction, and invoke calls it with the sender and a TElKMIPCreateKeyPairResponse.
 */
package obnorix.KMIPClient;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.KMIPCommon.TElKMIPCreateKeyPairResponse;

/**
 * Fires when the CreateKeyPair operation completion is received.
 */
public final class TSBKMIPCreateKeyPairCompletedEvent extends MethodPointer
{
  public TSBKMIPCreateKeyPairCompletedEvent() {
  }
  
  public TSBKMIPCreateKeyPairCompletedEvent(Object obj, String methodName, Class[] params) {
    super(obj, methodName, params);
  }
  
  public TSBKMIPCreateKeyPairCompletedEvent(ClassTypeDescriptor typeDesc) {
    super(typeDesc);
  }

  /**
   * Resolves cb's method on a temporary MethodPointer by name and parameter classes, then
   * deep-copies it into this instance.
   */
  public TSBKMIPCreateKeyPairCompletedEvent(final Callback cb) {
    new MethodPointer(cb, "tsbkmipCreateKeyPairCompletedEventCallback", 
         new java.lang.Class[] { EventSender.class, TElKMIPCreateKeyPairResponse.class }).method.fpcDeepCopy(method);
  }
  
  public interface Callback {
    public void tsbkmipCreateKeyPairCompletedEventCallback(EventSender sender, TElKMIPCreateKeyPairResponse Args);
  }
  
  /**
   * The callback is void, so the invocation result is dropped.
   */
  public final void invoke(EventSender sender, TElKMIPCreateKeyPairResponse Args) {
    invokeObjectFunc(new java.lang.Object[]{sender, Args});
  }
  
}
