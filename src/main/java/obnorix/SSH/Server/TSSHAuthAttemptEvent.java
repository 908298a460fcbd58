/*
 * Routes an authentication-attempt call from invoke to a bound handler. It passes the sender, the
 * username, an int of authentication types and an accept flag.
 */
package obnorix.SSH.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBBoolean;

/**
 * <p>Fires when the client attempts authentication.</p>
 */
public final class TSSHAuthAttemptEvent extends VirtualClassMethodInvoker {

  public interface Callback {
    void tsshAuthAttemptEventCallback(DestructibleObject Sender, String Username, int AuthenticationTypes, TSBBoolean Accept);
  };

  public TSSHAuthAttemptEvent(Callback __callback) {
    // The four classes, in order, must match tsshAuthAttemptEventCallback's parameters.
    new VirtualClassMethodInvoker(__callback, "tsshAuthAttemptEventCallback", new Class[] {DestructibleObject.class, String.class, Integer.TYPE, TSBBoolean.class}).method.fpcDeepCopy(method);
  }
  
  public TSSHAuthAttemptEvent(Object klass, String method, Class[] args) {
    super(klass, method, args);
  }
  
  public TSSHAuthAttemptEvent(MethodRecord method) {
  	super(method);
  }
  
  public TSSHAuthAttemptEvent() {
  }
  
  /**
   * AuthenticationTypes is boxed explicitly with Integer.valueOf, which fits the Integer.TYPE slot
   * declared in the Callback constructor's class array.
   */
  public final void invoke(DestructibleObject Sender, String Username, int AuthenticationTypes, TSBBoolean Accept) {
    invokeObjectFunc(new Object[] { Sender, Username, Integer.valueOf(AuthenticationTypes), Accept});
  }
  
} /* TSSHAuthAttemptEvent */
