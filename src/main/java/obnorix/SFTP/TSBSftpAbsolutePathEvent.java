/*
 * Adapts a handler that takes a sender object and a path string to the generic method invoker, so
 * code can raise the event through invoke. The handler can be given as a MethodRecord, as a target
 * object with a method name and parameter types, or as a Callback implementation.
 */
package obnorix.SFTP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

/**
 * Type to encapsulate the tsbSftpAbsolutePathEvent event.
 */
public final class TSBSftpAbsolutePathEvent extends VirtualClassMethodInvoker {

  public TSBSftpAbsolutePathEvent(MethodRecord aMethodRecord) {
    super(aMethodRecord);
  }

  /**
   * Call the method represented by this class.
   */
  public final void invoke(DestructibleObject o, String s) {
    invokeObjectFunc(new Object[] {o, s});
  }

  public TSBSftpAbsolutePathEvent(Object obj, String name, Class[] ptypes) {
    super(obj, name, ptypes);
  }

  public interface Callback {
    public void tsbSftpAbsolutePathEventCallback(DestructibleObject o, String s);
  }

  public TSBSftpAbsolutePathEvent(TSBSftpAbsolutePathEvent.Callback cb) {
    // The temporary invoker is built only to obtain a method record for the Callback method, which
    // fpcDeepCopy pairs with this instance's method field; the temporary itself is not kept.
    new VirtualClassMethodInvoker(cb, "tsbSftpAbsolutePathEventCallback", new Class[] {DestructibleObject.class, String.class}).method
        .fpcDeepCopy(method);
  }

  public TSBSftpAbsolutePathEvent() {
  }

}
