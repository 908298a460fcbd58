/*
 * Wraps a password authentication handler. The handler gets the user name, the password and a
 * TSSHAuthPasswordEventParams object whose public Accept and ForceChangePassword booleans it can
 * set.
 */
package obnorix.SSH.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

/**
 * <p>Fires when the client attempts password authentication.</p>
 */
public final class TSSHAuthPasswordEvent extends VirtualClassMethodInvoker {

  public interface Callback {
    void tsshAuthPasswordEventCallback(DestructibleObject Sender, String Username, String Password, TSSHAuthPasswordEventParams e);
  };

  public TSSHAuthPasswordEvent(Callback __callback) {
    new VirtualClassMethodInvoker(__callback, "tsshAuthPasswordEventCallback", new Class[] {DestructibleObject.class, String.class, String.class, TSSHAuthPasswordEventParams.class}).method.fpcDeepCopy(method);
  }
  
  public TSSHAuthPasswordEvent(Object klass, String method, Class[] args) {
    super(klass, method, args);
  }
  
  public TSSHAuthPasswordEvent(MethodRecord method) {
  	super(method);
  }
  
  public TSSHAuthPasswordEvent() {
  }
  
  /**
   * e is handed over by reference at index 3, so the handler's writes to its fields stay on the
   * object the caller passed in.
   */
  public final void invoke(DestructibleObject Sender, String Username, String Password, TSSHAuthPasswordEventParams e) {
    invokeObjectFunc(new Object[] { Sender, Username, Password, e});
  }
  
} /* TSSHAuthPasswordEvent */
