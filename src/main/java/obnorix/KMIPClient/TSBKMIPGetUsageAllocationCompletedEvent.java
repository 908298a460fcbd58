/*
 * Wraps a MethodPointer so a handler taking an EventSender and a TElKMIPGetUsageAllocationResponse
 * can be bound and then called through invoke. The binding comes from a Callback, an object plus
 * method name, or a ClassTypeDescriptor.
 */
package obnorix.KMIPClient;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.KMIPCommon.TElKMIPGetUsageAllocationResponse;

public final  class TSBKMIPGetUsageAllocationCompletedEvent extends MethodPointer
{
  public TSBKMIPGetUsageAllocationCompletedEvent()
  {
  }
  
  public TSBKMIPGetUsageAllocationCompletedEvent (Object obj, String methodName, Class[] paramTypes)
  {
    super (obj, methodName, paramTypes);
  }
  
  public TSBKMIPGetUsageAllocationCompletedEvent (ClassTypeDescriptor ctd)
  {
    super (ctd);
  }
  
  public interface Callback
  {
    public void tsbkmipGetUsageAllocationCompletedEventCallback (EventSender Sender, TElKMIPGetUsageAllocationResponse Response);
  }

  /**
   * The name string and the Class array must stay in step with the Callback method's name and
   * parameters, because the binding is built from them.
   */
  public TSBKMIPGetUsageAllocationCompletedEvent (Callback Cb)
  {
    // Bind the callback's method and copy it into this pointer
    new MethodPointer (Cb, "tsbkmipGetUsageAllocationCompletedEventCallback", new Class[] {runtime.EventSender.class, obnorix.KMIPCommon.TElKMIPGetUsageAllocationResponse.class}).method.fpcDeepCopy(method);
  }
  /**
   * Arguments go into the Object array in the Callback's parameter order.
   */
  public final void invoke (EventSender Sender, TElKMIPGetUsageAllocationResponse Response)
  {
    this.invokeObjectFunc(new Object[] {Sender, Response});
  } 
}
