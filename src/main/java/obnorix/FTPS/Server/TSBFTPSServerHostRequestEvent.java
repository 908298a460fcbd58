/*
 * Wraps a handler receiving a sender, a host String and a TSBInteger port number, and calls it
 * through the VirtualClassMethodInvoker base whenever invoke is called on a bound event.
 */
package obnorix.FTPS.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBInteger;

public final class TSBFTPSServerHostRequestEvent extends VirtualClassMethodInvoker
{
  public interface Callback
  {
    void tsbftpsServerHostRequestEventCallback
    (
      DestructibleObject Sender,
      String host,
      TSBInteger portNumber
    );
  }

  public TSBFTPSServerHostRequestEvent(MethodRecord aCallback)
  {
    super(aCallback);
  }

  public void invoke
  (
    DestructibleObject Sender,
    String host,
    TSBInteger portNumber
  )
  {
    // The handler gets the same TSBInteger instance the caller passed, so any change made to it is
    // visible to the caller afterwards.
    this.invokeObjectFunc
    (
      new Object[]
      {
        Sender,
        host,
        portNumber
      }
    );
  }

  public TSBFTPSServerHostRequestEvent(Object aData, String aMethodName, Class [] aParameters)
  {
    super(aData, aMethodName, aParameters);
  }

  public TSBFTPSServerHostRequestEvent(Callback aCallback)
  {
    // Name and Class array repeat the Callback declaration and must be updated together with it.
    new VirtualClassMethodInvoker(
      aCallback,
      "tsbftpsServerHostRequestEventCallback",
      new Class [] {DestructibleObject.class, String.class, TSBInteger.class}
    ).method.fpcDeepCopy(method);
  }

  public TSBFTPSServerHostRequestEvent()
  {
  }
  
}
