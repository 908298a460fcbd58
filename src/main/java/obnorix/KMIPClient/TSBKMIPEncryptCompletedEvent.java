/*
 * Passes Encrypt completions to a listener bound on the MethodPointer base; invoke calls it with
 * the sender and a TElKMIPEncryptResponse.
 */
package obnorix.KMIPClient;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.KMIPCommon.TElKMIPEncryptResponse;

/**
 * Fires when the Encrypt operation completion is received.
 */
public final class TSBKMIPEncryptCompletedEvent extends MethodPointer
{
  public TSBKMIPEncryptCompletedEvent() {
  }
  
  public TSBKMIPEncryptCompletedEvent(Object obj, String methodName, Class[] params) {
    super(obj, methodName, params);
  }
  
  public TSBKMIPEncryptCompletedEvent(ClassTypeDescriptor typeDesc) {
    super(typeDesc);
  }

  /**
   * A temporary MethodPointer binds cb's method, which is then deep-copied into this instance so
   * later invoke calls reach cb.
   */
  public TSBKMIPEncryptCompletedEvent(final Callback cb) {
    new MethodPointer(cb, "tsbkmipEncryptCompletedEventCallback", 
         new java.lang.Class[] { EventSender.class, TElKMIPEncryptResponse.class }).method.fpcDeepCopy(method);
  }
  
  public interface Callback {
    public void tsbkmipEncryptCompletedEventCallback(EventSender sender, TElKMIPEncryptResponse Args);
  }
  
  /**
   * Packs sender and response into an Object array in callback order; the result is dropped.
   */
  public final void invoke(EventSender sender, TElKMIPEncryptResponse Args) {
    invokeObjectFunc(new java.lang.Object[]{sender, Args});
  }
  
}
