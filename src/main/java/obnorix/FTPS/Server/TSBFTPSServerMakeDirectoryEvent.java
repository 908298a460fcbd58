/*
 * Wraps a handler taking a sender, a TSBString path and a TSBInteger handle and fires it through
 * the VirtualClassMethodInvoker base via invoke; unlike the result event for the same operation,
 * the path here is a TSBString.
 */
package obnorix.FTPS.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TSBFTPSServerMakeDirectoryEvent extends VirtualClassMethodInvoker
{
  public interface Callback
  {
    void tsbftpsServerMakeDirectoryEventCallback
    (
      DestructibleObject Sender,
      TSBString path,
      TSBInteger dirHandle
    );
  }

  public TSBFTPSServerMakeDirectoryEvent(MethodRecord aCallback)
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
    // Positional packing that must match the Class array below, where the path is declared as
    // TSBString.class.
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

  public TSBFTPSServerMakeDirectoryEvent(Object aData, String aMethodName, Class [] aParameters)
  {
    super(aData, aMethodName, aParameters);
  }

  public TSBFTPSServerMakeDirectoryEvent(Callback aCallback)
  {
    // TSBString.class here must not be confused with the String.class used in the make-directory
    // result event; each must match its own Callback.
    new VirtualClassMethodInvoker(
      aCallback,
      "tsbftpsServerMakeDirectoryEventCallback",
      new Class [] {DestructibleObject.class, TSBString.class, TSBInteger.class}
    ).method.fpcDeepCopy(method);
  }

  public TSBFTPSServerMakeDirectoryEvent()
  {
  }
  
}
