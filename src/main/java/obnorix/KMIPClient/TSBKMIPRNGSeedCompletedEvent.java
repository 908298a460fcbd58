/*
 * Typed handler pointer for a TElKMIPRNGSeedResponse: bind a handler through a constructor, then
 * call invoke with the sender and the response.
 */
package obnorix.KMIPClient;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.KMIPCommon.TElKMIPRNGSeedResponse;

public final  class TSBKMIPRNGSeedCompletedEvent extends MethodPointer
{
  public TSBKMIPRNGSeedCompletedEvent()
  {
  }
  
  /**
   * Binds any object's method by name and parameter types, for handlers that do not implement
   * Callback.
   */
  public TSBKMIPRNGSeedCompletedEvent (Object obj, String methodName, Class[] paramTypes)
  {
    super (obj, methodName, paramTypes);
  }
  
  public TSBKMIPRNGSeedCompletedEvent (ClassTypeDescriptor ctd)
  {
    super (ctd);
  }
  
  public interface Callback
  {
    public void tsbkmiprngSeedCompletedEventCallback (EventSender Sender, TElKMIPRNGSeedResponse Response);
  }

  public TSBKMIPRNGSeedCompletedEvent (Callback Cb)
  {
    // Bind the callback's method and copy it into this pointer
    new MethodPointer (Cb, "tsbkmiprngSeedCompletedEventCallback", new Class[] {runtime.EventSender.class, obnorix.KMIPCommon.TElKMIPRNGSeedResponse.class}).method.fpcDeepCopy(method);
  }
  /**
   * Forwards both arguments, in order, to the inherited invokeObjectFunc.
   */
  public final void invoke (EventSender Sender, TElKMIPRNGSeedResponse Response)
  {
    this.invokeObjectFunc(new Object[] {Sender, Response});
  } 
}
