/*
 * Wraps a handler that is consulted before client forwarding is opened. It receives host and port
 * holders, the originator address, a session id and an allow flag.
 */
package obnorix.SSH.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

/**
 * <p>The event is fired before port forwarding to be set up. The server may block the forwarding by setting the Allow variable.</p>
 */
public final class TSSHBeforeOpenClientForwardingEvent extends VirtualClassMethodInvoker {

  public interface Callback {
    /**
     * Host and Port are TSBString and TSBInteger objects rather than a String and an int, unlike
     * OriginatorAddress and SessionId, so the very objects the caller passes reach the handler.
     */
    void tsshBeforeOpenClientForwardingEventCallback(DestructibleObject Sender, TSBString Host, TSBInteger Port, String OriginatorAddress, int SessionId, TSBBoolean Allow);
  };

  public TSSHBeforeOpenClientForwardingEvent(Callback __callback) {
    new VirtualClassMethodInvoker(__callback, "tsshBeforeOpenClientForwardingEventCallback", new Class[] {DestructibleObject.class, TSBString.class, TSBInteger.class, String.class, Integer.TYPE, TSBBoolean.class}).method.fpcDeepCopy(method);
  }
  
  public TSSHBeforeOpenClientForwardingEvent(Object klass, String method, Class[] args) {
    super(klass, method, args);
  }
  
  public TSSHBeforeOpenClientForwardingEvent(MethodRecord method) {
  	super(method);
  }
  
  public TSSHBeforeOpenClientForwardingEvent() {
  }
  
  public final void invoke(DestructibleObject Sender, TSBString Host, TSBInteger Port, String OriginatorAddress, int SessionId, TSBBoolean Allow) {
    // Only SessionId is a primitive here and is boxed with Integer.valueOf. Port already arrives
    // as an object.
    invokeObjectFunc(new Object[] { Sender, Host, Port, OriginatorAddress, Integer.valueOf(SessionId), Allow});
  }
  
} /* TSSHBeforeOpenClientForwardingEvent */
