/*
 * Delivers GetAttributes completions to a listener bound through the MethodPointer base; invoke
 * passes the sender and a TElKMIPGetAttributesResponse.
 */
package obnorix.KMIPClient;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.KMIPCommon.TElKMIPGetAttributesResponse;

/**
 * Fires when the GetAttributes operation completion is received.
 */
public final class TSBKMIPGetAttributesCompletedEvent extends MethodPointer
{
  public TSBKMIPGetAttributesCompletedEvent() {
  }
  
  /**
   * params should be EventSender and TElKMIPGetAttributesResponse, in that order.
   */
  public TSBKMIPGetAttributesCompletedEvent(Object obj, String methodName, Class[] params) {
    super(obj, methodName, params);
  }
  
  public TSBKMIPGetAttributesCompletedEvent(ClassTypeDescriptor typeDesc) {
    super(typeDesc);
  }

  /**
   * Resolves cb's callback by name and parameter classes on a temporary MethodPointer, then
   * deep-copies its method into this instance.
   */
  public TSBKMIPGetAttributesCompletedEvent(final Callback cb) {
    new MethodPointer(cb, "tsbkmipGetAttributesCompletedEventCallback", 
         new java.lang.Class[] { EventSender.class, TElKMIPGetAttributesResponse.class }).method.fpcDeepCopy(method);
  }
  
  public interface Callback {
    public void tsbkmipGetAttributesCompletedEventCallback(EventSender sender, TElKMIPGetAttributesResponse Args);
  }
  
  /**
   * Sends both arguments in one Object array in signature order; nothing is returned.
   */
  public final void invoke(EventSender sender, TElKMIPGetAttributesResponse Args) {
    invokeObjectFunc(new java.lang.Object[]{sender, Args});
  }
  
}
