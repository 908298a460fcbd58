/*
 * Adapts a handler that receives a sender, an integer error code and a description to the generic
 * method invoker. It is bound through a MethodRecord, a target with a name and types, or a
 * Callback implementation.
 */
package obnorix.SFTP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

/**
 * Type to encapsulate the tsbSftpErrorEvent event.
 */
public final class TSBSftpErrorEvent extends VirtualClassMethodInvoker {

  public TSBSftpErrorEvent(MethodRecord aMethodRecord) {
    super(aMethodRecord);
  }

  /**
   * Call the method represented by this class.
   */
  public final void invoke(DestructibleObject o, int ErrorCode, String Description) {
    // ErrorCode is boxed to Integer for the argument array, matching the int.class entry in the
    // Callback parameter types.
    invokeObjectFunc(new Object[] {o, ErrorCode, Description});
  }

  public TSBSftpErrorEvent(Object obj, String name, Class[] ptypes) {
    super(obj, name, ptypes);
  }

  public interface Callback {
    public void tsbSftpErrorEventCallback(DestructibleObject o, int ErrorCode, String Description);
  }

  public TSBSftpErrorEvent(TSBSftpErrorEvent.Callback cb) {
    new VirtualClassMethodInvoker(cb, "tsbSftpErrorEventCallback", new Class[] {DestructibleObject.class, int.class, String.class}).method
        .fpcDeepCopy(method);
  }

  public TSBSftpErrorEvent() {
  }

}
