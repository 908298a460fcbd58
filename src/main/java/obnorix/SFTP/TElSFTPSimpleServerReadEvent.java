/*
 * Sends a read request to a bound handler. It carries a handle string, a file object and a long
 * offset, plus a buffer with position and length. It also carries holders for an end flag, bytes
 * read and an error code. Binding comes from a MethodRecord, from a manager with delegate name, or
 * from a Callback. invoke boxes the primitives and forwards ten values through invokeObjectFunc.
 */
package obnorix.SFTP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPSimpleServerReadEvent extends VirtualClassMethodInvoker {
  public TElSFTPSimpleServerReadEvent(MethodRecord methodRecord) {
    super(methodRecord);
  }

  public final void invoke(
    DestructibleObject sender,
    String handle,
    DestructibleObject fileObject,
    long offset,
    final byte[] buffer,
    int position,
    int len,
    final TSBInteger eof,
    final TSBInteger bytesRead,
    final TSBString errorCode) {
    // offset is boxed with Long.valueOf, and position and len with Integer.valueOf. buffer goes in
    // as the same array reference the caller passed.
    invokeObjectFunc(new Object[] { 
    sender,
    handle,
    fileObject,
    Long.valueOf(offset),
    buffer,
    Integer.valueOf(position),
    Integer.valueOf(len),
    eof,
    bytesRead,
    errorCode });
  }
  
  public TElSFTPSimpleServerReadEvent(Object manager, String delegateName, Class[] parameterClasses) {
    super(manager, delegateName, parameterClasses);
  }
  
  @SuppressWarnings("unchecked")
  public TElSFTPSimpleServerReadEvent(final Callback delegateCallback) {
    // Class.forName declares the checked ClassNotFoundException, which this constructor has no
    // throws clause for, so it must be caught.
    try {
      // Class.forName("[B") uses the JVM name for byte[] and yields the same Class as
      // byte[].class. The long and int parameters use the primitive class literals.
      new VirtualClassMethodInvoker(delegateCallback, "tElSFTPSimpleServerReadEventCallback", new Class[] {
          DestructibleObject.class,
          String.class,
          DestructibleObject.class,
          long.class,
          Class.forName("[B"), // byte array
          int.class,
          int.class,
          TSBInteger.class,
          TSBInteger.class,
          TSBString.class }).method.fpcDeepCopy(method);
    } catch (ClassNotFoundException e) {
      // Writing throw rethrow(e) tells the compiler the constructor ends here, while the exception
      // still propagates as the original ClassNotFoundException.
      throw rethrow(e);
    }
  }

  public TElSFTPSimpleServerReadEvent() {
  }

  // rethrows the exception unchanged, without wrapping it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The cast to T is erased at run time, so the original Throwable is thrown as is. At the call
    // site T is inferred as RuntimeException, so no throws clause is needed.
    throw (T) thrown;
  }
  
  public static interface Callback {
    void tElSFTPSimpleServerReadEventCallback(DestructibleObject sender, String handle, DestructibleObject fileObject, long offset, byte[] buffer, int position, int len, TSBInteger eof, TSBInteger bytesRead, TSBString errorCode);
  }
}
