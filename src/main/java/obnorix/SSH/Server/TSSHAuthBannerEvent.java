/*
 * Binds a banner handler to the invoker base. The handler gets the user name, a session id and a
 * TSSHAuthBannerEventParams object whose public Banner and LanguageTag fields it can fill in.
 */
package obnorix.SSH.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

/**
 * <p>The event is fired before client authentication begins, allowing the server to set up an authentication banner.</p>
 */
public final class TSSHAuthBannerEvent extends VirtualClassMethodInvoker {

  public interface Callback {
    void tsshAuthBannerEventCallback(DestructibleObject Sender, String UserName, int SessionId, TSSHAuthBannerEventParams e);
  };

  public TSSHAuthBannerEvent(Callback __callback) {
    new VirtualClassMethodInvoker(__callback, "tsshAuthBannerEventCallback", new Class[] {DestructibleObject.class, String.class, Integer.TYPE, TSSHAuthBannerEventParams.class}).method.fpcDeepCopy(method);
  }
  
  public TSSHAuthBannerEvent(Object klass, String method, Class[] args) {
    super(klass, method, args);
  }
  
  public TSSHAuthBannerEvent(MethodRecord method) {
  	super(method);
  }
  
  public TSSHAuthBannerEvent() {
  }
  
  /**
   * The params object e is passed by reference at the last index, so values the handler writes to
   * it stay on the same object the caller supplied.
   */
  public final void invoke(DestructibleObject Sender, String UserName, int SessionId, TSSHAuthBannerEventParams e) {
    invokeObjectFunc(new Object[] { Sender, UserName, Integer.valueOf(SessionId), e});
  }
  
} /* TSSHAuthBannerEvent */
