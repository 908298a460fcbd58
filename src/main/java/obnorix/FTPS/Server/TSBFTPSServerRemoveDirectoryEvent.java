/*
 * Wraps a handler receiving a sender, a TSBString path and a TSBInteger handle, and forwards calls
 * to it through the VirtualClassMethodInvoker base whenever invoke is called.
 */
package obnorix.FTPS.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TSBFTPSServerRemoveDirectoryEvent extends VirtualClassMethodInvoker
{
  public interface Callback
  {
    void tsbftpsServerRemoveDirectoryEventCallback
    (
      DestructibleObject Sender,
      TSBString path,
      TSBInteger dirHandle
    );
  }

  public TSBFTPSServerRemoveDirectoryEvent(MethodRecord aCallback)
  {
    super(aCallback);
  }

  public void invoke
  (
    DestructibleObject Sender,
    TSBString path,
    TSBInteger dirHandle
  )
  {
    // Packed as sender, path, handle; both the path and the handle are wrapper objects shared by
    // reference with the caller.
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

  public TSBFTPSServerRemoveDirectoryEvent(Object aData, String aMethodName, Class [] aParameters)
  {
    super(aData, aMethodName, aParameters);
  }

  public TSBFTPSServerRemoveDirectoryEvent(Callback aCallback)
  {
    // TSBString.class matches this Callback; the remove-directory result event uses String.class,
    // so the two are not interchangeable.
    new VirtualClassMethodInvoker(
      aCallback,
      "tsbftpsServerRemoveDirectoryEventCallback",
      new Class [] {DestructibleObject.class, TSBString.class, TSBInteger.class}
    ).method.fpcDeepCopy(method);
  }

  public TSBFTPSServerRemoveDirectoryEvent()
  {
  }
  
}
