/*
 * Wraps a handler that is called with a sender, a file name, an int HandleType, the Handle itself,
 * and Error and ErrorMessage holders. Construction resolves the Callback method by name, with
 * Integer.TYPE for the type code. invoke boxes that code with Integer.valueOf and forwards all six
 * values to invokeObjectFunc in declaration order.
 */
package obnorix.SFTPCommon;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPServerCloseHandleResultEvent extends MethodPointer {
  public static interface Callback {
    public void tElSFTPServerCloseHandleResultEventCallback(EventSender Sender, String FileName, int HandleType, EventSender Handle, TSBInteger Error, TSBString ErrorMessage);
  }
  public TElSFTPServerCloseHandleResultEvent() 
  {
    super();
  }
  public TElSFTPServerCloseHandleResultEvent(Callback callback) 
  {
    // build the pointer in a temporary and copy its method into this one
    new MethodPointer(callback, "tElSFTPServerCloseHandleResultEventCallback", new Class[] {
      /* EventSender Sender */EventSender.class,
      /* String FileName */String.class,
      /* int HandleType */Integer.TYPE,
      /* EventSender Handle */EventSender.class,
      /* TSBInteger Error */TSBInteger.class,
      /* TSBString ErrorMessage */TSBString.class,
    }).method.fpcDeepCopy(method);
  }

  public TElSFTPServerCloseHandleResultEvent(ClassTypeDescriptor countUpdatingReferences) 
  {
    super(countUpdatingReferences);
  }

  /**
   * typeSignature must list String, Integer.TYPE and EventSender in positions two to four,
   * matching the order invoke uses.
   */
  public TElSFTPServerCloseHandleResultEvent(Object Self, String methodName, Class<?>[] typeSignature) 
  {
    super(Self, methodName, typeSignature);
  }
  public final void invoke(EventSender Sender, String FileName, int HandleType, EventSender Handle, TSBInteger Error, TSBString ErrorMessage) 
  {
    invokeObjectFunc(new Object[] {
      Sender,
      FileName,
      Integer.valueOf(HandleType),
      Handle,
      Error,
      ErrorMessage});
  }
}
