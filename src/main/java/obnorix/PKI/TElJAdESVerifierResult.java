/*
 * Carries a verification outcome as two public fields, a validity value and an int of reasons,
 * with no logic of its own.
 */
package obnorix.PKI;

import app.crypto.support.DestructibleObject;

public class TElJAdESVerifierResult extends DestructibleObject  {
  public TSBJAdESValidity Validity;
  public int Reasons;

    static {
        TElJAdESVerifierResult.fpc_init_typed_consts_helper();
    }
    public TElJAdESVerifierResult() {
        super();
    }

  public static void fpc_init_typed_consts_helper() {
  }

}
