/*
 * Wraps a six-parameter handler in a MethodPointer: a sender, FileName, Path, a Copy flag, and
 * Error and ErrorMessage holders. The flag appears as Boolean.TYPE in the binding signature.
 * invoke boxes it with Boolean.valueOf before invokeObjectFunc receives the array.
 */
package obnorix.SFTPCommon;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPServerCopyRemoteFileEvent extends MethodPointer {
  public static interface Callback {
    public void tElSFTPServerCopyRemoteFileEventCallback(EventSender Sender, String FileName, String Path, boolean Copy, TSBInteger Error, TSBString ErrorMessage);
  }
  public TElSFTPServerCopyRemoteFileEvent() 
  {
    super();
  }
  public TElSFTPServerCopyRemoteFileEvent(Callback callback) 
  {
    // build the pointer in a temporary and copy its method into this one
    new MethodPointer(callback, "tElSFTPServerCopyRemoteFileEventCallback", new Class[] {
      /* EventSender Sender */EventSender.class,
      /* String FileName */String.class,
      /* String Path */String.class,
      /* boolean Copy */Boolean.TYPE,
      /* TSBInteger Error */TSBInteger.class,
      /* TSBString ErrorMessage */TSBString.class,
    }).method.fpcDeepCopy(method);
  }

  public TElSFTPServerCopyRemoteFileEvent(ClassTypeDescriptor countUpdatingReferences) 
  {
    super(countUpdatingReferences);
  }

  public TElSFTPServerCopyRemoteFileEvent(Object Self, String methodName, Class<?>[] typeSignature) 
  {
    super(Self, methodName, typeSignature);
  }
  public final void invoke(EventSender Sender, String FileName, String Path, boolean Copy, TSBInteger Error, TSBString ErrorMessage) 
  {
    // FileName and Path are adjacent Strings; their order must match the binding.
    invokeObjectFunc(new Object[] {
      Sender,
      FileName,
      Path,
      Boolean.valueOf(Copy),
      Error,
      ErrorMessage});
  }
}
