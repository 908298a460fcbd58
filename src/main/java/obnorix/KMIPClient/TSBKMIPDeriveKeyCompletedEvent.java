/*
 * Delivers DeriveKey completions to a listener bound through the MethodPointer base; invoke passes
 * the sender and a TElKMIPDeriveKeyResponse.
 */
package obnorix.KMIPClient;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.KMIPCommon.TElKMIPDeriveKeyResponse;

/**
 * Fires when the DeriveKey operation completion is received.
 */
public final class TSBKMIPDeriveKeyCompletedEvent extends MethodPointer
{
  public TSBKMIPDeriveKeyCompletedEvent() {
  }
  
  public TSBKMIPDeriveKeyCompletedEvent(Object obj, String methodName, Class[] params) {
    super(obj, methodName, params);
  }
  
  public TSBKMIPDeriveKeyCompletedEvent(ClassTypeDescriptor typeDesc) {
    super(typeDesc);
  }

  /**
   * Creates a temporary MethodPointer bound to cb's method by name and parameter types and
   * deep-copies that method into this instance.
   */
  public TSBKMIPDeriveKeyCompletedEvent(final Callback cb) {
    new MethodPointer(cb, "tsbkmipDeriveKeyCompletedEventCallback", 
         new java.lang.Class[] { EventSender.class, TElKMIPDeriveKeyResponse.class }).method.fpcDeepCopy(method);
  }
  
  public interface Callback {
    public void tsbkmipDeriveKeyCompletedEventCallback(EventSender sender, TElKMIPDeriveKeyResponse Args);
  }
  
  /**
   * Arguments go in callback order, and any value returned by invokeObjectFunc is dropped.
   */
  public final void invoke(EventSender sender, TElKMIPDeriveKeyResponse Args) {
    invokeObjectFunc(new java.lang.Object[]{sender, Args});
  }
  
}
