/*
 * Sends Check completions to a listener bound through the MethodPointer base, which invoke calls
 * with the sender and a TElKMIPCheckResponse.
 */
package obnorix.KMIPClient;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.KMIPCommon.TElKMIPCheckResponse;

/**
 * Fires when the Check operation completion is received.
 */
public final class TSBKMIPCheckCompletedEvent extends MethodPointer
{
  public TSBKMIPCheckCompletedEvent() {
  }
  
  public TSBKMIPCheckCompletedEvent(Object obj, String methodName, Class[] params) {
    super(obj, methodName, params);
  }
  
  public TSBKMIPCheckCompletedEvent(ClassTypeDescriptor typeDesc) {
    super(typeDesc);
  }

  /**
   * Binding happens on a throwaway MethodPointer, by the callback's name and parameter classes,
   * and its method is deep-copied into this instance.
   */
  public TSBKMIPCheckCompletedEvent(final Callback cb) {
    new MethodPointer(cb, "tsbkmipCheckCompletedEventCallback", 
         new java.lang.Class[] { EventSender.class, TElKMIPCheckResponse.class }).method.fpcDeepCopy(method);
  }
  
  public interface Callback {
    public void tsbkmipCheckCompletedEventCallback(EventSender sender, TElKMIPCheckResponse Args);
  }
  
  /**
   * Wraps both arguments in an Object array for invokeObjectFunc and ignores its return value.
   */
  public final void invoke(EventSender sender, TElKMIPCheckResponse Args) {
    invokeObjectFunc(new java.lang.Object[]{sender, Args});
  }
  
}
