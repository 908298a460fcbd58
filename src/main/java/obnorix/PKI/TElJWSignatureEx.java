/*
 * Package-private subclass of TElJWSignature that adds public final wrappers around signCalc and
 * validateCalc. They pass every argument through unchanged and return that method's result, so
 * code in this package can sign or validate a to-be-signed buffer with a certificate key.
 */
package obnorix.PKI;

import obnorix.Base.TElJWSignature;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBJWSignAlgorithm;
import obnorix.Base.TSBJWValidationResult;

class TElJWSignatureEx extends TElJWSignature  {

    static {
        TElJWSignatureEx.fpc_init_typed_consts_helper();
    }
    public TElJWSignatureEx() {
        super();
    }
    
  public final String signCalcPub(byte[] tbs, boolean allowStream, TSBJWSignAlgorithm algorithm,
      TElX509Certificate key) {
    return signCalc(tbs, allowStream, algorithm, key);
  }

  public final TSBJWValidationResult validateCalcPub(byte[] tbs, boolean allowStream,
      byte[] hash, TSBJWSignAlgorithm algorithm, TElX509Certificate key) {
    TSBJWValidationResult result = TSBJWValidationResult.jwvrSuccess;
    return validateCalc(tbs, allowStream, hash, algorithm, key);
  }

  public static void fpc_init_typed_consts_helper() {
  }

}
