/*
 * Adapts a handler that receives a sender and a TElSftpFileAttributes object to the generic method
 * invoker. It is bound through a MethodRecord, a target with a name and types, or a Callback
 * implementation.
 */
package obnorix.SFTP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

/**
 * Type to encapsulate the tsbSftpFileAttributesEvent event.
 */
public final class TSBSftpFileAttributesEvent extends VirtualClassMethodInvoker {

  public TSBSftpFileAttributesEvent(MethodRecord aMethodRecord) {
    super(aMethodRecord);
  }

  /**
   * Call the method represented by this class.
   */
  public final void invoke(DestructibleObject o, TElSftpFileAttributes Attrs) {
    invokeObjectFunc(new Object[] {o, Attrs});
  }

  public TSBSftpFileAttributesEvent(Object obj, String name, Class[] ptypes) {
    super(obj, name, ptypes);
  }

  public interface Callback {
    public void tsbSftpFileAttributesEventCallback(DestructibleObject o, TElSftpFileAttributes Attrs);
  }

  public TSBSftpFileAttributesEvent(TSBSftpFileAttributesEvent.Callback cb) {
    // The name string and Class array repeat the Callback method's name and parameter types, so
    // renaming either side means changing both.
    new VirtualClassMethodInvoker(cb, "tsbSftpFileAttributesEventCallback", new Class[] {DestructibleObject.class, TElSftpFileAttributes.class}).method
        .fpcDeepCopy(method);
  }

  public TSBSftpFileAttributesEvent() {
  }

}
