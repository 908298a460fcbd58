/*
 * Method-pointer wrapper that calls a bound handler with an EventSender and a
 * TElKMIPRNGRetrieveResponse. invoke is the typed entry point, and the constructors choose the
 * binding.
 */
package obnorix.KMIPClient;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.KMIPCommon.TElKMIPRNGRetrieveResponse;

public final  class TSBKMIPRNGRetrieveCompletedEvent extends MethodPointer
{
  public TSBKMIPRNGRetrieveCompletedEvent()
  {
  }
  
  public TSBKMIPRNGRetrieveCompletedEvent (Object obj, String methodName, Class[] paramTypes)
  {
    super (obj, methodName, paramTypes);
  }
  
  public TSBKMIPRNGRetrieveCompletedEvent (ClassTypeDescriptor ctd)
  {
    super (ctd);
  }
  
  /**
   * The method name is spelled in lower case as tsbkmiprngRetrieveCompletedEventCallback, and the
   * Callback constructor's string literal repeats that spelling exactly.
   */
  public interface Callback
  {
    public void tsbkmiprngRetrieveCompletedEventCallback (EventSender Sender, TElKMIPRNGRetrieveResponse Response);
  }

  public TSBKMIPRNGRetrieveCompletedEvent (Callback Cb)
  {
    // Bind the callback's method and copy it into this pointer
    new MethodPointer (Cb, "tsbkmiprngRetrieveCompletedEventCallback", new Class[] {runtime.EventSender.class, obnorix.KMIPCommon.TElKMIPRNGRetrieveResponse.class}).method.fpcDeepCopy(method);
  }
  /**
   * Arguments are packed into an Object array for invokeObjectFunc.
   */
  public final void invoke (EventSender Sender, TElKMIPRNGRetrieveResponse Response)
  {
    this.invokeObjectFunc(new Object[] {Sender, Response});
  } 
}
