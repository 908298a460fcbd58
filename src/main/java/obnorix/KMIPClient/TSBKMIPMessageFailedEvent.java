/*
 * Holds a bound handler for a TElKMIPMessageFailedResponse and calls it with the sender through
 * invoke. It mirrors TSBKMIPMessageErrorEvent apart from the callback method name.
 */
package obnorix.KMIPClient;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.KMIPCommon.TElKMIPMessageFailedResponse;

public final  class TSBKMIPMessageFailedEvent extends MethodPointer
{
  public TSBKMIPMessageFailedEvent()
  {
  }
  
  public TSBKMIPMessageFailedEvent (Object obj, String methodName, Class[] paramTypes)
  {
    super (obj, methodName, paramTypes);
  }
  
  public TSBKMIPMessageFailedEvent (ClassTypeDescriptor ctd)
  {
    super (ctd);
  }
  
  /**
   * Implement this single method, which takes an EventSender and the failed-message response, and
   * pass the instance to the Callback constructor.
   */
  public interface Callback
  {
    public void tsbkmipMessageFailedEventCallback (EventSender Sender, TElKMIPMessageFailedResponse Response);
  }

  public TSBKMIPMessageFailedEvent (Callback Cb)
  {
    // Bind the callback's method and copy it into this pointer
    new MethodPointer (Cb, "tsbkmipMessageFailedEventCallback", new Class[] {runtime.EventSender.class, obnorix.KMIPCommon.TElKMIPMessageFailedResponse.class}).method.fpcDeepCopy(method);
  }
  /**
   * Forwards both arguments to invokeObjectFunc.
   */
  public final void invoke (EventSender Sender, TElKMIPMessageFailedResponse Response)
  {
    this.invokeObjectFunc(new Object[] {Sender, Response});
  } 
}
