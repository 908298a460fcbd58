/*
 * Binds a handler taking an EventSender, a String and a TSBBoolean, and calls it through invoke.
 * Unlike its neighbours, it carries three arguments rather than a response object.
 */
package obnorix.KMIPClient;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBBoolean;

public final  class TSBKMIPParsingErrorEvent extends MethodPointer
{
  public TSBKMIPParsingErrorEvent()
  {
  }
  
  public TSBKMIPParsingErrorEvent (Object obj, String methodName, Class[] paramTypes)
  {
    super (obj, methodName, paramTypes);
  }
  
  public TSBKMIPParsingErrorEvent (ClassTypeDescriptor ctd)
  {
    super (ctd);
  }
  
  public interface Callback
  {
    public void tsbkmipParsingErrorEventCallback (EventSender Sender, String Part, TSBBoolean Valid);
  }

  /**
   * The Class array lists three types here, matching the three Callback parameters.
   */
  public TSBKMIPParsingErrorEvent (Callback Cb)
  {
    // Bind the callback's method and copy it into this pointer
    new MethodPointer (Cb, "tsbkmipParsingErrorEventCallback", new Class[] {runtime.EventSender.class, java.lang.String.class, obnorix.Base.TSBBoolean.class}).method.fpcDeepCopy(method);
  }
  /**
   * Sender, Part and Valid go into the Object array in that order.
   */
  public final void invoke (EventSender Sender, String Part, TSBBoolean Valid)
  {
    this.invokeObjectFunc(new Object[] {Sender, Part, Valid});
  } 
}
