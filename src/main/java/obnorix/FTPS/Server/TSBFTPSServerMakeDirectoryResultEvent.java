/*
 * Adapts a handler receiving a sender, a plain String path and a TSBInteger handle to the
 * VirtualClassMethodInvoker base, so that it can be bound once and then triggered through invoke.
 */
package obnorix.FTPS.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBInteger;

public final class TSBFTPSServerMakeDirectoryResultEvent extends VirtualClassMethodInvoker
{
  public interface Callback
  {
    void tsbftpsServerMakeDirectoryResultEventCallback
    (
      DestructibleObject Sender,
      String path,
      TSBInteger dirHandle
    );
  }

  public TSBFTPSServerMakeDirectoryResultEvent(MethodRecord aCallback)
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
    // The path is an immutable String here, while the TSBInteger is passed as the caller's shared
    // reference.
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

  public TSBFTPSServerMakeDirectoryResultEvent(Object aData, String aMethodName, Class [] aParameters)
  {
    super(aData, aMethodName, aParameters);
  }

  public TSBFTPSServerMakeDirectoryResultEvent(Callback aCallback)
  {
    // String.class for the path, matching this Callback; the make-directory event declares
    // TSBString.class instead.
    new VirtualClassMethodInvoker(
      aCallback,
      "tsbftpsServerMakeDirectoryResultEventCallback",
      new Class [] {DestructibleObject.class, String.class, TSBInteger.class}
    ).method.fpcDeepCopy(method);
  }

  public TSBFTPSServerMakeDirectoryResultEvent()
  {
  }
  
}
