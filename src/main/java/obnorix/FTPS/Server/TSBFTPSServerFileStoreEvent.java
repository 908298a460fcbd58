/*
 * Wraps a handler that takes a sender, a path, a long allocate value, a boolean append flag and a
 * TSBInteger file handle, and fires it through the VirtualClassMethodInvoker base via invoke.
 */
package obnorix.FTPS.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBInteger;

public final class TSBFTPSServerFileStoreEvent extends VirtualClassMethodInvoker
{
  public interface Callback
  {
    void tsbftpsServerFileStoreEventCallback
    (
      DestructibleObject sender,
      String path,
      long allocate,
    	boolean append,
    	TSBInteger fileHandle
    );
  }

  public TSBFTPSServerFileStoreEvent(MethodRecord aCallback)
  {
    super(aCallback);
  }

  public void invoke
  (
    DestructibleObject sender,
    String path,
    long allocate,
  	boolean append,
  	TSBInteger fileHandle
  )
  {
    // The allocate and append values are autoboxed to Long and Boolean here, while the binding
    // Class array names the primitives long.class and boolean.class.
    this.invokeObjectFunc
    (
      new Object[]
      {
        sender,
        path,
        allocate,
        append,
        fileHandle
      }
    );
  }

  public TSBFTPSServerFileStoreEvent(Object aData, String aMethodName, Class [] aParameters)
  {
    super(aData, aMethodName, aParameters);
  }

  public TSBFTPSServerFileStoreEvent(Callback aCallback)
  {
    // Five types, in the same order as the Callback parameters; changing one side alone breaks the
    // pairing with invoke's array.
    new VirtualClassMethodInvoker(
      aCallback,
      "tsbftpsServerFileStoreEventCallback",
      new Class [] {DestructibleObject.class, String.class, long.class,	boolean.class, TSBInteger.class}
    ).method.fpcDeepCopy(method);
  }

  public TSBFTPSServerFileStoreEvent()
  {
  }
  
}
