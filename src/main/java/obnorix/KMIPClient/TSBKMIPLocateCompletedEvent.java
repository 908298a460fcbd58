/*
 * Carries a bound handler for a TElKMIPLocateResponse, and callers fire it through invoke with the
 * sender and the response.
 */
package obnorix.KMIPClient;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.KMIPCommon.TElKMIPLocateResponse;

public final  class TSBKMIPLocateCompletedEvent extends MethodPointer
{
  public TSBKMIPLocateCompletedEvent()
  {
  }
  
  public TSBKMIPLocateCompletedEvent (Object obj, String methodName, Class[] paramTypes)
  {
    super (obj, methodName, paramTypes);
  }
  
  public TSBKMIPLocateCompletedEvent (ClassTypeDescriptor ctd)
  {
    super (ctd);
  }
  
  /**
   * The Callback constructor passes this method's name and its two parameter types as literals, so
   * renaming the method here means changing them there too.
   */
  public interface Callback
  {
    public void tsbkmipLocateCompletedEventCallback (EventSender Sender, TElKMIPLocateResponse Response);
  }

  public TSBKMIPLocateCompletedEvent (Callback Cb)
  {
    // Bind the callback's method and copy it into this pointer
    new MethodPointer (Cb, "tsbkmipLocateCompletedEventCallback", new Class[] {runtime.EventSender.class, obnorix.KMIPCommon.TElKMIPLocateResponse.class}).method.fpcDeepCopy(method);
  }
  /**
   * The Object array order must match the bound method's parameters.
   */
  public final void invoke (EventSender Sender, TElKMIPLocateResponse Response)
  {
    this.invokeObjectFunc(new Object[] {Sender, Response});
  } 
}
