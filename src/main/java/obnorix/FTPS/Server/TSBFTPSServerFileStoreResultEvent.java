/*
 * Adapts a store-result handler (sender, path String, TSBInteger file handle) to the
 * VirtualClassMethodInvoker base so that it can be bound once and then called through invoke.
 */
package obnorix.FTPS.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBInteger;

public final class TSBFTPSServerFileStoreResultEvent extends VirtualClassMethodInvoker
{
  public interface Callback
  {
    void tsbftpsServerFileStoreResultEventCallback
    (
      DestructibleObject Sender,
      String path,
    	TSBInteger fileHandle
    );
  }

  public TSBFTPSServerFileStoreResultEvent(MethodRecord aCallback)
  {
    super(aCallback);
  }

  public void invoke
  (
    DestructibleObject Sender,
    String path,
  	TSBInteger fileHandle
  )
  {
    // Packed in the same order as the Callback method's parameters; the TSBInteger handle is the
    // caller's own object reference.
    this.invokeObjectFunc
    (
      new Object[]
      {
        Sender,
        path,
        fileHandle
      }
    );
  }

  public TSBFTPSServerFileStoreResultEvent(Object aData, String aMethodName, Class [] aParameters)
  {
    super(aData, aMethodName, aParameters);
  }

  public TSBFTPSServerFileStoreResultEvent(Callback aCallback)
  {
    // The literal name and the three-entry Class array must match the Callback interface above
    // exactly.
    new VirtualClassMethodInvoker(
      aCallback,
      "tsbftpsServerFileStoreResultEventCallback",
      new Class [] {DestructibleObject.class, String.class, TSBInteger.class}
    ).method.fpcDeepCopy(method);
  }

  public TSBFTPSServerFileStoreResultEvent()
  {
  }
  
}
