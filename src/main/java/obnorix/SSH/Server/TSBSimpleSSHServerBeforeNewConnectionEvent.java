/*
 * Wraps a four-argument handler in a VirtualClassMethodInvoker. The server side fires it through
 * invoke with a sender, an address, a port and a disposal flag.
 */
package obnorix.SSH.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBBoolean;

/**
 * <p>The event is fired for incoming connections before launching handler thread for them.</p>
 */
public final class TSBSimpleSSHServerBeforeNewConnectionEvent extends VirtualClassMethodInvoker {

  public interface Callback {
    void tsbSimpleSSHServerBeforeNewConnectionEventCallback(DestructibleObject Sender, String IP, int Port, TSBBoolean Dispose);
  };

  /**
   * The implicit no-argument super constructor runs first. The temporary invoker's name string and
   * class array, with int.class for the port, must match the Callback method in name, order and
   * types.
   */
  public TSBSimpleSSHServerBeforeNewConnectionEvent(Callback __callback) {
    new VirtualClassMethodInvoker(__callback, "tsbSimpleSSHServerBeforeNewConnectionEventCallback", new Class[] {DestructibleObject.class, String.class, int.class, TSBBoolean.class}).method.fpcDeepCopy(method);
  }
  
  public TSBSimpleSSHServerBeforeNewConnectionEvent(Object klass, String method, Class[] args) {
    super(klass, method, args);
  }
  
  public TSBSimpleSSHServerBeforeNewConnectionEvent(MethodRecord method) {
  	super(method);
  }
  
  public TSBSimpleSSHServerBeforeNewConnectionEvent() {
  }
  
  public final void invoke(DestructibleObject Sender, String IP, int Port, TSBBoolean Dispose) {
    invokeObjectFunc(new Object[] { Sender, IP, Port, Dispose});
  }
  
} /* TSBSimpleSSHServerBeforeNewConnectionEvent */
