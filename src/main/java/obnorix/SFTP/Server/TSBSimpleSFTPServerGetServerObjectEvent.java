/*
 * Event wrapper used to ask a handler for a server object. invoke passes the sender and a server
 * array through a reflective method call, so the callee can write a server into the array as an
 * out-parameter.
 */
package obnorix.SFTP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBSimpleSFTPServerGetServerObjectEvent extends VirtualClassMethodInvoker {
  public final void invoke(DestructibleObject Sender, TElSFTPServer[] ServerObject) {
    invokeObjectFunc(new Object[] {Sender, ServerObject});
  }
  
  public TSBSimpleSFTPServerGetServerObjectEvent(MethodRecord method) {
    super(method);
  }
  
  public TSBSimpleSFTPServerGetServerObjectEvent(Object aSelfClass, String methodName, Class[] callTypes) {
    super(aSelfClass, methodName, callTypes);
  }
  
  /**
   * Resolves the callback's method by name and parameter types, then copies that method record
   * into this invoker's own record.
   */
  public TSBSimpleSFTPServerGetServerObjectEvent(final Callback eventCallback) {
    super();
    new VirtualClassMethodInvoker(eventCallback, "tsbSimpleSFTPServerGetServerObjectEventCallback", new Class[] {DestructibleObject.class, TElSFTPServer[].class}).method.fpcDeepCopy(method);
  }
  
  public TSBSimpleSFTPServerGetServerObjectEvent() {
    super();
  }
  
  /**
   * Implementations receive the same array that was passed to invoke, so assigning an element
   * hands a server back to the caller.
   */
  public static interface Callback {
    public void tsbSimpleSFTPServerGetServerObjectEventCallback(DestructibleObject Sender, TElSFTPServer[] ServerObject);
  }
}
