/*
 * Typed event pointer for a TElKMIPObtainLeaseResponse. A handler is bound through one of the
 * constructors and then called with the sender and the response through invoke.
 */
package obnorix.KMIPClient;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.KMIPCommon.TElKMIPObtainLeaseResponse;

public final  class TSBKMIPObtainLeaseCompletedEvent extends MethodPointer
{
  public TSBKMIPObtainLeaseCompletedEvent()
  {
  }
  
  public TSBKMIPObtainLeaseCompletedEvent (Object obj, String methodName, Class[] paramTypes)
  {
    super (obj, methodName, paramTypes);
  }
  
  public TSBKMIPObtainLeaseCompletedEvent (ClassTypeDescriptor ctd)
  {
    super (ctd);
  }
  
  public interface Callback
  {
    public void tsbkmipObtainLeaseCompletedEventCallback (EventSender Sender, TElKMIPObtainLeaseResponse Response);
  }

  /**
   * Binding is by name plus parameter types, so the string and the Class array must match the
   * Callback method exactly.
   */
  public TSBKMIPObtainLeaseCompletedEvent (Callback Cb)
  {
    // Bind the callback's method and copy it into this pointer
    new MethodPointer (Cb, "tsbkmipObtainLeaseCompletedEventCallback", new Class[] {runtime.EventSender.class, obnorix.KMIPCommon.TElKMIPObtainLeaseResponse.class}).method.fpcDeepCopy(method);
  }
  /**
   * Hands the arguments to invokeObjectFunc as an Object array.
   */
  public final void invoke (EventSender Sender, TElKMIPObtainLeaseResponse Response)
  {
    this.invokeObjectFunc(new Object[] {Sender, Response});
  } 
}
