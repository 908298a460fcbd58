/*
 * Carries an eight-parameter handler in a MethodPointer. Its parameters are a sender, a source
 * Handle and its long offset, a DestHandle and its long offset, a long Length, and Error and
 * ErrorMessage holders. invoke boxes the three longs with Long.valueOf and sends all the values,
 * in that order, to invokeObjectFunc.
 */
package obnorix.SFTPCommon;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPServerCopyRemoteDataEvent extends MethodPointer {
  public static interface Callback {
    public void tElSFTPServerCopyRemoteDataEventCallback(EventSender Sender, EventSender Handle, long HandleOffset, EventSender DestHandle, long DestOffset, long Length, TSBInteger Error, TSBString ErrorMessage);
  }
  public TElSFTPServerCopyRemoteDataEvent() 
  {
    super();
  }
  public TElSFTPServerCopyRemoteDataEvent(Callback callback) 
  {
    // build the pointer in a temporary and copy its method into this one
    new MethodPointer(callback, "tElSFTPServerCopyRemoteDataEventCallback", new Class[] {
      /* EventSender Sender */EventSender.class,
      /* EventSender Handle */EventSender.class,
      /* long HandleOffset */Long.TYPE,
      /* EventSender DestHandle */EventSender.class,
      /* long DestOffset */Long.TYPE,
      /* long Length */Long.TYPE,
      /* TSBInteger Error */TSBInteger.class,
      /* TSBString ErrorMessage */TSBString.class,
    }).method.fpcDeepCopy(method);
  }

  public TElSFTPServerCopyRemoteDataEvent(ClassTypeDescriptor countUpdatingReferences) 
  {
    super(countUpdatingReferences);
  }

  public TElSFTPServerCopyRemoteDataEvent(Object Self, String methodName, Class<?>[] typeSignature) 
  {
    super(Self, methodName, typeSignature);
  }
  public final void invoke(EventSender Sender, EventSender Handle, long HandleOffset, EventSender DestHandle, long DestOffset, long Length, TSBInteger Error, TSBString ErrorMessage) 
  {
    // HandleOffset, DestOffset and Length are all long, so a transposition would not be caught by
    // types; keep these positions.
    invokeObjectFunc(new Object[] {
      Sender,
      Handle,
      Long.valueOf(HandleOffset),
      DestHandle,
      Long.valueOf(DestOffset),
      Long.valueOf(Length),
      Error,
      ErrorMessage});
  }
}
