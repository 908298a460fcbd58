/*
 * Method pointer for handlers of a TElKMIPRecoverResponse. The bound method receives the sender
 * and the response when invoke is called.
 */
package obnorix.KMIPClient;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.KMIPCommon.TElKMIPRecoverResponse;

public final  class TSBKMIPRecoverObjectCompletedEvent extends MethodPointer
{
  public TSBKMIPRecoverObjectCompletedEvent()
  {
  }
  
  public TSBKMIPRecoverObjectCompletedEvent (Object obj, String methodName, Class[] paramTypes)
  {
    super (obj, methodName, paramTypes);
  }
  
  public TSBKMIPRecoverObjectCompletedEvent (ClassTypeDescriptor ctd)
  {
    super (ctd);
  }
  
  /**
   * Implementations receive the sender and a TElKMIPRecoverResponse, and the Callback constructor
   * binds to this method by its name and these parameter types.
   */
  public interface Callback
  {
    public void tsbkmipRecoverObjectCompletedEventCallback (EventSender Sender, TElKMIPRecoverResponse Response);
  }

  public TSBKMIPRecoverObjectCompletedEvent (Callback Cb)
  {
    // Bind the callback's method and copy it into this pointer
    new MethodPointer (Cb, "tsbkmipRecoverObjectCompletedEventCallback", new Class[] {runtime.EventSender.class, obnorix.KMIPCommon.TElKMIPRecoverResponse.class}).method.fpcDeepCopy(method);
  }
  /**
   * Delegates to invokeObjectFunc with an Object array.
   */
  public final void invoke (EventSender Sender, TElKMIPRecoverResponse Response)
  {
    this.invokeObjectFunc(new Object[] {Sender, Response});
  } 
}
