/*
 * Adapts a three-parameter handler (sender, path String, TSBInteger handle) to the
 * VirtualClassMethodInvoker base; after binding through a constructor, invoke passes its arguments
 * along as one Object array.
 */
package obnorix.FTPS.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBInteger;

public final class TSBFTPSServerFileRetrieveResultEvent extends VirtualClassMethodInvoker
{
  public interface Callback
  {
    void tsbftpsServerFileRetrieveResultEventCallback
    (
      DestructibleObject Sender,
      String path,
      TSBInteger handle
    );
  }

  public TSBFTPSServerFileRetrieveResultEvent(MethodRecord aCallback)
  {
    super(aCallback);
  }

  public void invoke
  (
    DestructibleObject Sender,
    String path,
    TSBInteger handle
  )
  {
    // The order must match the Class array in the Callback constructor, since the base sees only
    // positions, not names.
    this.invokeObjectFunc
    (
      new Object[]
      {
        Sender,
        path,
        handle
      }
    );
  }

  public TSBFTPSServerFileRetrieveResultEvent(Object aData, String aMethodName, Class [] aParameters)
  {
    super(aData, aMethodName, aParameters);
  }

  public TSBFTPSServerFileRetrieveResultEvent(Callback aCallback)
  {
    // Binds through a temporary invoker and fpcDeepCopy on its method record, given this event's
    // inherited method field; the temporary is discarded.
    new VirtualClassMethodInvoker(
      aCallback,
      "tsbftpsServerFileRetrieveResultEventCallback",
      new Class [] {DestructibleObject.class, String.class, TSBInteger.class}
    ).method.fpcDeepCopy(method);
  }

  public TSBFTPSServerFileRetrieveResultEvent()
  {
  }
  
}
