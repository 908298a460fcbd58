/*
 * Wraps MethodPointer so a handler for a TElKMIPRevokeResponse can be bound and then called with
 * its sender through invoke.
 */
package obnorix.KMIPClient;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.KMIPCommon.TElKMIPRevokeResponse;

public final  class TSBKMIPRevokeObjectCompletedEvent extends MethodPointer
{
  public TSBKMIPRevokeObjectCompletedEvent()
  {
  }
  
  public TSBKMIPRevokeObjectCompletedEvent (Object obj, String methodName, Class[] paramTypes)
  {
    super (obj, methodName, paramTypes);
  }
  
  public TSBKMIPRevokeObjectCompletedEvent (ClassTypeDescriptor ctd)
  {
    super (ctd);
  }
  
  /**
   * A single-method interface, which the Callback constructor binds to by name.
   */
  public interface Callback
  {
    public void tsbkmipRevokeObjectCompletedEventCallback (EventSender Sender, TElKMIPRevokeResponse Response);
  }

  /**
   * Here the Class array names the imported EventSender type directly, which matches the
   * Callback's first parameter type.
   */
  public TSBKMIPRevokeObjectCompletedEvent (Callback Cb)
  {
    // Bind the callback's method and copy it into this pointer
    new MethodPointer (Cb, "tsbkmipRevokeObjectCompletedEventCallback", new Class[] {EventSender.class, obnorix.KMIPCommon.TElKMIPRevokeResponse.class}).method.fpcDeepCopy(method);
  }
  /**
   * Delegates to invokeObjectFunc with Sender first and Response second.
   */
  public final void invoke (EventSender Sender, TElKMIPRevokeResponse Response)
  {
    this.invokeObjectFunc(new Object[] {Sender, Response});
  } 
}
