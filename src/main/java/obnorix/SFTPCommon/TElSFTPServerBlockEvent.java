/*
 * Adapts a seven-parameter handler to MethodPointer. Its parameters are a sender, a second
 * EventSender named Handle, a long Offset, a long Length, an int LockMask, and Error and
 * ErrorMessage holders. invoke boxes the two longs with Long.valueOf and the mask with
 * Integer.valueOf, then passes everything in order to invokeObjectFunc.
 */
package obnorix.SFTPCommon;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPServerBlockEvent extends MethodPointer {
  public static interface Callback {
    public void tElSFTPServerBlockEventCallback(EventSender Sender, EventSender Handle, long Offset, long Length, int LockMask, TSBInteger Error, TSBString ErrorMessage);
  }
  public TElSFTPServerBlockEvent() 
  {
    super();
  }
  public TElSFTPServerBlockEvent(Callback callback) 
  {
    // build the pointer in a temporary and copy its method into this one
    new MethodPointer(callback, "tElSFTPServerBlockEventCallback", new Class[] {
      /* EventSender Sender */EventSender.class,
      /* EventSender Handle */EventSender.class,
      /* long Offset */Long.TYPE,
      /* long Length */Long.TYPE,
      /* int LockMask */Integer.TYPE,
      /* TSBInteger Error */TSBInteger.class,
      /* TSBString ErrorMessage */TSBString.class,
    }).method.fpcDeepCopy(method);
  }

  public TElSFTPServerBlockEvent(ClassTypeDescriptor countUpdatingReferences) 
  {
    super(countUpdatingReferences);
  }

  public TElSFTPServerBlockEvent(Object Self, String methodName, Class<?>[] typeSignature) 
  {
    super(Self, methodName, typeSignature);
  }
  public final void invoke(EventSender Sender, EventSender Handle, long Offset, long Length, int LockMask, TSBInteger Error, TSBString ErrorMessage) 
  {
    // Offset and Length are both long and sit side by side, so a swapped call compiles silently;
    // keep the order aligned with the Class list.
    invokeObjectFunc(new Object[] {
      Sender,
      Handle,
      Long.valueOf(Offset),
      Long.valueOf(Length),
      Integer.valueOf(LockMask),
      Error,
      ErrorMessage});
  }
}
