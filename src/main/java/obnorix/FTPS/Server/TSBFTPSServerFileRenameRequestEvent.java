/*
 * Turns a four-argument handler (sender, source path, destination path, TSBInteger handle) into an
 * event object on the VirtualClassMethodInvoker base, fired by invoke once a constructor with
 * arguments has bound it.
 */
package obnorix.FTPS.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBInteger;

public final class TSBFTPSServerFileRenameRequestEvent extends VirtualClassMethodInvoker
{
  public interface Callback
  {
    void tsbftpsServerFileRenameRequestEventCallback
    (
      DestructibleObject Sender,
      String sourcePath,
    	String destPath,
    	TSBInteger dirHandle
    );
  }

  public TSBFTPSServerFileRenameRequestEvent(MethodRecord aCallback)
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
    // The source path goes before the destination path, as in the Callback signature; type
    // checking cannot catch a swap because both are String.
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

  public TSBFTPSServerFileRenameRequestEvent(Object aData, String aMethodName, Class [] aParameters)
  {
    super(aData, aMethodName, aParameters);
  }

  public TSBFTPSServerFileRenameRequestEvent(Callback aCallback)
  {
    // "tsbftpsServerFileRenameRequestEventCallback" must be spelled exactly as in the Callback
    // interface, with the Class array listing its parameter types in order.
    new VirtualClassMethodInvoker(
      aCallback,
      "tsbftpsServerFileRenameRequestEventCallback",
      new Class [] {DestructibleObject.class, String.class, String.class,	TSBInteger.class}
    ).method.fpcDeepCopy(method);
  }

  public TSBFTPSServerFileRenameRequestEvent()
  {
  }
  
}
