/*
 * Method-pointer wrapper whose invoke forwards an EventSender and a TElKMIPMessageFailedResponse
 * to the bound handler. It takes the same response type as TSBKMIPMessageFailedEvent and differs
 * from it only in its names.
 */
package obnorix.KMIPClient;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.KMIPCommon.TElKMIPMessageFailedResponse;

public final  class TSBKMIPMessageErrorEvent extends MethodPointer
{
  public TSBKMIPMessageErrorEvent()
  {
  }
  
  public TSBKMIPMessageErrorEvent (Object obj, String methodName, Class[] paramTypes)
  {
    super (obj, methodName, paramTypes);
  }
  
  public TSBKMIPMessageErrorEvent (ClassTypeDescriptor ctd)
  {
    super (ctd);
  }
  
  public interface Callback
  {
    public void tsbkmipMessageErrorEventCallback (EventSender Sender, TElKMIPMessageFailedResponse Response);
  }

  /**
   * The method name literal must equal the Callback method's name so that the temporary
   * MethodPointer binds to it.
   */
  public TSBKMIPMessageErrorEvent (Callback Cb)
  {
    // Bind the callback's method and copy it into this pointer
    new MethodPointer (Cb, "tsbkmipMessageErrorEventCallback", new Class[] {runtime.EventSender.class, obnorix.KMIPCommon.TElKMIPMessageFailedResponse.class}).method.fpcDeepCopy(method);
  }
  /**
   * Arguments reach the handler as an Object array in declared order.
   */
  public final void invoke (EventSender Sender, TElKMIPMessageFailedResponse Response)
  {
    this.invokeObjectFunc(new Object[] {Sender, Response});
  } 
}
