/*
 * Plain holder of two public string fields, both null until set, that is handed to a banner
 * handler.
 */
package obnorix.SSH.Server;

import app.crypto.support.DestructibleObject;

/**
 * <p>Parameters of the authentication banner event.</p>
 */
public class TSSHAuthBannerEventParams extends DestructibleObject {

  public String Banner;
  public String LanguageTag;
  
  static {
    fpc_init_typed_consts_helper();
  }
  
  public static void fpc_init_typed_consts_helper() {
  }
  
} /* TSSHAuthBannerEventParams */
