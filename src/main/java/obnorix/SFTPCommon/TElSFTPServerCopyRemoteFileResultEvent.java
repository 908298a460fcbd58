/*
 * Binds a handler with the same six parameters as the copy-remote-file wrapper (sender, FileName,
 * Path, Copy flag, Error, ErrorMessage), but under its own Callback method name. invoke boxes the
 * flag with Boolean.valueOf and fires the handler through invokeObjectFunc.
 */
package obnorix.SFTPCommon;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPServerCopyRemoteFileResultEvent extends MethodPointer {
  public static interface Callback {
    public void tElSFTPServerCopyRemoteFileResultEventCallback(EventSender Sender, String FileName, String Path, boolean Copy, TSBInteger Error, TSBString ErrorMessage);
  }
  public TElSFTPServerCopyRemoteFileResultEvent() 
  {
    super();
  }
  public TElSFTPServerCopyRemoteFileResultEvent(Callback callback) 
  {
    // build the pointer in a temporary and copy its method into this one
    new MethodPointer(callback, "tElSFTPServerCopyRemoteFileResultEventCallback", new Class[] {
      /* EventSender Sender */EventSender.class,
      /* String FileName */String.class,
      /* String Path */String.class,
      /* boolean Copy */Boolean.TYPE,
      /* TSBInteger Error */TSBInteger.class,
      /* TSBString ErrorMessage */TSBString.class,
    }).method.fpcDeepCopy(method);
  }

  public TElSFTPServerCopyRemoteFileResultEvent(ClassTypeDescriptor countUpdatingReferences) 
  {
    super(countUpdatingReferences);
  }

  public TElSFTPServerCopyRemoteFileResultEvent(Object Self, String methodName, Class<?>[] typeSignature) 
  {
    super(Self, methodName, typeSignature);
  }
  public final void invoke(EventSender Sender, String FileName, String Path, boolean Copy, TSBInteger Error, TSBString ErrorMessage) 
  {
    // Argument order mirrors the Class list in the binding constructor.
    invokeObjectFunc(new Object[] {
      Sender,
      FileName,
      Path,
      Boolean.valueOf(Copy),
      Error,
      ErrorMessage});
  }
}
