/*
 * Adapts a handler that takes a sender, a TElFTPSServerFileInfo item and a TSBInteger option to
 * the VirtualClassMethodInvoker base. The event is bound by one of the argument-taking
 * constructors and then fired through invoke.
 */
package obnorix.FTPS.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBInteger;

public final class TSBFTPSServerFileListItemRequestEvent extends VirtualClassMethodInvoker
{
  public interface Callback
  {
    void tsbftpsServerFileListItemRequestEventCallback
    (
      DestructibleObject _Sender,
      TElFTPSServerFileInfo item,
      TSBInteger option
    );
  }

  public TSBFTPSServerFileListItemRequestEvent(MethodRecord aCallback)
  {
    super(aCallback);
  }

  public void invoke
  (
    DestructibleObject _Sender,
    TElFTPSServerFileInfo item,
    TSBInteger option
  )
  {
    // The base receives only an untyped Object array, so the order here must match the Class array
    // in the Callback constructor.
    this.invokeObjectFunc
    (
      new Object[]
      {
        _Sender,
        item,
        option
      }
    );
  }

  public TSBFTPSServerFileListItemRequestEvent(Object aData, String aMethodName, Class [] aParameters)
  {
    super(aData, aMethodName, aParameters);
  }

  public TSBFTPSServerFileListItemRequestEvent(Callback aCallback)
  {
    // Binds via a throwaway invoker on aCallback and passes this event's inherited method field to
    // fpcDeepCopy on that invoker's record; the throwaway is not kept.
    new VirtualClassMethodInvoker(
      aCallback,
      "tsbftpsServerFileListItemRequestEventCallback",
      new Class [] {DestructibleObject.class, TElFTPSServerFileInfo.class, TSBInteger.class}
    ).method.fpcDeepCopy(method);
  }

  public TSBFTPSServerFileListItemRequestEvent()
  {
  }
  
}
