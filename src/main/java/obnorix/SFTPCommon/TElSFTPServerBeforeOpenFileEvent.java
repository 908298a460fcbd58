/*
 * Wraps an eight-parameter handler in a MethodPointer. Binding resolves the Callback method by
 * name and class list. invoke boxes the three ints (DesiredAccess, FileAttributes, Flags) with
 * Integer.valueOf, then hands all eight values to invokeObjectFunc in declaration order. Handle
 * arrives as a TSBObject and Error as a TSBInteger, after the NewFileAttributes object.
 */
package obnorix.SFTPCommon;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBObject;

public final class TElSFTPServerBeforeOpenFileEvent extends MethodPointer {
  public static interface Callback {
    public void tElSFTPServerBeforeOpenFileEventCallback(EventSender Sender, String OriginalPath, int DesiredAccess, int FileAttributes, int Flags, TElSftpFileAttributes NewFileAttributes, TSBObject Handle, TSBInteger Error);
  }
  public TElSFTPServerBeforeOpenFileEvent() 
  {
    super();
  }
  public TElSFTPServerBeforeOpenFileEvent(Callback callback) 
  {
    // build the pointer in a temporary and copy its method into this one
    new MethodPointer(callback, "tElSFTPServerBeforeOpenFileEventCallback", new Class[] {
      /* EventSender Sender */EventSender.class,
      /* String OriginalPath */String.class,
      /* int DesiredAccess */Integer.TYPE,
      /* int FileAttributes */Integer.TYPE,
      /* int Flags */Integer.TYPE,
      /* TElSftpFileAttributes NewFileAttributes */TElSftpFileAttributes.class,
      /* TSBObject Handle */TSBObject.class,
      /* TSBInteger Error */TSBInteger.class,
    }).method.fpcDeepCopy(method);
  }

  public TElSFTPServerBeforeOpenFileEvent(ClassTypeDescriptor countUpdatingReferences) 
  {
    super(countUpdatingReferences);
  }

  public TElSFTPServerBeforeOpenFileEvent(Object Self, String methodName, Class<?>[] typeSignature) 
  {
    super(Self, methodName, typeSignature);
  }
  public final void invoke(EventSender Sender, String OriginalPath, int DesiredAccess, int FileAttributes, int Flags, TElSftpFileAttributes NewFileAttributes, TSBObject Handle, TSBInteger Error) 
  {
    // Position matters: swapping two of the int arguments still type-checks here, yet each value
    // would reach the handler in the wrong slot.
    invokeObjectFunc(new Object[] {
      Sender,
      OriginalPath,
      Integer.valueOf(DesiredAccess),
      Integer.valueOf(FileAttributes),
      Integer.valueOf(Flags),
      NewFileAttributes,
      Handle,
      Error});
  }
}
