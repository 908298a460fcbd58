/*
 * Adapts a handler that receives a sender and a TElSftpSpaceAvailableReply to the generic method
 * invoker. It is bound either through a MethodRecord, a target object with method name and
 * parameter types, or a Callback implementation.
 */
package obnorix.SFTP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

/**
 * Type to encapsulate the tsbSftpAvailableSpaceEvent event.
 */
public final class TSBSftpAvailableSpaceEvent extends VirtualClassMethodInvoker {

  public TSBSftpAvailableSpaceEvent(MethodRecord aMethodRecord) {
    super(aMethodRecord);
  }

  /**
   * Call the method represented by this class.
   */
  public final void invoke(DestructibleObject o, TElSftpSpaceAvailableReply r) {
    invokeObjectFunc(new Object[] {o, r});
  }

  public TSBSftpAvailableSpaceEvent(Object obj, String name, Class[] ptypes) {
    super(obj, name, ptypes);
  }

  public interface Callback {
    public void tsbSftpAvailableSpaceEventCallback(DestructibleObject o, TElSftpSpaceAvailableReply r);
  }

  public TSBSftpAvailableSpaceEvent(TSBSftpAvailableSpaceEvent.Callback cb) {
    // The name string and Class array repeat the Callback method's name and parameter types, so
    // the two must change together.
    new VirtualClassMethodInvoker(cb, "tsbSftpAvailableSpaceEventCallback", new Class[] {DestructibleObject.class, TElSftpSpaceAvailableReply.class}).method
        .fpcDeepCopy(method);
  }

  public TSBSftpAvailableSpaceEvent() {
  }

}
