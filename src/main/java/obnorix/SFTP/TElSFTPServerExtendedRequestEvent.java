/*
 * Binds an extended-request handler and calls it with the request name, a byte array with two int
 * values, a TElStream, a ResultCode and a ResultMessage. invoke packs these eight values into an
 * Object array for invokeObjectFunc. A binding comes from a MethodRecord, a named method with its
 * signature, or a Callback.
 */
package obnorix.SFTP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElStream;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPServerExtendedRequestEvent extends VirtualClassMethodInvoker
{
  public interface Callback
  {
    public void tElSFTPServerExtendedRequestEventCallback(DestructibleObject Sender, String RequestName, byte[] ContentBuf, int ContentOffs, int ContentLen, TElStream ResultBuf, TSBInteger ResultCode, TSBString ResultMessage);
  }

  public TElSFTPServerExtendedRequestEvent(MethodRecord record)
  {
    super(record);
  }

  public final void invoke(DestructibleObject Sender, String RequestName, byte[] ContentBuf, int ContentOffs, int ContentLen, TElStream ResultBuf, TSBInteger ResultCode, TSBString ResultMessage)
  {
    // ContentOffs and ContentLen are autoboxed to Integer in the array. ContentBuf and ResultBuf
    // are passed by reference, not copied.
    invokeObjectFunc(new Object[]{Sender, RequestName, ContentBuf, ContentOffs, ContentLen, ResultBuf, ResultCode, ResultMessage});
  }

  public TElSFTPServerExtendedRequestEvent(Object MethodHandleClassInstance, String MethodName, Class[] MethodSignature)
  {
    super(MethodHandleClassInstance, MethodName, MethodSignature);
  }

  /**
   * The checked ClassNotFoundException comes only from the Class.forName call below, and callers
   * must handle it even though the byte-array class always exists.
   */
  public TElSFTPServerExtendedRequestEvent(Callback callback) throws ClassNotFoundException
  {
    // Resolve the callback method on a temporary invoker and copy it into this one
    new VirtualClassMethodInvoker(callback, "tElSFTPServerExtendedRequestEventCallback", new Class[]{DestructibleObject.class,String.class,Class.forName("[B"),int.class,int.class,TElStream.class,TSBInteger.class,TSBString.class}).method.fpcDeepCopy(method);
  }

  public TElSFTPServerExtendedRequestEvent() {}

}
