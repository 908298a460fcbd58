/*
 * Lets a rename-result handler with the same four parameters as the rename events be stored in the
 * VirtualClassMethodInvoker base and called later through invoke with positional arguments.
 */
package obnorix.FTPS.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBInteger;

public final class TSBFTPSServerFileRenameResultEvent extends VirtualClassMethodInvoker
{
  public interface Callback
  {
    void tsbftpsServerFileRenameResultEventCallback
    (
      DestructibleObject Sender,
      String sourcePath,
    	String destPath,
    	TSBInteger dirHandle
    );
  }

  public TSBFTPSServerFileRenameResultEvent(MethodRecord aCallback)
  {
    super(aCallback);
  }

  public void invoke
  (
    DestructibleObject Sender,
    String sourcePath,
  	String destPath,
  	TSBInteger dirHandle
  )
  {
    // The array order (sender, source, destination, handle) must follow the Class array below; the
    // TSBInteger is passed as the caller's own reference.
    this.invokeObjectFunc
    (
      new Object[]
      {
        Sender,
        sourcePath,
        destPath,
        dirHandle
      }
    );
  }

  public TSBFTPSServerFileRenameResultEvent(Object aData, String aMethodName, Class [] aParameters)
  {
    super(aData, aMethodName, aParameters);
  }

  public TSBFTPSServerFileRenameResultEvent(Callback aCallback)
  {
    // A temporary invoker is built from aCallback, and fpcDeepCopy is called on its method record
    // with this event's method field.
    new VirtualClassMethodInvoker(
      aCallback,
      "tsbftpsServerFileRenameResultEventCallback",
      new Class [] {DestructibleObject.class, String.class, String.class,	TSBInteger.class}
    ).method.fpcDeepCopy(method);
  }

  /**
   * Binds nothing; only the base no-argument constructor runs.
   */
  public TSBFTPSServerFileRenameResultEvent()
  {
  }
  
}
