/*
 * Adapts a handler taking a sender, a path String and a TSBInteger handle to the
 * VirtualClassMethodInvoker base; any of the three binding constructors prepares it, and invoke
 * fires it.
 */
package obnorix.FTPS.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBInteger;

public final class TSBFTPSServerFileRequestEvent extends VirtualClassMethodInvoker
{
  public interface Callback
  {
    void tsbftpsServerFileRequestEventCallback
    (
      DestructibleObject sender,
      String path,
      TSBInteger dirHandle  
    );
  }

  public TSBFTPSServerFileRequestEvent(MethodRecord aCallback)
  {
    super(aCallback);
  }

  public void invoke
  (
    DestructibleObject sender,
    String path,
    TSBInteger dirHandle  
  )
  {
    // Positional packing in the same order as the Callback signature and the Class array below.
    this.invokeObjectFunc
    (
      new Object[]
      {
        sender,
        path,
        dirHandle
      }
    );
  }

  public TSBFTPSServerFileRequestEvent(Object aData, String aMethodName, Class [] aParameters)
  {
    super(aData, aMethodName, aParameters);
  }

  public TSBFTPSServerFileRequestEvent(Callback aCallback)
  {
    // Keep this Class array in step with the Callback method; a mismatch in the name or types
    // would bind a different signature from the one invoke packs.
    new VirtualClassMethodInvoker(
      aCallback,
      "tsbftpsServerFileRequestEventCallback",
      new Class [] {DestructibleObject.class, String.class, TSBInteger.class}
    ).method.fpcDeepCopy(method);
  }

  public TSBFTPSServerFileRequestEvent()
  {
  }
  
}
