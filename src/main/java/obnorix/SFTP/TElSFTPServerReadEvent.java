/*
 * Binds a read handler and calls it with Sender, Handle, a long Offset, a byte array with two int
 * values, two TSBInteger holders and a ResultMessage. invoke packs them into an Object array for
 * invokeObjectFunc. A binding comes from a MethodRecord, a named method with its signature, or a
 * Callback.
 */
package obnorix.SFTP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPServerReadEvent extends VirtualClassMethodInvoker
{
  public interface Callback
  {
    public void tElSFTPServerReadEventCallback(DestructibleObject Sender, DestructibleObject Handle, long Offset, byte[] Buffer, int BufferPosition, int Count, TSBInteger ResultCode, TSBInteger BytesRead, TSBString ResultMessage);
  }

  public TElSFTPServerReadEvent(MethodRecord record)
  {
    super(record);
  }

  public final void invoke(DestructibleObject Sender, DestructibleObject Handle, long Offset, byte[] Buffer, int BufferPosition, int Count, TSBInteger ResultCode, TSBInteger BytesRead, TSBString ResultMessage)
  {
    // Offset is boxed to Long, and BufferPosition and Count to Integer. Buffer is the caller's own
    // array, not a copy.
    invokeObjectFunc(new Object[]{Sender, Handle, Offset, Buffer, BufferPosition, Count, ResultCode, BytesRead, ResultMessage});
  }

  public TElSFTPServerReadEvent(Object MethodHandleClassInstance, String MethodName, Class[] MethodSignature)
  {
    super(MethodHandleClassInstance, MethodName, MethodSignature);
  }

  /**
   * ClassNotFoundException is declared only because of the Class.forName lookup of the byte array
   * class below.
   */
  public TElSFTPServerReadEvent(Callback callback) throws ClassNotFoundException
  {
    // Resolve the callback method on a temporary invoker and copy it into this one
    new VirtualClassMethodInvoker(callback, "tElSFTPServerReadEventCallback", new Class[]{DestructibleObject.class,DestructibleObject.class,long.class,Class.forName("[B"),int.class,int.class,TSBInteger.class,TSBInteger.class,TSBString.class}).method.fpcDeepCopy(method);
  }

  public TElSFTPServerReadEvent() {}

}
