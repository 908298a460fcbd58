/*
 * Sends Get completions, which carry a TElKMIPGetResponse, to a listener bound on the
 * MethodPointer base; invoke passes it along with the sender.
 */
package obnorix.KMIPClient;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.KMIPCommon.TElKMIPGetResponse;

/**
 * Fires when the Get operation completion is received.
 */
public final class TSBKMIPGetObjectCompletedEvent extends MethodPointer
{
  public TSBKMIPGetObjectCompletedEvent() {
  }
  
  public TSBKMIPGetObjectCompletedEvent(Object obj, String methodName, Class[] params) {
    super(obj, methodName, params);
  }
  
  public TSBKMIPGetObjectCompletedEvent(ClassTypeDescriptor typeDesc) {
    super(typeDesc);
  }

  /**
   * Binds cb's method on a temporary MethodPointer and deep-copies it into this instance.
   */
  public TSBKMIPGetObjectCompletedEvent(final Callback cb) {
    new MethodPointer(cb, "tsbkmipGetObjectCompletedEventCallback", 
         new java.lang.Class[] { EventSender.class, TElKMIPGetResponse.class }).method.fpcDeepCopy(method);
  }
  
  public interface Callback {
    public void tsbkmipGetObjectCompletedEventCallback(EventSender sender, TElKMIPGetResponse Args);
  }
  
  /**
   * Argument order follows the Callback signature; the invocation result is ignored.
   */
  public final void invoke(EventSender sender, TElKMIPGetResponse Args) {
    invokeObjectFunc(new java.lang.Object[]{sender, Args});
  }
  
}
