/*
 * Lets a handler for a TElKMIPQueryResponse be bound to this method pointer and then fired with
 * the sender and the response through invoke.
 */
package obnorix.KMIPClient;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.KMIPCommon.TElKMIPQueryResponse;

public final  class TSBKMIPQueryCompletedEvent extends MethodPointer
{
  public TSBKMIPQueryCompletedEvent()
  {
  }
  
  public TSBKMIPQueryCompletedEvent (Object obj, String methodName, Class[] paramTypes)
  {
    super (obj, methodName, paramTypes);
  }
  
  public TSBKMIPQueryCompletedEvent (ClassTypeDescriptor ctd)
  {
    super (ctd);
  }
  
  public interface Callback
  {
    public void tsbkmipQueryCompletedEventCallback (EventSender Sender, TElKMIPQueryResponse Response);
  }

  /**
   * Creates a temporary MethodPointer on Cb and deep-copies its method into this instance. The
   * temporary is not kept afterwards.
   */
  public TSBKMIPQueryCompletedEvent (Callback Cb)
  {
    // Bind the callback's method and copy it into this pointer
    new MethodPointer (Cb, "tsbkmipQueryCompletedEventCallback", new Class[] {runtime.EventSender.class, obnorix.KMIPCommon.TElKMIPQueryResponse.class}).method.fpcDeepCopy(method);
  }
  /**
   * Delegates to invokeObjectFunc with Sender first, then Response.
   */
  public final void invoke (EventSender Sender, TElKMIPQueryResponse Response)
  {
    this.invokeObjectFunc(new Object[] {Sender, Response});
  } 
}
