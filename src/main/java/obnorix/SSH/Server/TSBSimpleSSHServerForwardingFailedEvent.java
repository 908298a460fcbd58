/*
 * Adapts a five-argument handler to the VirtualClassMethodInvoker calling scheme. invoke packs the
 * sender, the host, both ports and the originator address into one array.
 */
package obnorix.SSH.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

/**
 * <p>The event is fired if an error occurred while opening a port forwarding channel.</p>
 */
public final class TSBSimpleSSHServerForwardingFailedEvent extends VirtualClassMethodInvoker {

  public interface Callback {
    void tsbSimpleSSHServerForwardingFailedEventCallback(DestructibleObject Sender, String Host, int Port, String OriginatorAddress, int OriginatorPort);
  };

  /**
   * Integer.TYPE is the same Class object as int.class, so both port slots declare primitive int
   * parameters.
   */
  public TSBSimpleSSHServerForwardingFailedEvent(Callback __callback) {
    new VirtualClassMethodInvoker(__callback, "tsbSimpleSSHServerForwardingFailedEventCallback", new Class[] {DestructibleObject.class, String.class, Integer.TYPE, String.class, Integer.TYPE}).method.fpcDeepCopy(method);
  }
  
  public TSBSimpleSSHServerForwardingFailedEvent(Object klass, String method, Class[] args) {
    super(klass, method, args);
  }
  
  public TSBSimpleSSHServerForwardingFailedEvent(MethodRecord method) {
  	super(method);
  }
  
  public TSBSimpleSSHServerForwardingFailedEvent() {
  }
  
  /**
   * Port is autoboxed while OriginatorPort is boxed with Integer.valueOf. Both end up as Integer
   * elements, at indices 2 and 4 of the array.
   */
  public final void invoke(DestructibleObject Sender, String Host, int Port, String OriginatorAddress, int OriginatorPort) {
    invokeObjectFunc(new Object[] { Sender, Host, Port, OriginatorAddress, Integer.valueOf(OriginatorPort)});
  }
  
} /* TSBSimpleSSHServerForwardingFailedEvent */
