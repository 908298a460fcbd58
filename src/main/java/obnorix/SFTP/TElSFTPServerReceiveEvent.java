/*
 * Binds a receive handler and calls it with Sender, a byte array, an int Size and a ResultCode,
 * through invokeObjectFunc. Unlike most events here, there is no ResultMessage. A target comes
 * from a MethodRecord, a named method with its signature, or a Callback.
 */
package obnorix.SFTP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;

public final class TElSFTPServerReceiveEvent extends VirtualClassMethodInvoker
{
  public interface Callback
  {
    public void tElSFTPServerReceiveEventCallback(DestructibleObject Sender, byte[] Buffer, int Size, TSBInteger ResultCode);
  }

  public TElSFTPServerReceiveEvent(MethodRecord record)
  {
    super(record);
  }

  public final void invoke(DestructibleObject Sender, byte[] Buffer, int Size, TSBInteger ResultCode)
  {
    // Size is autoboxed to Integer. Buffer is passed as the caller's own array.
    invokeObjectFunc(new Object[]{Sender, Buffer, Size, ResultCode});
  }

  public TElSFTPServerReceiveEvent(Object MethodHandleClassInstance, String MethodName, Class[] MethodSignature)
  {
    super(MethodHandleClassInstance, MethodName, MethodSignature);
  }

  /**
   * The checked ClassNotFoundException comes only from the Class.forName call used to name the
   * byte array type.
   */
  public TElSFTPServerReceiveEvent(Callback callback) throws ClassNotFoundException
  {
    // Resolve the callback method on a temporary invoker and copy it into this one
    new VirtualClassMethodInvoker(callback, "tElSFTPServerReceiveEventCallback", new Class[]{DestructibleObject.class,Class.forName("[B"),int.class,TSBInteger.class}).method.fpcDeepCopy(method);
  }

  public TElSFTPServerReceiveEvent() {}

}
