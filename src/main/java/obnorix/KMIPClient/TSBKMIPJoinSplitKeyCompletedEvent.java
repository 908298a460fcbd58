/*
 * Typed event pointer: code holding a TElKMIPJoinSplitKeyResponse calls invoke, and the call
 * reaches whichever method was bound through a constructor.
 */
package obnorix.KMIPClient;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.KMIPCommon.TElKMIPJoinSplitKeyResponse;

public final  class TSBKMIPJoinSplitKeyCompletedEvent extends MethodPointer
{
  public TSBKMIPJoinSplitKeyCompletedEvent()
  {
  }
  
  /**
   * Binds any method of obj by name and parameter types, so a handler does not have to implement
   * Callback.
   */
  public TSBKMIPJoinSplitKeyCompletedEvent (Object obj, String methodName, Class[] paramTypes)
  {
    super (obj, methodName, paramTypes);
  }
  
  public TSBKMIPJoinSplitKeyCompletedEvent (ClassTypeDescriptor ctd)
  {
    super (ctd);
  }
  
  public interface Callback
  {
    public void tsbkmipJoinSplitKeyCompletedEventCallback (EventSender Sender, TElKMIPJoinSplitKeyResponse Response);
  }

  public TSBKMIPJoinSplitKeyCompletedEvent (Callback Cb)
  {
    // Bind the callback's method and copy it into this pointer
    new MethodPointer (Cb, "tsbkmipJoinSplitKeyCompletedEventCallback", new Class[] {runtime.EventSender.class, obnorix.KMIPCommon.TElKMIPJoinSplitKeyResponse.class}).method.fpcDeepCopy(method);
  }
  /**
   * Wraps the arguments in an Object array and delegates to the inherited invokeObjectFunc.
   */
  public final void invoke (EventSender Sender, TElKMIPJoinSplitKeyResponse Response)
  {
    this.invokeObjectFunc(new Object[] {Sender, Response});
  } 
}
