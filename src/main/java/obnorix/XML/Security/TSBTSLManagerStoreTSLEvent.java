package obnorix.XML.Security;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TElStream;

/**
 * Fires when the TSL is ready for saving to the persistent medium (disk, database, etc).
 */
public final class TSBTSLManagerStoreTSLEvent extends VirtualClassMethodInvoker {
  /**
   * Wraps an existing method record as-is. The Callback constructor further down is the one that
   * binds a handler object.
   */
  public TSBTSLManagerStoreTSLEvent(MethodRecord method) {
    super(method);
  }

  /**
   * The argument order Sender, URL, Content must match the class list in the Callback constructor,
   * because the values are passed by position.
   */
  public final void invoke(DestructibleObject Sender, String URL, TElStream Content) {
    invokeObjectFunc(new Object[] { Sender, URL, Content });
  }

  public TSBTSLManagerStoreTSLEvent(Object methodthis, String methodname, Class<?>[] cl) {
    super(methodthis, methodname, cl);
  }

  /**
   * The name string and the class list must match the Callback method below exactly, or the
   * handler cannot be bound.
   */
  public TSBTSLManagerStoreTSLEvent(Callback cb) {
    // Binds a temporary invoker to the callback and copies its method record into this one.
    new VirtualClassMethodInvoker(cb, "tsbtslManagerStoreTSLEventCallback",
        new Class[] { DestructibleObject.class, String.class, TElStream.class }).method
        .fpcDeepCopy(method);
  }

  public TSBTSLManagerStoreTSLEvent() {}

  /**
   * Handler for the TSL store event.
   */
  public static interface Callback {
    public void tsbtslManagerStoreTSLEventCallback(DestructibleObject Sender, String URL,
        TElStream Content);
  }
}
