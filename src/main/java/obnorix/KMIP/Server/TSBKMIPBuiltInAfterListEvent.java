package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElStringList;
import obnorix.Base.TSBInteger;

/**
 * Is called after the retrieval of object identifiers matching the client's request completes.
 * @param clientid identifies the client.
 * @param objecttype is the type of the object(s) the client is querying.
 * @param objectsubtype is the subtype of the object(s) the client is querying.
 * @param keysOnly will be set to <code>True</code> if the client is querying keys only. Otherwise, <code>False</code>.
 * @param ids will contain the list of identifiers of the objects matching the client's description.
 * @param resultStatus can be set to a non-zero value to indicate that the search failed.
 */
public final class TSBKMIPBuiltInAfterListEvent extends VirtualClassMethodInvoker
{
  public TSBKMIPBuiltInAfterListEvent(MethodRecord m) {
    super(m);
  }

  /**
   * objecttype and objectsubtype box to Short and keysOnly to Boolean. Order must match Callback,
   * since both shorts share a type.
   */
  public final void invoke(DestructibleObject sender, long clientid, short objecttype, short objectsubtype, boolean keysOnly, TElStringList ids, TSBInteger resultStatus) {
    invokeObjectFunc(new Object[] {sender, clientid, objecttype, objectsubtype, keysOnly, ids, resultStatus});
  }

  public TSBKMIPBuiltInAfterListEvent(Object obj, String methodname, Class[] parameters) {
    super(obj, methodname, parameters);
  }

  public TSBKMIPBuiltInAfterListEvent() {}

  /**
   * Short.TYPE and Boolean.TYPE stand for the primitive types the handler declares. The wrapper
   * classes would not match.
   */
  public TSBKMIPBuiltInAfterListEvent(Callback callback) {
    // binds the callback on a temporary invoker and copies its method record into this one
    new VirtualClassMethodInvoker(callback, "tsbkmipBuiltInAfterListEventCallback", new Class[] {DestructibleObject.class, long.class, Short.TYPE, Short.TYPE, Boolean.TYPE, TElStringList.class, TSBInteger.class}).method.fpcDeepCopy(this.method);
  }

  public interface Callback {
    /**
     * ids carries the matching identifiers. A non-zero resultStatus signals that the search
     * failed.
     */
    void tsbkmipBuiltInAfterListEventCallback(DestructibleObject sender, long clientid, short objecttype, short objectsubtype, boolean keysOnly, TElStringList ids, TSBInteger resultStatus);
  }
}
