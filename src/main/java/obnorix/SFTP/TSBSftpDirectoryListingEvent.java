/*
 * Adapts a handler that receives a sender and an array of TElSftpFileInfo entries to the generic
 * method invoker. It is bound through a MethodRecord, a target with a name and types, or a
 * Callback implementation.
 */
package obnorix.SFTP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

/**
 * Type to encapsulate the tsbSftpDirectoryListingEvent event.
 */
public final class TSBSftpDirectoryListingEvent extends VirtualClassMethodInvoker {

  public TSBSftpDirectoryListingEvent(MethodRecord aMethodRecord) {
    super(aMethodRecord);
  }

  /**
   * Call the method represented by this class.
   */
  public final void invoke(DestructibleObject o, TElSftpFileInfo[] Contents) {
    // The callback gets a fresh array of the same length filled by ArrayHelper.copyArray rather
    // than the caller's array; a null Contents becomes a zero-length array.
    TElSftpFileInfo[] ContentsCopy = new TElSftpFileInfo[(Contents != null) ? Contents.length : 0];
    ArrayHelper.copyArray(Contents, ContentsCopy);
    invokeObjectFunc(new Object[] {o, ContentsCopy});
  }

  public TSBSftpDirectoryListingEvent(Object obj, String name, Class[] ptypes) {
    super(obj, name, ptypes);
  }

  public interface Callback {
    public void tsbSftpDirectoryListingEventCallback(DestructibleObject o, TElSftpFileInfo[] Contents);
  }

  public TSBSftpDirectoryListingEvent(TSBSftpDirectoryListingEvent.Callback cb) {
    new VirtualClassMethodInvoker(cb, "tsbSftpDirectoryListingEventCallback", new Class[] {DestructibleObject.class, TElSftpFileInfo[].class}).method
        .fpcDeepCopy(method);
  }

  public TSBSftpDirectoryListingEvent() {
  }

}
