/*
 * Adapts a handler for the block-transfer-prepared event, which receives the block's offset and
 * length, the transfer direction, a space flag, and two TSBInteger objects. It turns the handler
 * into the generic method invoker, bound through a MethodRecord, a target with a name and types,
 * or a Callback.
 */
package obnorix.SFTP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;

/**
 * Type to encapsulate the tsbSftpBlockTransferPreparedEvent event.
 */
public final class TSBSftpBlockTransferPreparedEvent extends VirtualClassMethodInvoker {

  public TSBSftpBlockTransferPreparedEvent(MethodRecord aMethodRecord) {
    super(aMethodRecord);
  }

  /**
   * Call the method represented by this class.
   */
  public final void invoke(DestructibleObject o, long Offset, long Length, TSBSftpTransferDirection Direction, boolean EnoughSpace, TSBInteger Progression, TSBInteger Reserved) {
    // Offset, Length and EnoughSpace are boxed to Long and Boolean for the argument array, while
    // the TSBInteger objects pass as the same instances the caller holds.
    invokeObjectFunc(new Object[] {o, Offset, Length, Direction, EnoughSpace, Progression, Reserved});
  }

  public TSBSftpBlockTransferPreparedEvent(Object obj, String name, Class[] ptypes) {
    super(obj, name, ptypes);
  }

  public interface Callback {
    public void tsbSftpBlockTransferPreparedEventCallback(DestructibleObject o, long Offset, long Length, TSBSftpTransferDirection Direction, boolean EnoughSpace, TSBInteger Progression, TSBInteger Reserved);
  }

  public TSBSftpBlockTransferPreparedEvent(TSBSftpBlockTransferPreparedEvent.Callback cb) {
    // long.class and boolean.class name the primitive parameter types of the Callback method;
    // using Long.class or Boolean.class here would describe a different signature.
    new VirtualClassMethodInvoker(cb, "tsbSftpBlockTransferPreparedEventCallback", new Class[] {DestructibleObject.class, long.class, long.class, TSBSftpTransferDirection.class, boolean.class, TSBInteger.class, TSBInteger.class}).method
        .fpcDeepCopy(method);
  }

  public TSBSftpBlockTransferPreparedEvent() {
  }

}
