/*
 * Binds a handler that takes two EventSender values (the sender and Handle), a TSBInteger Error
 * and a TSBString ErrorMessage, and fires it through invokeObjectFunc. Every parameter is an
 * object, so invoke passes its arguments through without boxing.
 */
package obnorix.SFTPCommon;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPServerCloseHandleEvent extends MethodPointer {
  public static interface Callback {
    public void tElSFTPServerCloseHandleEventCallback(EventSender Sender, EventSender Handle, TSBInteger Error, TSBString ErrorMessage);
  }
  public TElSFTPServerCloseHandleEvent() 
  {
    super();
  }
  public TElSFTPServerCloseHandleEvent(Callback callback) 
  {
    // build the pointer in a temporary and copy its method into this one
    new MethodPointer(callback, "tElSFTPServerCloseHandleEventCallback", new Class[] {
      /* EventSender Sender */EventSender.class,
      /* EventSender Handle */EventSender.class,
      /* TSBInteger Error */TSBInteger.class,
      /* TSBString ErrorMessage */TSBString.class,
    }).method.fpcDeepCopy(method);
  }

  public TElSFTPServerCloseHandleEvent(ClassTypeDescriptor countUpdatingReferences) 
  {
    super(countUpdatingReferences);
  }

  public TElSFTPServerCloseHandleEvent(Object Self, String methodName, Class<?>[] typeSignature) 
  {
    super(Self, methodName, typeSignature);
  }
  public final void invoke(EventSender Sender, EventSender Handle, TSBInteger Error, TSBString ErrorMessage) 
  {
    invokeObjectFunc(new Object[] {
      Sender,
      Handle,
      Error,
      ErrorMessage});
  }
}
