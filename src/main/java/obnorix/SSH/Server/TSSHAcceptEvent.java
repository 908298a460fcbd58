/*
 * Carries a handler for the server socket's accept step. invoke passes the sender, the accepted
 * socket and a disposal flag, in that order, to the bound method.
 */
package obnorix.SSH.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TElSocket;
import obnorix.Base.TSBBoolean;

/**
 * <p>The event fires each time the SSH server socket accepts a new connection.</p>
 */
public final class TSSHAcceptEvent extends VirtualClassMethodInvoker {

  public interface Callback {
    void tsshAcceptEventCallback(DestructibleObject Sender, TElSocket ASocket, TSBBoolean Dispose);
  };

  /**
   * This constructor implicitly runs the base no-argument constructor before it builds the
   * temporary invoker whose record goes through fpcDeepCopy.
   */
  public TSSHAcceptEvent(Callback __callback) {
    new VirtualClassMethodInvoker(__callback, "tsshAcceptEventCallback", new Class[] {DestructibleObject.class, TElSocket.class, TSBBoolean.class}).method.fpcDeepCopy(method);
  }
  
  public TSSHAcceptEvent(Object klass, String method, Class[] args) {
    super(klass, method, args);
  }
  
  public TSSHAcceptEvent(MethodRecord method) {
  	super(method);
  }
  
  public TSSHAcceptEvent() {
  }
  
  public final void invoke(DestructibleObject Sender, TElSocket ASocket, TSBBoolean Dispose) {
    invokeObjectFunc(new Object[] { Sender, ASocket, Dispose});
  }
  
} /* TSSHAcceptEvent */
