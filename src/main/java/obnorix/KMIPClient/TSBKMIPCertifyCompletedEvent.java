/*
 * Forwards Certify completions to a listener method bound on the MethodPointer base; invoke
 * supplies the sender and a TElKMIPCertifyResponse.
 */
package obnorix.KMIPClient;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.KMIPCommon.TElKMIPCertifyResponse;

/**
 * Fires when the Certify operation completion is received.
 */
public final class TSBKMIPCertifyCompletedEvent extends MethodPointer
{
  public TSBKMIPCertifyCompletedEvent() {
  }
  
  /**
   * For reflective binding, params should be EventSender and TElKMIPCertifyResponse in that order.
   */
  public TSBKMIPCertifyCompletedEvent(Object obj, String methodName, Class[] params) {
    super(obj, methodName, params);
  }
  
  public TSBKMIPCertifyCompletedEvent(ClassTypeDescriptor typeDesc) {
    super(typeDesc);
  }

  /**
   * Binds cb's callback on a temporary MethodPointer and deep-copies its method into this
   * instance's method field.
   */
  public TSBKMIPCertifyCompletedEvent(final Callback cb) {
    new MethodPointer(cb, "tsbkmipCertifyCompletedEventCallback", 
         new java.lang.Class[] { EventSender.class, TElKMIPCertifyResponse.class }).method.fpcDeepCopy(method);
  }
  
  public interface Callback {
    public void tsbkmipCertifyCompletedEventCallback(EventSender sender, TElKMIPCertifyResponse Args);
  }
  
  /**
   * Nothing is returned to the caller.
   */
  public final void invoke(EventSender sender, TElKMIPCertifyResponse Args) {
    invokeObjectFunc(new java.lang.Object[]{sender, Args});
  }
  
}
