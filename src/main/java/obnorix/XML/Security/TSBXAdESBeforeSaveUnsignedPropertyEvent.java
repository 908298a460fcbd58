package obnorix.XML.Security;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

/**
 * Fires before an unsigned property is saved.
 */
public final class TSBXAdESBeforeSaveUnsignedPropertyEvent extends VirtualClassMethodInvoker {
  public TSBXAdESBeforeSaveUnsignedPropertyEvent(MethodRecord method) {
    super(method);
  }

  /**
   * Sender and Callee are passed by position, so their order must match the class list in the
   * Callback constructor.
   */
  public final void invoke(DestructibleObject Sender, TElXMLAdESElement Callee) {
    invokeObjectFunc(new Object[] { Sender, Callee });
  }

  public TSBXAdESBeforeSaveUnsignedPropertyEvent(Object methodthis, String methodname,
      Class<?>[] cl) {
    super(methodthis, methodname, cl);
  }

  /**
   * The name string must equal the Callback method name, with TElXMLAdESElement as the second
   * parameter type.
   */
  public TSBXAdESBeforeSaveUnsignedPropertyEvent(Callback cb) {
    // Binds a temporary invoker to the callback and copies its method record into this one.
    new VirtualClassMethodInvoker(cb, "tsbxAdESBeforeSaveUnsignedPropertyEventCallback",
        new Class[] { DestructibleObject.class, TElXMLAdESElement.class }).method
        .fpcDeepCopy(method);
  }

  public TSBXAdESBeforeSaveUnsignedPropertyEvent() {}

  /**
   * Handler for the before-save-unsigned-property event.
   */
  public static interface Callback {
    public void tsbxAdESBeforeSaveUnsignedPropertyEventCallback(DestructibleObject Sender,
        TElXMLAdESElement Callee);
  }
}
