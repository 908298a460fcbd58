/*
 * Wraps a handler receiving a sender, a source path, a destination path and a TSBInteger handle,
 * so it can be fired through the reflective VirtualClassMethodInvoker base by calling invoke.
 */
package obnorix.FTPS.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBInteger;

public final class TSBFTPSServerFileRenameEvent extends VirtualClassMethodInvoker
{
  public interface Callback
  {
    void tsbftpsServerFileRenameEventCallback
    (
      DestructibleObject Sender,
      String sourcePath,
    	String destPath,
    	TSBInteger dirHandle
    );
  }

  public TSBFTPSServerFileRenameEvent(MethodRecord aCallback)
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
    // Both paths are Strings, so a swap here would still match the parameter types and would
    // silently hand the handler reversed paths.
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

  public TSBFTPSServerFileRenameEvent(Object aData, String aMethodName, Class [] aParameters)
  {
    super(aData, aMethodName, aParameters);
  }

  public TSBFTPSServerFileRenameEvent(Callback aCallback)
  {
    // The name literal and the Class array repeat the Callback method's name and parameter types
    // and must change together with that interface.
    new VirtualClassMethodInvoker(
      aCallback,
      "tsbftpsServerFileRenameEventCallback",
      new Class [] {DestructibleObject.class, String.class, String.class,	TSBInteger.class}
    ).method.fpcDeepCopy(method);
  }

  public TSBFTPSServerFileRenameEvent()
  {
  }
  
}
