/*
 * Adapts a two-argument handler (sender and a TSBString) to the VirtualClassMethodInvoker base; a
 * constructor binds the target, and invoke forwards the pair as an Object array.
 */
package obnorix.FTPS.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBString;

public final class TSBFTPSServerInformationRequestEvent extends VirtualClassMethodInvoker
{
  public interface Callback
  {
    void tsbftpsServerInformationRequestEventCallback
    (
      DestructibleObject Sender,
      TSBString Information
    );
  }

  public TSBFTPSServerInformationRequestEvent(MethodRecord aCallback)
  {
    super(aCallback);
  }

  public void invoke
  (
    DestructibleObject Sender,
    TSBString Information
  )
  {
    // The TSBString is passed by reference, so the handler and the caller share one object for the
    // duration of the call.
    this.invokeObjectFunc
    (
      new Object[]
      {
        Sender,
        Information
      }
    );
  }

  public TSBFTPSServerInformationRequestEvent(Object aData, String aMethodName, Class [] aParameters)
  {
    super(aData, aMethodName, aParameters);
  }

  public TSBFTPSServerInformationRequestEvent(Callback aCallback)
  {
    // Builds a temporary invoker for aCallback, then calls fpcDeepCopy on its method record with
    // this event's method field.
    new VirtualClassMethodInvoker(
      aCallback,
      "tsbftpsServerInformationRequestEventCallback",
      new Class [] {DestructibleObject.class, TSBString.class}
    ).method.fpcDeepCopy(method);
  }

  public TSBFTPSServerInformationRequestEvent()
  {
  }
  
}
