/*
 * Wraps a handler that receives a sender, a host String, an int port, and a TSBString and
 * TSBInteger pair, and fires it through the VirtualClassMethodInvoker base with invoke.
 */
package obnorix.FTPS.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TSBFTPSServerOpenPassiveLinkEvent extends VirtualClassMethodInvoker
{
  public interface Callback
  {
    void tsbftpsServerOpenPassiveLinkEventCallback
    (
      DestructibleObject Sender,
      String host,
      int port,
      TSBString plinkHost,
      TSBInteger plinkPort
    );
  }

  public TSBFTPSServerOpenPassiveLinkEvent(MethodRecord aCallback)
  {
    super(aCallback);
  }

  public void invoke
  (
    DestructibleObject Sender,
    String host,
    int port,
    TSBString plinkHost,
    TSBInteger plinkPort
  )
  {
    // The int port is boxed to an Integer copy, so the handler cannot change the caller's value,
    // but plinkHost and plinkPort are shared wrapper references.
    this.invokeObjectFunc
    (
      new Object[]
      {
        Sender,
        host,
        port,
        plinkHost,
        plinkPort
      }
    );
  }

  public TSBFTPSServerOpenPassiveLinkEvent(Object aData, String aMethodName, Class [] aParameters)
  {
    super(aData, aMethodName, aParameters);
  }

  public TSBFTPSServerOpenPassiveLinkEvent(Callback aCallback)
  {
    // The five entries follow the Callback order; int.class names the primitive port parameter,
    // and the two wrapper types come last.
    new VirtualClassMethodInvoker(
      aCallback,
      "tsbftpsServerOpenPassiveLinkEventCallback",
      new Class [] {DestructibleObject.class, String.class, int.class, TSBString.class, TSBInteger.class}
    ).method.fpcDeepCopy(method);
  }

  public TSBFTPSServerOpenPassiveLinkEvent()
  {
  }
  
}
