/*
 * Connects a handler that takes a sender and a forwarding session thread to the invoker base.
 * Firing code calls invoke, and the base dispatches the two-element argument array.
 */
package obnorix.SSH.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

/**
 * <p>The event is fired when the port forwarding session terminates.</p>
 */
public final class TSBSimpleSSHServerForwardingThreadSessionTerminateEvent extends VirtualClassMethodInvoker {

  public interface Callback {
    /**
     * The session parameter type, TElSimpleSSHServerForwardingSessionThread, lives in this package
     * and so needs no import.
     */
    void tsbSimpleSSHServerForwardingThreadSessionTerminateEventCallback(DestructibleObject Sender, TElSimpleSSHServerForwardingSessionThread Session);
  };

  public TSBSimpleSSHServerForwardingThreadSessionTerminateEvent(Callback __callback) {
    new VirtualClassMethodInvoker(__callback, "tsbSimpleSSHServerForwardingThreadSessionTerminateEventCallback", new Class[] {DestructibleObject.class, TElSimpleSSHServerForwardingSessionThread.class}).method.fpcDeepCopy(method);
  }
  
  public TSBSimpleSSHServerForwardingThreadSessionTerminateEvent(Object klass, String method, Class[] args) {
    super(klass, method, args);
  }
  
  /**
   * Takes an existing MethodRecord rather than a target, a method name and a class array.
   */
  public TSBSimpleSSHServerForwardingThreadSessionTerminateEvent(MethodRecord method) {
  	super(method);
  }
  
  public TSBSimpleSSHServerForwardingThreadSessionTerminateEvent() {
  }
  
  public final void invoke(DestructibleObject Sender, TElSimpleSSHServerForwardingSessionThread Session) {
    invokeObjectFunc(new Object[] { Sender, Session});
  }
  
} /* TSBSimpleSSHServerForwardingThreadSessionTerminateEvent */
