/*
 * Sends a write request to a bound handler. It carries a handle string, a file object and a long
 * offset, the data array with position and length, and error code and message holders. Binding
 * comes from a MethodRecord, from a manager with delegate name, or from a Callback. invoke boxes
 * the primitives and forwards nine values through invokeObjectFunc.
 */
package obnorix.SFTP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPSimpleServerWriteEvent extends VirtualClassMethodInvoker {
  public TElSFTPSimpleServerWriteEvent(MethodRecord methodRecord) {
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
    // offset is boxed with Long.valueOf, and position and len with Integer.valueOf. data goes in
    // as the caller's array reference, with no copy made here.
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
  
  public TElSFTPSimpleServerWriteEvent(Object manager, String delegateName, Class[] parameterClasses) {
    super(manager, delegateName, parameterClasses);
  }
  
  @SuppressWarnings("unchecked")
  public TElSFTPSimpleServerWriteEvent(final Callback delegateCallback) {
    // The try block is there because Class.forName declares the checked ClassNotFoundException and
    // this constructor declares nothing.
    try {
      // There are nine classes, with long.class and int.class for the primitives and
      // Class.forName("[B") for the data array. That call yields the same Class as byte[].class.
      new VirtualClassMethodInvoker(delegateCallback, "tElSFTPSimpleServerWriteEventCallback", new Class[] {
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
      // throw rethrow(e) lets the compiler treat this path as ending, and the original
      // ClassNotFoundException propagates unwrapped.
      throw rethrow(e);
    }
  }

  public TElSFTPSimpleServerWriteEvent() {
  }

  // rethrows the exception unchanged, without wrapping it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // Because the cast to T is erased, the Throwable passed in is thrown unchanged. The inferred T
    // of RuntimeException means no throws clause is needed at the call site.
    throw (T) thrown;
  }
  
  public static interface Callback {
    void tElSFTPSimpleServerWriteEventCallback(DestructibleObject sender, String handle, DestructibleObject fileObject, long offset, byte[] data, int position, int len, TSBInteger errorCode, TSBString errorMessage);
  }
}
