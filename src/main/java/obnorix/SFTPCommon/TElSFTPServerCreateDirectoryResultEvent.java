/*
 * Holds a handler bound by name with the same five parameter classes as the create-directory
 * wrapper: sender, path, attributes, Error and ErrorMessage. invoke wraps the arguments in an
 * Object array in that order and hands it to invokeObjectFunc. None of them is primitive, so no
 * boxing occurs.
 */
package obnorix.SFTPCommon;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPServerCreateDirectoryResultEvent extends MethodPointer {
  public static interface Callback {
    public void tElSFTPServerCreateDirectoryResultEventCallback(EventSender Sender, String Path, TElSftpFileAttributes Attributes, TSBInteger Error, TSBString ErrorMessage);
  }
  public TElSFTPServerCreateDirectoryResultEvent() 
  {
    super();
  }
  public TElSFTPServerCreateDirectoryResultEvent(Callback callback) 
  {
    // build the pointer in a temporary and copy its method into this one
    new MethodPointer(callback, "tElSFTPServerCreateDirectoryResultEventCallback", new Class[] {
      /* EventSender Sender */EventSender.class,
      /* String Path */String.class,
      /* TElSftpFileAttributes Attributes */TElSftpFileAttributes.class,
      /* TSBInteger Error */TSBInteger.class,
      /* TSBString ErrorMessage */TSBString.class,
    }).method.fpcDeepCopy(method);
  }

  public TElSFTPServerCreateDirectoryResultEvent(ClassTypeDescriptor countUpdatingReferences) 
  {
    super(countUpdatingReferences);
  }

  public TElSFTPServerCreateDirectoryResultEvent(Object Self, String methodName, Class<?>[] typeSignature) 
  {
    super(Self, methodName, typeSignature);
  }
  public final void invoke(EventSender Sender, String Path, TElSftpFileAttributes Attributes, TSBInteger Error, TSBString ErrorMessage) 
  {
    // Attributes is forwarded as given; this class neither reads nor changes it.
    invokeObjectFunc(new Object[] {
      Sender,
      Path,
      Attributes,
      Error,
      ErrorMessage});
  }
}
