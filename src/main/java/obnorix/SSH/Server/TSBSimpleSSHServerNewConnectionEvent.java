/*
 * Wraps a handler that takes a sender and a TElSimpleSSHServerSessionThread. invoke hands both, in
 * that order, to invokeObjectFunc.
 */
package obnorix.SSH.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

/**
 * <p>The event is fired after a new connection is accepted on the server.</p>
 */
public final class TSBSimpleSSHServerNewConnectionEvent extends VirtualClassMethodInvoker {

  public interface Callback {
    void tsbSimpleSSHServerNewConnectionEventCallback(DestructibleObject Sender, TElSimpleSSHServerSessionThread Session);
  };

  /**
   * The handler is named by the string given to the temporary invoker, so that string must stay
   * equal to the Callback method's name.
   */
  public TSBSimpleSSHServerNewConnectionEvent(Callback __callback) {
    new VirtualClassMethodInvoker(__callback, "tsbSimpleSSHServerNewConnectionEventCallback", new Class[] {DestructibleObject.class, TElSimpleSSHServerSessionThread.class}).method.fpcDeepCopy(method);
  }
  
  /**
   * Passes a target object, a method name and parameter classes straight to the base, for handlers
   * that do not implement Callback. The classes must still fit the two-element array that invoke
   * builds.
   */
  public TSBSimpleSSHServerNewConnectionEvent(Object klass, String method, Class[] args) {
    super(klass, method, args);
  }
  
  public TSBSimpleSSHServerNewConnectionEvent(MethodRecord method) {
  	super(method);
  }
  
  public TSBSimpleSSHServerNewConnectionEvent() {
  }
  
  public final void invoke(DestructibleObject Sender, TElSimpleSSHServerSessionThread Session) {
    invokeObjectFunc(new Object[] { Sender, Session});
  }
  
} /* TSBSimpleSSHServerNewConnectionEvent */
