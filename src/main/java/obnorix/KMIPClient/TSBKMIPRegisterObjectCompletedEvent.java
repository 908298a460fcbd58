/*
 * Typed wrapper over MethodPointer: a handler for a TElKMIPRegisterResponse is bound through a
 * constructor and called with its sender through invoke.
 */
package obnorix.KMIPClient;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.KMIPCommon.TElKMIPRegisterResponse;

public final  class TSBKMIPRegisterObjectCompletedEvent extends MethodPointer
{
  public TSBKMIPRegisterObjectCompletedEvent()
  {
  }
  
  /**
   * Binds by object, method name and parameter types. paramTypes should list an EventSender and a
   * TElKMIPRegisterResponse so that invoke's arguments fit.
   */
  public TSBKMIPRegisterObjectCompletedEvent (Object obj, String methodName, Class[] paramTypes)
  {
    super (obj, methodName, paramTypes);
  }
  
  public TSBKMIPRegisterObjectCompletedEvent (ClassTypeDescriptor ctd)
  {
    super (ctd);
  }
  
  public interface Callback
  {
    public void tsbkmipRegisterObjectCompletedEventCallback (EventSender Sender, TElKMIPRegisterResponse Response);
  }

  public TSBKMIPRegisterObjectCompletedEvent (Callback Cb)
  {
    // Bind the callback's method and copy it into this pointer
    new MethodPointer (Cb, "tsbkmipRegisterObjectCompletedEventCallback", new Class[] {runtime.EventSender.class, obnorix.KMIPCommon.TElKMIPRegisterResponse.class}).method.fpcDeepCopy(method);
  }
  /**
   * Packs Sender and Response, in that order, into an Object array.
   */
  public final void invoke (EventSender Sender, TElKMIPRegisterResponse Response)
  {
    this.invokeObjectFunc(new Object[] {Sender, Response});
  } 
}
