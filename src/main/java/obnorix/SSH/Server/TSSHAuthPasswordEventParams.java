/*
 * Holds two public boolean fields, both false until a handler or caller sets them.
 */
package obnorix.SSH.Server;

import app.crypto.support.DestructibleObject;

/**
 * <p>Parameters of the password authentication event.</p>
 */
public class TSSHAuthPasswordEventParams extends DestructibleObject {

  public boolean Accept;
  public boolean ForceChangePassword;
  
  static {
    fpc_init_typed_consts_helper();
  }
  
  public static void fpc_init_typed_consts_helper() {
  }
  
} /* TSSHAuthPasswordEventParams */
