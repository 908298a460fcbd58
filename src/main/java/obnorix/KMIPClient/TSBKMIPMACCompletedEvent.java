/*
 * Typed wrapper around MethodPointer for handlers that receive an EventSender and a
 * TElKMIPMACResponse, with invoke as the way to call the bound handler.
 */
package obnorix.KMIPClient;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.KMIPCommon.TElKMIPMACResponse;

public final  class TSBKMIPMACCompletedEvent extends MethodPointer
{
  public TSBKMIPMACCompletedEvent()
  {
  }
  
  public TSBKMIPMACCompletedEvent (Object obj, String methodName, Class[] paramTypes)
  {
    super (obj, methodName, paramTypes);
  }
  
  public TSBKMIPMACCompletedEvent (ClassTypeDescriptor ctd)
  {
    super (ctd);
  }
  
  public interface Callback
  {
    public void tsbkmipmacCompletedEventCallback (EventSender Sender, TElKMIPMACResponse Response);
  }

  /**
   * Copies the method from a temporary MethodPointer bound to Cb into this instance's inherited
   * method field via fpcDeepCopy.
   */
  public TSBKMIPMACCompletedEvent (Callback Cb)
  {
    // Bind the callback's method and copy it into this pointer
    new MethodPointer (Cb, "tsbkmipmacCompletedEventCallback", new Class[] {runtime.EventSender.class, obnorix.KMIPCommon.TElKMIPMACResponse.class}).method.fpcDeepCopy(method);
  }
  /**
   * Delegates to invokeObjectFunc with the two arguments.
   */
  public final void invoke (EventSender Sender, TElKMIPMACResponse Response)
  {
    this.invokeObjectFunc(new Object[] {Sender, Response});
  } 
}
