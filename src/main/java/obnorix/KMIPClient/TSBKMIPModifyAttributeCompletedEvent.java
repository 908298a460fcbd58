/*
 * Wraps MethodPointer so code holding a TElKMIPModifyAttributeResponse can call a bound handler
 * with its sender through invoke, with the argument types fixed at compile time.
 */
package obnorix.KMIPClient;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.KMIPCommon.TElKMIPModifyAttributeResponse;

public final  class TSBKMIPModifyAttributeCompletedEvent extends MethodPointer
{
  public TSBKMIPModifyAttributeCompletedEvent()
  {
  }
  
  /**
   * Binds a method of any object by name. paramTypes should describe an EventSender and a
   * TElKMIPModifyAttributeResponse to match invoke's arguments.
   */
  public TSBKMIPModifyAttributeCompletedEvent (Object obj, String methodName, Class[] paramTypes)
  {
    super (obj, methodName, paramTypes);
  }
  
  public TSBKMIPModifyAttributeCompletedEvent (ClassTypeDescriptor ctd)
  {
    super (ctd);
  }
  
  public interface Callback
  {
    public void tsbkmipModifyAttributeCompletedEventCallback (EventSender Sender, TElKMIPModifyAttributeResponse Response);
  }

  public TSBKMIPModifyAttributeCompletedEvent (Callback Cb)
  {
    // Bind the callback's method and copy it into this pointer
    new MethodPointer (Cb, "tsbkmipModifyAttributeCompletedEventCallback", new Class[] {runtime.EventSender.class, obnorix.KMIPCommon.TElKMIPModifyAttributeResponse.class}).method.fpcDeepCopy(method);
  }
  /**
   * The Object array keeps Sender first and Response second.
   */
  public final void invoke (EventSender Sender, TElKMIPModifyAttributeResponse Response)
  {
    this.invokeObjectFunc(new Object[] {Sender, Response});
  } 
}
