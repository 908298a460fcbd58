/*
 * Reports the outcome of a write to a bound handler. It carries a handle string, a file object,
 * the offset, the data array with position and length, and error code and message holders. Binding
 * comes from a MethodRecord, from a manager with delegate name, or from a Callback. invoke boxes
 * the primitives and forwards nine values through invokeObjectFunc.
 */
package obnorix.SFTP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPSimpleServerWriteResultEvent extends VirtualClassMethodInvoker {
  public TElSFTPSimpleServerWriteResultEvent(MethodRecord methodRecord) {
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
    final TSBInteger errorCode,
    final TSBString errorMessage) {
    // The layout is the same as the write request: boxed offset at index 3, data at index 4, then
    // position and len as boxed ints.
    invokeObjectFunc(new Object[] { 
    sender,
    handle,
    fileObject,
    Long.valueOf(offset),
    data,
    Integer.valueOf(position),
    Integer.valueOf(len),
    errorCode,
    errorMessage });
  }
  
  public TElSFTPSimpleServerWriteResultEvent(Object manager, String delegateName, Class[] parameterClasses) {
    super(manager, delegateName, parameterClasses);
  }
  
  @SuppressWarnings("unchecked")
  public TElSFTPSimpleServerWriteResultEvent(final Callback delegateCallback) {
    // Class.forName declares ClassNotFoundException, which must be caught because this constructor
    // has no throws clause.
    try {
      // The class list mirrors the Callback signature, with long.class, the byte array class from
      // Class.forName("[B") (equal to byte[].class), and two int.class entries. fpcDeepCopy is
      // called on the temporary invoker's method with this instance's method.
      new VirtualClassMethodInvoker(delegateCallback, "tElSFTPSimpleServerWriteResultEventCallback", new Class[] {
          DestructibleObject.class,
          String.class,
          DestructibleObject.class,
          long.class,
          Class.forName("[B"), // byte array
          int.class,
          int.class,
          TSBInteger.class,
          TSBString.class }).method.fpcDeepCopy(method);
    } catch (ClassNotFoundException e) {
      // throw rethrow(e) marks this path as ending for the compiler, and the exception escapes as
      // the original ClassNotFoundException.
      throw rethrow(e);
    }
  }

  public TElSFTPSimpleServerWriteResultEvent() {
  }

  // rethrows the exception unchanged, without wrapping it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The erased cast means the given Throwable is thrown as is. Callers infer T as
    // RuntimeException, so no checked-exception declaration is required.
    throw (T) thrown;
  }
  
  public static interface Callback {
    void tElSFTPSimpleServerWriteResultEventCallback(DestructibleObject sender, String handle, DestructibleObject fileObject, long offset, byte[] data, int position, int len, TSBInteger errorCode, TSBString errorMessage);
  }
}
