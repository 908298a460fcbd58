/*
 * Carries two public flags, ValidateChain and ValidateSignature, both false until set, on an
 * EventSender subclass.
 */
package obnorix.PKI;

import app.crypto.support.EventSender;

public class TElCAdESSignatureValidationStartEventParams extends EventSender 
{
  public boolean ValidateChain;
  public boolean ValidateSignature;

  static {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper() {
    /* Empty method body */
  }
}
