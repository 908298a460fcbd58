/*
 * Adapts a handler taking a sender and three wrapper objects (TSBString host, TSBInteger port,
 * TSBBoolean allow) to the VirtualClassMethodInvoker base, invoked through invoke after it has
 * been bound.
 */
package obnorix.FTPS.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TSBFTPSServerPassiveModeRequestEvent extends VirtualClassMethodInvoker
{
  public interface Callback
  {
    void tsbftpsServerPassiveModeRequestEventCallback
    (
      DestructibleObject Sender,
      TSBString host,
      TSBInteger port,
      TSBBoolean allow
    );
  }

  public TSBFTPSServerPassiveModeRequestEvent(MethodRecord aCallback)
  {
    super(aCallback);
  }

  public void invoke
  (
    DestructibleObject Sender,
    TSBString host,
    TSBInteger port,
    TSBBoolean allow
  )
  {
    // All three values after the sender are wrapper objects passed by reference, so any change the
    // handler makes to them remains visible to the caller after invoke returns.
    this.invokeObjectFunc
    (
      new Object[]
      {
        Sender,
        host,
        port,
        allow
      }
    );
  }

  public TSBFTPSServerPassiveModeRequestEvent(Object aData, String aMethodName, Class [] aParameters)
  {
    super(aData, aMethodName, aParameters);
  }

  public TSBFTPSServerPassiveModeRequestEvent(Callback aCallback)
  {
    // The Class array must list the wrapper classes, not primitives, in the same order as the
    // Callback parameters.
    new VirtualClassMethodInvoker(
      aCallback,
      "tsbftpsServerPassiveModeRequestEventCallback",
      new Class [] {DestructibleObject.class, TSBString.class, TSBInteger.class, TSBBoolean.class}
    ).method.fpcDeepCopy(method);
  }

  public TSBFTPSServerPassiveModeRequestEvent()
  {
  }
  
}
