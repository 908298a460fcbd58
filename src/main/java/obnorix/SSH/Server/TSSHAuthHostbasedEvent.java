/*
 * Wraps a host-based authentication handler. invoke forwards the sender, the client and server
 * user names, the host, the public key and an accept flag as a six-element array.
 */
package obnorix.SSH.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBBoolean;
import obnorix.SSH.TElSSHKey;

/**
 * <p>Fires when the client attempts host-based authentication.</p>
 */
public final class TSSHAuthHostbasedEvent extends VirtualClassMethodInvoker {

  public interface Callback {
    void tsshAuthHostbasedEventCallback(DestructibleObject Sender, String Username, String ServerUsername, String Host, TElSSHKey PublicKey, TSBBoolean Accept);
  };

  /**
   * The three consecutive String.class entries stand for Username, ServerUsername and Host.
   * Reordering the Callback parameters means reordering this array too.
   */
  public TSSHAuthHostbasedEvent(Callback __callback) {
    new VirtualClassMethodInvoker(__callback, "tsshAuthHostbasedEventCallback", new Class[] {DestructibleObject.class, String.class, String.class, String.class, TElSSHKey.class, TSBBoolean.class}).method.fpcDeepCopy(method);
  }
  
  public TSSHAuthHostbasedEvent(Object klass, String method, Class[] args) {
    super(klass, method, args);
  }
  
  public TSSHAuthHostbasedEvent(MethodRecord method) {
  	super(method);
  }
  
  public TSSHAuthHostbasedEvent() {
  }
  
  /**
   * Username and ServerUsername share a type, so swapping them here would still compile but
   * deliver the values to the handler in the wrong slots.
   */
  public final void invoke(DestructibleObject Sender, String Username, String ServerUsername, String Host, TElSSHKey PublicKey, TSBBoolean Accept) {
    invokeObjectFunc(new Object[] { Sender, Username, ServerUsername, Host, PublicKey, Accept});
  }
  
} /* TSSHAuthHostbasedEvent */
