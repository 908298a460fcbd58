/*
 * Passes a listener the server response as a TElStream rather than a typed response object: the
 * target method is bound on the MethodPointer base, and invoke calls it with the sender and the
 * stream.
 */
package obnorix.KMIPClient;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TElStream;

/**
 * Fires every time a response is received from the server.
 */
public final class TSBKMIPGetResponseEvent extends MethodPointer
{
  public TSBKMIPGetResponseEvent() {
  }
  
  public TSBKMIPGetResponseEvent(Object obj, String methodName, Class[] params) {
    super(obj, methodName, params);
  }
  
  public TSBKMIPGetResponseEvent(ClassTypeDescriptor typeDesc) {
    super(typeDesc);
  }

  /**
   * A temporary MethodPointer binds cb's callback by name and parameter classes, and its method is
   * deep-copied into this instance.
   */
  public TSBKMIPGetResponseEvent(final Callback cb) {
    new MethodPointer(cb, "tsbkmipGetResponseEventCallback", 
         new java.lang.Class[] { EventSender.class, TElStream.class }).method.fpcDeepCopy(method);
  }
  
  public interface Callback {
    public void tsbkmipGetResponseEventCallback(EventSender sender, TElStream ResponseStream);
  }
  
  /**
   * No value is returned to the caller.
   */
  public final void invoke(EventSender sender, TElStream ResponseStream) {
    invokeObjectFunc(new java.lang.Object[]{sender, ResponseStream});
  }
  
}
