/*
 * Adapts a handler that receives a sender and a byte array to the generic method invoker. It is
 * bound through a MethodRecord, a target with a name and types, or a Callback implementation.
 */
package obnorix.SFTP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

/**
 * Type to encapsulate the tsbSftpDataEvent event.
 */
public final class TSBSftpDataEvent extends VirtualClassMethodInvoker {

  public TSBSftpDataEvent(MethodRecord aMethodRecord) {
    super(aMethodRecord);
  }

  /**
   * Call the method represented by this class.
   */
  public final void invoke(DestructibleObject o, byte[] d) {
    invokeObjectFunc(new Object[] {o, d});
  }

  public TSBSftpDataEvent(Object obj, String name, Class[] ptypes) {
    super(obj, name, ptypes);
  }

  public interface Callback {
    public void tsbSftpDataEventCallback(DestructibleObject o, byte[] d);
  }

  public TSBSftpDataEvent(TSBSftpDataEvent.Callback cb) throws ClassNotFoundException {
    // "[B" is the JVM class name for byte[], and looking it up through Class.forName is why this
    // constructor declares ClassNotFoundException.
    new VirtualClassMethodInvoker(cb, "tsbSftpDataEventCallback", new Class[] {DestructibleObject.class, Class.forName("[B")}).method
        .fpcDeepCopy(method);
  }

  public TSBSftpDataEvent() {
  }

}
