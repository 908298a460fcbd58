/*
 * Binds an absolute-path request handler and calls it with Sender, Path, a ResolvedPath holder, a
 * TSBSftpRealpathControl, a TElStringList, ResultCode and ResultMessage. invoke forwards the seven
 * values to invokeObjectFunc as one Object array. A target comes from a MethodRecord, a named
 * method with its signature, or a Callback.
 */
package obnorix.SFTP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElStringList;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPServerRequestAbsolutePathEvent extends VirtualClassMethodInvoker
{
  public interface Callback
  {
    public void tElSFTPServerRequestAbsolutePathEventCallback(DestructibleObject Sender, String Path, TSBString ResolvedPath, TSBSftpRealpathControl ControlByte, TElStringList ComposePath, TSBInteger ResultCode, TSBString ResultMessage);
  }

  public TElSFTPServerRequestAbsolutePathEvent(MethodRecord record)
  {
    super(record);
  }

  public final void invoke(DestructibleObject Sender, String Path, TSBString ResolvedPath, TSBSftpRealpathControl ControlByte, TElStringList ComposePath, TSBInteger ResultCode, TSBString ResultMessage)
  {
    // ResolvedPath and ResultMessage are both TSBString, so swapping them compiles. The handler
    // receives the caller's objects, not copies.
    invokeObjectFunc(new Object[]{Sender, Path, ResolvedPath, ControlByte, ComposePath, ResultCode, ResultMessage});
  }

  public TElSFTPServerRequestAbsolutePathEvent(Object MethodHandleClassInstance, String MethodName, Class[] MethodSignature)
  {
    super(MethodHandleClassInstance, MethodName, MethodSignature);
  }

  public TElSFTPServerRequestAbsolutePathEvent(Callback callback)
  {
    // Resolve the callback method on a temporary invoker and copy it into this one
    new VirtualClassMethodInvoker(callback, "tElSFTPServerRequestAbsolutePathEventCallback", new Class[]{DestructibleObject.class, String.class, TSBString.class, TSBSftpRealpathControl.class, TElStringList.class, TSBInteger.class, TSBString.class}).method.fpcDeepCopy(method);
  }

  public TElSFTPServerRequestAbsolutePathEvent() {}

}
