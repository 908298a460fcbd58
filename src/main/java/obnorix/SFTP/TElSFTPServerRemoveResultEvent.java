/*
 * Binds a remove-result handler and forwards Sender, Path, ResultCode and ResultMessage as an
 * Object array through invokeObjectFunc. It has the same argument list as the remove event but a
 * separate class and callback name. A target comes from a MethodRecord, a named method with its
 * signature, or a Callback.
 */
package obnorix.SFTP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPServerRemoveResultEvent extends VirtualClassMethodInvoker
{
  public interface Callback
  {
    public void tElSFTPServerRemoveResultEventCallback(DestructibleObject Sender, String Path, TSBInteger ResultCode, TSBString ResultMessage);
  }

  public TElSFTPServerRemoveResultEvent(MethodRecord record)
  {
    super(record);
  }

  public final void invoke(DestructibleObject Sender, String Path, TSBInteger ResultCode, TSBString ResultMessage)
  {
    // Arguments are passed in Callback order with no copies.
    invokeObjectFunc(new Object[]{Sender, Path, ResultCode, ResultMessage});
  }

  public TElSFTPServerRemoveResultEvent(Object MethodHandleClassInstance, String MethodName, Class[] MethodSignature)
  {
    super(MethodHandleClassInstance, MethodName, MethodSignature);
  }

  public TElSFTPServerRemoveResultEvent(Callback callback)
  {
    // Resolve the callback method on a temporary invoker and copy it into this one
    new VirtualClassMethodInvoker(callback, "tElSFTPServerRemoveResultEventCallback", new Class[]{DestructibleObject.class, String.class, TSBInteger.class, TSBString.class}).method.fpcDeepCopy(method);
  }

  public TElSFTPServerRemoveResultEvent() {}

}
