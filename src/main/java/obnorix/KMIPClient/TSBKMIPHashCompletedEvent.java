/*
 * Lets a handler for a TElKMIPHashResponse be bound as a method pointer and then fired, together
 * with its sender, through one typed invoke call.
 */
package obnorix.KMIPClient;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.KMIPCommon.TElKMIPHashResponse;

public final  class TSBKMIPHashCompletedEvent extends MethodPointer
{
  public TSBKMIPHashCompletedEvent()
  {
  }
  
  public TSBKMIPHashCompletedEvent (Object obj, String methodName, Class[] paramTypes)
  {
    super (obj, methodName, paramTypes);
  }
  
  public TSBKMIPHashCompletedEvent (ClassTypeDescriptor ctd)
  {
    super (ctd);
  }
  
  public interface Callback
  {
    public void tsbkmipHashCompletedEventCallback (EventSender Sender, TElKMIPHashResponse Response);
  }

  /**
   * Builds a throwaway MethodPointer on Cb by method name and parameter types, then copies its
   * method into this object's own method field.
   */
  public TSBKMIPHashCompletedEvent (Callback Cb)
  {
    // Bind the callback's method and copy it into this pointer
    new MethodPointer (Cb, "tsbkmipHashCompletedEventCallback", new Class[] {runtime.EventSender.class, obnorix.KMIPCommon.TElKMIPHashResponse.class}).method.fpcDeepCopy(method);
  }
  /**
   * Forwards Sender and Response, in that order, to invokeObjectFunc.
   */
  public final void invoke (EventSender Sender, TElKMIPHashResponse Response)
  {
    this.invokeObjectFunc(new Object[] {Sender, Response});
  } 
}
