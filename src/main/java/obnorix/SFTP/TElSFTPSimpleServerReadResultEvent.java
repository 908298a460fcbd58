/*
 * Reports a read result to a bound handler. It carries a handle string, a file object, the offset,
 * and the data array with position, requested length and the count actually read, plus error code
 * and message holders. Binding comes from a MethodRecord, from a manager with delegate name, or
 * from a Callback. invoke boxes the long and three ints and forwards ten values.
 */
package obnorix.SFTP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPSimpleServerReadResultEvent extends VirtualClassMethodInvoker {
  public TElSFTPSimpleServerReadResultEvent(MethodRecord methodRecord) {
    super(methodRecord);
  }

  public final void invoke(
    DestructibleObject sender,
    String handle,
    DestructibleObject fileObject,
    long offset,
    byte[] data,
    int position,
    int len,
    int bytesReallyRead,
    final TSBInteger errorCode,
    final TSBString errorMessage) {
    // bytesReallyRead is a plain int, not a holder, so it reaches the handler only as a value. The
    // array order must match the ten bound classes.
    invokeObjectFunc(new Object[] { 
    sender,
    handle,
    fileObject,
    Long.valueOf(offset),
    data,
    Integer.valueOf(position),
    Integer.valueOf(len),
    Integer.valueOf(bytesReallyRead),
    errorCode,
    errorMessage });
  }
  
  public TElSFTPSimpleServerReadResultEvent(Object manager, String delegateName, Class[] parameterClasses) {
    super(manager, delegateName, parameterClasses);
  }
  
  @SuppressWarnings("unchecked")
  public TElSFTPSimpleServerReadResultEvent(final Callback delegateCallback) {
    // Class.forName declares a checked exception, and this constructor has no throws clause, hence
    // the try block.
    try {
      // There are three int.class entries here, for position, len and bytesReallyRead, with
      // long.class before the byte array. Class.forName("[B") resolves to the same Class as
      // byte[].class.
      new VirtualClassMethodInvoker(delegateCallback, "tElSFTPSimpleServerReadResultEventCallback", new Class[] {
          DestructibleObject.class,
          String.class,
          DestructibleObject.class,
          long.class,
          Class.forName("[B"), // byte array
          int.class,
          int.class,
          int.class,
          TSBInteger.class,
          TSBString.class }).method.fpcDeepCopy(method);
    } catch (ClassNotFoundException e) {
      // throw rethrow(e) ends the constructor for the compiler, and the ClassNotFoundException
      // escapes unwrapped.
      throw rethrow(e);
    }
  }

  public TElSFTPSimpleServerReadResultEvent() {
  }

  // rethrows the exception unchanged, without wrapping it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The unchecked cast is erased, so whatever Throwable was passed is thrown as is. T is
    // inferred as RuntimeException at the call site, so callers need no throws clause.
    throw (T) thrown;
  }
  
  public static interface Callback {
    void tElSFTPSimpleServerReadResultEventCallback(DestructibleObject sender, String handle, DestructibleObject fileObject, long offset, byte[] data, int position, int len, int bytesReallyRead, TSBInteger errorCode, TSBString errorMessage);
  }
}
