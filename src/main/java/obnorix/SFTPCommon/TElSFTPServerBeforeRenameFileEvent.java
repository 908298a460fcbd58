/*
 * Carries a handler as a MethodPointer. The handler is located by name, with the classes
 * EventSender, String, String, Integer.TYPE and TSBInteger. invoke forwards the old name, the new
 * name, the Flags int boxed by Integer.valueOf, and the Error holder, in that order.
 */
package obnorix.SFTPCommon;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBInteger;

public final class TElSFTPServerBeforeRenameFileEvent extends MethodPointer {
  public static interface Callback {
    public void tElSFTPServerBeforeRenameFileEventCallback(EventSender Sender, String OldFileName, String NewFileName, int Flags, TSBInteger Error);
  }
  public TElSFTPServerBeforeRenameFileEvent() 
  {
    super();
  }
  public TElSFTPServerBeforeRenameFileEvent(Callback callback) 
  {
    // build the pointer in a temporary and copy its method into this one
    new MethodPointer(callback, "tElSFTPServerBeforeRenameFileEventCallback", new Class[] {
      /* EventSender Sender */EventSender.class,
      /* String OldFileName */String.class,
      /* String NewFileName */String.class,
      /* int Flags */Integer.TYPE,
      /* TSBInteger Error */TSBInteger.class,
    }).method.fpcDeepCopy(method);
  }

  public TElSFTPServerBeforeRenameFileEvent(ClassTypeDescriptor countUpdatingReferences) 
  {
    super(countUpdatingReferences);
  }

  public TElSFTPServerBeforeRenameFileEvent(Object Self, String methodName, Class<?>[] typeSignature) 
  {
    super(Self, methodName, typeSignature);
  }
  public final void invoke(EventSender Sender, String OldFileName, String NewFileName, int Flags, TSBInteger Error) 
  {
    invokeObjectFunc(new Object[] {
      Sender,
      OldFileName,
      NewFileName,
      Integer.valueOf(Flags),
      Error});
  }
}
