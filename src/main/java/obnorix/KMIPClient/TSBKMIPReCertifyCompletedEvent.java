/*
 * Wraps MethodPointer so a handler receiving an EventSender and a TElKMIPReCertifyResponse can be
 * bound through a constructor and called through invoke.
 */
package obnorix.KMIPClient;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.KMIPCommon.TElKMIPReCertifyResponse;

public final  class TSBKMIPReCertifyCompletedEvent extends MethodPointer
{
  public TSBKMIPReCertifyCompletedEvent()
  {
  }
  
  public TSBKMIPReCertifyCompletedEvent (Object obj, String methodName, Class[] paramTypes)
  {
    super (obj, methodName, paramTypes);
  }
  
  public TSBKMIPReCertifyCompletedEvent (ClassTypeDescriptor ctd)
  {
    super (ctd);
  }
  
  public interface Callback
  {
    public void tsbkmipReCertifyCompletedEventCallback (EventSender Sender, TElKMIPReCertifyResponse Response);
  }

  /**
   * The temporary MethodPointer serves only as the source for fpcDeepCopy, which receives this
   * instance's method field.
   */
  public TSBKMIPReCertifyCompletedEvent (Callback Cb)
  {
    // Bind the callback's method and copy it into this pointer
    new MethodPointer (Cb, "tsbkmipReCertifyCompletedEventCallback", new Class[] {runtime.EventSender.class, obnorix.KMIPCommon.TElKMIPReCertifyResponse.class}).method.fpcDeepCopy(method);
  }
  /**
   * Sender and Response reach the handler in Callback parameter order.
   */
  public final void invoke (EventSender Sender, TElKMIPReCertifyResponse Response)
  {
    this.invokeObjectFunc(new Object[] {Sender, Response});
  } 
}
