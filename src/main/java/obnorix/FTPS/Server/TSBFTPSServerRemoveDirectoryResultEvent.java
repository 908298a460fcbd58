/*
 * Adapts a handler with a sender, a plain String path and a TSBInteger handle to the
 * VirtualClassMethodInvoker base; it is bound through a constructor and triggered by invoke.
 */
package obnorix.FTPS.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBInteger;

public final class TSBFTPSServerRemoveDirectoryResultEvent extends VirtualClassMethodInvoker
{
  public interface Callback
  {
    void tsbftpsServerRemoveDirectoryResultEventCallback
    (
      DestructibleObject Sender,
      String path,
    	TSBInteger dirHandle
    );
  }

  public TSBFTPSServerRemoveDirectoryResultEvent(MethodRecord aCallback)
  {
    super(aCallback);
  }

  public void invoke
  (
    DestructibleObject Sender,
    String path,
  	TSBInteger dirHandle
  )
  {
    // The order must match the Class array below; only the TSBInteger can carry a change back to
    // the caller, because the String is immutable.
    this.invokeObjectFunc
    (
      new Object[]
      {
        Sender,
        path,
        dirHandle
      }
    );
  }

  public TSBFTPSServerRemoveDirectoryResultEvent(Object aData, String aMethodName, Class [] aParameters)
  {
    super(aData, aMethodName, aParameters);
  }

  public TSBFTPSServerRemoveDirectoryResultEvent(Callback aCallback)
  {
    // Binds through a temporary invoker and calls fpcDeepCopy on its method record with this
    // event's inherited method field.
    new VirtualClassMethodInvoker(
      aCallback,
      "tsbftpsServerRemoveDirectoryResultEventCallback",
      new Class [] {DestructibleObject.class, String.class, TSBInteger.class}
    ).method.fpcDeepCopy(method);
  }

  public TSBFTPSServerRemoveDirectoryResultEvent()
  {
  }
  
}
