/*
 * Wraps a handler receiving a sender, a username String, a password String and a TSBBoolean, and
 * calls it through the VirtualClassMethodInvoker base when invoke runs on a bound event.
 */
package obnorix.FTPS.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBBoolean;

public final class TSBFTPSServerPasswordAuthEvent extends VirtualClassMethodInvoker
{
  public interface Callback
  {
    void tsbftpsServerPasswordAuthEventCallback
    (
      DestructibleObject Sender,
      String username,
    	String password,
    	TSBBoolean Accept
    );
  }

  public TSBFTPSServerPasswordAuthEvent(MethodRecord aCallback)
  {
    super(aCallback);
  }

  public void invoke
  (
    DestructibleObject Sender,
    String username,
  	String password,
  	TSBBoolean Accept
  )
  {
    // Username must precede password; both are String, so a swap would still bind and would give
    // the handler the values the wrong way round.
    this.invokeObjectFunc
    (
      new Object[]
      {
        Sender,
        username,
        password,
        Accept
      }
    );
  }

  public TSBFTPSServerPasswordAuthEvent(Object aData, String aMethodName, Class [] aParameters)
  {
    super(aData, aMethodName, aParameters);
  }

  public TSBFTPSServerPasswordAuthEvent(Callback aCallback)
  {
    // The name and Class array must match the Callback method; there are two String.class entries,
    // in username-then-password order.
    new VirtualClassMethodInvoker(
      aCallback,
      "tsbftpsServerPasswordAuthEventCallback",
      new Class [] {DestructibleObject.class, String.class, String.class,	TSBBoolean.class}
    ).method.fpcDeepCopy(method);
  }

  public TSBFTPSServerPasswordAuthEvent()
  {
  }
  
}
