package obnorix.SSH.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TElSocket;
import obnorix.Base.TSBBoolean;

/**
 * <p>The event is fired before port forwarding channel open request is accepted on the server. The server can block the request by setting its Disposition parameter to 
 * True.</p>
 */
public final class TSSHBeforeOpenServerForwardingEvent extends VirtualClassMethodInvoker {

  public interface Callback {
    /**
     * Disposition is a TSBBoolean so the handler's choice reaches the caller. A boolean argument
     * would be a copy.
     */
    void tsshBeforeOpenServerForwardingEventCallback(DestructibleObject Sender, TElSocket Socket, TSBBoolean Disposition);
  };

  public TSSHBeforeOpenServerForwardingEvent(Callback __callback) {
    new VirtualClassMethodInvoker(__callback, "tsshBeforeOpenServerForwardingEventCallback", new Class[] {DestructibleObject.class, TElSocket.class, TSBBoolean.class}).method.fpcDeepCopy(method);
  }
  
  public TSSHBeforeOpenServerForwardingEvent(Object klass, String method, Class[] args) {
    super(klass, method, args);
  }
  
  public TSSHBeforeOpenServerForwardingEvent(MethodRecord method) {
  	super(method);
  }
  
  public TSSHBeforeOpenServerForwardingEvent() {
  }
  
  public final void invoke(DestructibleObject Sender, TElSocket Socket, TSBBoolean Disposition) {
    // The socket is handed over as the same object, in the Callback's order with Disposition last.
    invokeObjectFunc(new Object[] { Sender, Socket, Disposition});
  }
  
} /* TSSHBeforeOpenServerForwardingEvent */
