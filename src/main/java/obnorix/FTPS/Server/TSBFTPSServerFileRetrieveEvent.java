/*
 * Wraps a handler that receives a sender, a path, a long position and a TSBInteger handle, and
 * forwards calls to it through the reflective VirtualClassMethodInvoker base when invoke is
 * called.
 */
package obnorix.FTPS.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBInteger;

public final class TSBFTPSServerFileRetrieveEvent extends VirtualClassMethodInvoker
{
  public interface Callback
  {
    void tsbftpsServerFileRetrieveEventCallback
    (
      DestructibleObject sender,
      String path,
      long position,
      TSBInteger handle  
    );
  }

  public TSBFTPSServerFileRetrieveEvent(MethodRecord aCallback)
  {
    super(aCallback);
  }

  public void invoke
  (
    DestructibleObject sender,
    String path,
    long position,
    TSBInteger handle  
  )
  {
    // The long position is autoboxed to a Long in the Object array, although the Class array below
    // declares the primitive long.class.
    this.invokeObjectFunc
    (
      new Object[]
      {
        sender,
        path,
        position,
        handle
      }
    );
  }

  public TSBFTPSServerFileRetrieveEvent(Object aData, String aMethodName, Class [] aParameters)
  {
    super(aData, aMethodName, aParameters);
  }

  public TSBFTPSServerFileRetrieveEvent(Callback aCallback)
  {
    // The Class array lists long.class, not Long.class, matching the primitive parameter of the
    // Callback method.
    new VirtualClassMethodInvoker(
      aCallback,
      "tsbftpsServerFileRetrieveEventCallback",
      new Class [] {DestructibleObject.class, String.class, long.class, TSBInteger.class}
    ).method.fpcDeepCopy(method);
  }

  public TSBFTPSServerFileRetrieveEvent()
  {
  }
  
}
