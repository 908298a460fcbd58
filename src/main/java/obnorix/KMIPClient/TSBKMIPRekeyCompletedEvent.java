/*
 * Binds a handler that takes an EventSender and a TElKMIPRekeyResponse, and calls it through the
 * typed invoke.
 */
package obnorix.KMIPClient;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.KMIPCommon.TElKMIPRekeyResponse;

public final  class TSBKMIPRekeyCompletedEvent extends MethodPointer
{
  public TSBKMIPRekeyCompletedEvent()
  {
  }
  
  public TSBKMIPRekeyCompletedEvent (Object obj, String methodName, Class[] paramTypes)
  {
    super (obj, methodName, paramTypes);
  }
  
  public TSBKMIPRekeyCompletedEvent (ClassTypeDescriptor ctd)
  {
    super (ctd);
  }
  
  public interface Callback
  {
    public void tsbkmipRekeyCompletedEventCallback (EventSender Sender, TElKMIPRekeyResponse Response);
  }

  /**
   * Renaming the Callback method requires changing the string literal here, because binding uses
   * that name and the two Class entries.
   */
  public TSBKMIPRekeyCompletedEvent (Callback Cb)
  {
    // Bind the callback's method and copy it into this pointer
    new MethodPointer (Cb, "tsbkmipRekeyCompletedEventCallback", new Class[] {runtime.EventSender.class, obnorix.KMIPCommon.TElKMIPRekeyResponse.class}).method.fpcDeepCopy(method);
  }
  /**
   * Forwards the arguments to invokeObjectFunc as an Object array.
   */
  public final void invoke (EventSender Sender, TElKMIPRekeyResponse Response)
  {
    this.invokeObjectFunc(new Object[] {Sender, Response});
  } 
}
