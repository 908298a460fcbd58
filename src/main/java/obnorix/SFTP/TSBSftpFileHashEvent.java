/*
 * Adapts a handler that receives a sender, a TElSftpCheckFileReply and a TSBBoolean to the generic
 * method invoker. It is bound through a MethodRecord, a target with a name and types, or a
 * Callback implementation.
 */
package obnorix.SFTP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBoolean;

/**
 * Type to encapsulate the tsbSftpFileHashEvent event.
 */
public final class TSBSftpFileHashEvent extends VirtualClassMethodInvoker {

  public TSBSftpFileHashEvent(MethodRecord aMethodRecord) {
    super(aMethodRecord);
  }

  /**
   * Call the method represented by this class.
   */
  public final void invoke(DestructibleObject o, TElSftpCheckFileReply Reply, TSBBoolean Cancel) {
    // Cancel is passed as the caller's own TSBBoolean instance, not as a boxed copy, so the
    // handler and the caller share that one object.
    invokeObjectFunc(new Object[] {o, Reply, Cancel});
  }

  public TSBSftpFileHashEvent(Object obj, String name, Class[] ptypes) {
    super(obj, name, ptypes);
  }

  public interface Callback {
    public void tsbSftpFileHashEventCallback(DestructibleObject o, TElSftpCheckFileReply Reply, TSBBoolean Cancel);
  }

  public TSBSftpFileHashEvent(TSBSftpFileHashEvent.Callback cb) {
    new VirtualClassMethodInvoker(cb, "tsbSftpFileHashEventCallback", new Class[] {DestructibleObject.class, TElSftpCheckFileReply.class, TSBBoolean.class}).method
        .fpcDeepCopy(method);
  }

  public TSBSftpFileHashEvent() {
  }

}
