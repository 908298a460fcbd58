/*
 * Adapts a handler taking a sender, a byte array, an int requested count, and two TSBInteger
 * objects to the VirtualClassMethodInvoker base; the event is bound by a constructor and fired
 * through invoke.
 */
package obnorix.FTPS.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBInteger;

public final class TSBFTPSServerReadFileEvent extends VirtualClassMethodInvoker
{
  public interface Callback
  {
    void tsbftpsServerReadFileEventCallback
    (
      DestructibleObject Sender,
      byte[] buffer,
    	int bytesRequested,
    	TSBInteger bytesGot,
    	TSBInteger fileHandle
    );
  }

  public TSBFTPSServerReadFileEvent(MethodRecord aCallback)
  {
    super(aCallback);
  }

  public void invoke
  (
    DestructibleObject Sender,
    byte[] buffer,
  	int bytesRequested,
  	TSBInteger bytesGot,
  	TSBInteger fileHandle
  )
  {
    // The byte array goes in as the same array reference, so any bytes the handler writes into it
    // are visible to the caller; bytesRequested is boxed to an Integer copy.
    this.invokeObjectFunc
    (
      new Object[]
      {
        Sender,
        buffer,
        bytesRequested,
        bytesGot,
        fileHandle
      }
    );
  }

  public TSBFTPSServerReadFileEvent(Object aData, String aMethodName, Class [] aParameters)
  {
    super(aData, aMethodName, aParameters);
  }

  public TSBFTPSServerReadFileEvent(Callback aCallback)
  {
    // byte[].class and int.class describe the array and primitive parameters, followed by two
    // TSBInteger.class entries in Callback order.
    new VirtualClassMethodInvoker(
      aCallback,
      "tsbftpsServerReadFileEventCallback",
      new Class [] {DestructibleObject.class, byte[].class, int.class,	TSBInteger.class, TSBInteger.class}
    ).method.fpcDeepCopy(method);
  }

  public TSBFTPSServerReadFileEvent()
  {
  }
  
}
