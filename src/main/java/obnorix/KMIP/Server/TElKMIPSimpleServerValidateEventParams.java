/*
 * Carries an integer operation status and a TSBCertificateValidity value as public mutable fields,
 * with no behaviour of its own.
 */
package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBCertificateValidity;

public class TElKMIPSimpleServerValidateEventParams extends DestructibleObject {
  public int OperationStatus;
  public TSBCertificateValidity Validity;
  public static  void fpc_init_typed_consts_helper() {
  }
  
  static {
    fpc_init_typed_consts_helper();
  }

}
