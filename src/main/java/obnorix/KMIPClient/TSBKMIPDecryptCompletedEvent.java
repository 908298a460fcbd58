/*
 * Hands Decrypt completions to a listener bound on the MethodPointer base; invoke calls it with
 * the sender and a TElKMIPDecryptResponse.
 */
package obnorix.KMIPClient;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.KMIPCommon.TElKMIPDecryptResponse;

/**
 * Fires when the Decrypt operation completion is received.
 */
public final class TSBKMIPDecryptCompletedEvent extends MethodPointer
{
  public TSBKMIPDecryptCompletedEvent() {
  }
  
  public TSBKMIPDecryptCompletedEvent(Object obj, String methodName, Class[] params) {
    super(obj, methodName, params);
  }
  
  public TSBKMIPDecryptCompletedEvent(ClassTypeDescriptor typeDesc) {
    super(typeDesc);
  }

  /**
   * Binding is done on a temporary MethodPointer, whose method is deep-copied into this instance
   * so invoke reaches cb.
   */
  public TSBKMIPDecryptCompletedEvent(final Callback cb) {
    new MethodPointer(cb, "tsbkmipDecryptCompletedEventCallback", 
         new java.lang.Class[] { EventSender.class, TElKMIPDecryptResponse.class }).method.fpcDeepCopy(method);
  }
  
  public interface Callback {
    public void tsbkmipDecryptCompletedEventCallback(EventSender sender, TElKMIPDecryptResponse Args);
  }
  
  /**
   * Both arguments are boxed into one Object array in signature order; no result is returned.
   */
  public final void invoke(EventSender sender, TElKMIPDecryptResponse Args) {
    invokeObjectFunc(new java.lang.Object[]{sender, Args});
  }
  
}
