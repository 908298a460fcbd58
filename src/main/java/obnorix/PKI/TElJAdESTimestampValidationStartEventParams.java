package obnorix.PKI;

import app.crypto.support.DestructibleObject;

/**
 * Flags an event handler sets at the start of timestamp validation to choose whether chain and
 * signature checks run.
 */
public class TElJAdESTimestampValidationStartEventParams extends DestructibleObject  {
  /**
   * <p> Set this parameter to <b>true</b> to enable chain validation for the current certificate 
   * chain, or <b>false</b> to disable it. </p>
   */
  public boolean ValidateChain;
  /**
   * <p> Set this parameter to <b>true</b> to enable signature validation, or <b>false</b> to disable it. </p>
   */
  public boolean ValidateSignature;

    static {
        TElJAdESTimestampValidationStartEventParams.fpc_init_typed_consts_helper();
    }
    public TElJAdESTimestampValidationStartEventParams() {
        super();
    }

  public static void fpc_init_typed_consts_helper() {
  }

}
