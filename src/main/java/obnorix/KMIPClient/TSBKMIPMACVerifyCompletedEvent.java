/*
 * Binds a handler that receives an EventSender and a TElKMIPMACVerifyResponse, then calls it
 * through invoke. The binding comes from a Callback, a named method or a ClassTypeDescriptor.
 */
package obnorix.KMIPClient;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.KMIPCommon.TElKMIPMACVerifyResponse;

public final  class TSBKMIPMACVerifyCompletedEvent extends MethodPointer
{
  public TSBKMIPMACVerifyCompletedEvent()
  {
  }
  
  public TSBKMIPMACVerifyCompletedEvent (Object obj, String methodName, Class[] paramTypes)
  {
    super (obj, methodName, paramTypes);
  }
  
  /**
   * Leaves the binding to the MethodPointer constructor that takes a type descriptor.
   */
  public TSBKMIPMACVerifyCompletedEvent (ClassTypeDescriptor ctd)
  {
    super (ctd);
  }
  
  public interface Callback
  {
    public void tsbkmipmacVerifyCompletedEventCallback (EventSender Sender, TElKMIPMACVerifyResponse Response);
  }

  public TSBKMIPMACVerifyCompletedEvent (Callback Cb)
  {
    // Bind the callback's method and copy it into this pointer
    new MethodPointer (Cb, "tsbkmipmacVerifyCompletedEventCallback", new Class[] {runtime.EventSender.class, obnorix.KMIPCommon.TElKMIPMACVerifyResponse.class}).method.fpcDeepCopy(method);
  }
  /**
   * Passes both arguments, in Callback parameter order, to invokeObjectFunc.
   */
  public final void invoke (EventSender Sender, TElKMIPMACVerifyResponse Response)
  {
    this.invokeObjectFunc(new Object[] {Sender, Response});
  } 
}
