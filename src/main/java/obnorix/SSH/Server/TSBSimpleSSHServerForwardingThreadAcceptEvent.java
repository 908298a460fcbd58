/*
 * Holds a bound handler that receives the sender, an accepted socket and a disposal flag. invoke
 * forwards each call to it through invokeObjectFunc.
 */
package obnorix.SSH.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TElSocket;
import obnorix.Base.TSBBoolean;

/**
 * <p>The event is fired when a new connection arrives and before launching a thread to handle a new port forwarding channel.</p>
 */
public final class TSBSimpleSSHServerForwardingThreadAcceptEvent extends VirtualClassMethodInvoker {

  public interface Callback {
    void tsbSimpleSSHServerForwardingThreadAcceptEventCallback(DestructibleObject Sender, TElSocket ASocket, TSBBoolean Dispose);
  };

  /**
   * The class array lists DestructibleObject, TElSocket and TSBBoolean in the same order as the
   * Callback parameters. Its method record and this object's record go to fpcDeepCopy.
   */
  public TSBSimpleSSHServerForwardingThreadAcceptEvent(Callback __callback) {
    new VirtualClassMethodInvoker(__callback, "tsbSimpleSSHServerForwardingThreadAcceptEventCallback", new Class[] {DestructibleObject.class, TElSocket.class, TSBBoolean.class}).method.fpcDeepCopy(method);
  }
  
  public TSBSimpleSSHServerForwardingThreadAcceptEvent(Object klass, String method, Class[] args) {
    super(klass, method, args);
  }
  
  public TSBSimpleSSHServerForwardingThreadAcceptEvent(MethodRecord method) {
  	super(method);
  }
  
  public TSBSimpleSSHServerForwardingThreadAcceptEvent() {
  }
  
  /**
   * The socket and flag objects go in by reference, so any state the handler changes on them is
   * seen by whoever holds them.
   */
  public final void invoke(DestructibleObject Sender, TElSocket ASocket, TSBBoolean Dispose) {
    invokeObjectFunc(new Object[] { Sender, ASocket, Dispose});
  }
  
} /* TSBSimpleSSHServerForwardingThreadAcceptEvent */
