/*
 * Binds a public-key authentication handler. invoke passes the sender, the user name, a TElSSHKey
 * and an accept flag, in that order.
 */
package obnorix.SSH.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBBoolean;
import obnorix.SSH.TElSSHKey;

/**
 * <p>Fires when the client attempts public key authentication.</p>
 */
public final class TSSHAuthPublicKeyEvent extends VirtualClassMethodInvoker {

  public interface Callback {
    void tsshAuthPublicKeyEventCallback(DestructibleObject Sender, String Username, TElSSHKey PublicKey, TSBBoolean Accept);
  };

  /**
   * The temporary invoker is given tsshAuthPublicKeyEventCallback and four parameter classes. Its
   * record and this object's method field go to fpcDeepCopy, and the temporary is then dropped.
   */
  public TSSHAuthPublicKeyEvent(Callback __callback) {
    new VirtualClassMethodInvoker(__callback, "tsshAuthPublicKeyEventCallback", new Class[] {DestructibleObject.class, String.class, TElSSHKey.class, TSBBoolean.class}).method.fpcDeepCopy(method);
  }
  
  public TSSHAuthPublicKeyEvent(Object klass, String method, Class[] args) {
    super(klass, method, args);
  }
  
  public TSSHAuthPublicKeyEvent(MethodRecord method) {
  	super(method);
  }
  
  public TSSHAuthPublicKeyEvent() {
  }
  
  /**
   * The key object is placed at index 2 as is, without being copied.
   */
  public final void invoke(DestructibleObject Sender, String Username, TElSSHKey PublicKey, TSBBoolean Accept) {
    invokeObjectFunc(new Object[] { Sender, Username, PublicKey, Accept});
  }
  
} /* TSSHAuthPublicKeyEvent */
