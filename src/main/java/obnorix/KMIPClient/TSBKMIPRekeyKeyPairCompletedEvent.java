/*
 * Method-pointer wrapper for TElKMIPRekeyKeyPairResponse handlers. The constructors set the bound
 * method, and invoke calls it with the sender and the response.
 */
package obnorix.KMIPClient;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.KMIPCommon.TElKMIPRekeyKeyPairResponse;

public final  class TSBKMIPRekeyKeyPairCompletedEvent extends MethodPointer
{
  public TSBKMIPRekeyKeyPairCompletedEvent()
  {
  }
  
  public TSBKMIPRekeyKeyPairCompletedEvent (Object obj, String methodName, Class[] paramTypes)
  {
    super (obj, methodName, paramTypes);
  }
  
  /**
   * Hands the type descriptor directly to the MethodPointer constructor.
   */
  public TSBKMIPRekeyKeyPairCompletedEvent (ClassTypeDescriptor ctd)
  {
    super (ctd);
  }
  
  public interface Callback
  {
    public void tsbkmipRekeyKeyPairCompletedEventCallback (EventSender Sender, TElKMIPRekeyKeyPairResponse Response);
  }

  /**
   * A temporary MethodPointer on Cb supplies the method that fpcDeepCopy writes into this
   * instance's field.
   */
  public TSBKMIPRekeyKeyPairCompletedEvent (Callback Cb)
  {
    // Bind the callback's method and copy it into this pointer
    new MethodPointer (Cb, "tsbkmipRekeyKeyPairCompletedEventCallback", new Class[] {runtime.EventSender.class, obnorix.KMIPCommon.TElKMIPRekeyKeyPairResponse.class}).method.fpcDeepCopy(method);
  }
  /**
   * The argument order in the array follows the Callback signature.
   */
  public final void invoke (EventSender Sender, TElKMIPRekeyKeyPairResponse Response)
  {
    this.invokeObjectFunc(new Object[] {Sender, Response});
  } 
}
