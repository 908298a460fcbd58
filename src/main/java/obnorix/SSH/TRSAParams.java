/*
 * Holds an RSA modulus and its two exponents as TLInt fields, which fpcDeepCopy moves from one
 * record to another.
 */
package obnorix.SSH;

import app.crypto.support.Copyable;

import obnorix.Base.TLInt;

public final class TRSAParams extends Copyable {

  static {
    fpc_init_typed_consts_helper();
  }

  // Copies this record's fields into the given record.
  @Override
  public final void fpcDeepCopy(Copyable DestObject)
  {
      TRSAParams dest = (TRSAParams) DestObject;
      // Only references are assigned, so after the copy both records share the same TLInt objects.
      dest.Modulus = this.Modulus;
      dest.PublicExponent = this.PublicExponent;
      dest.PrivateExponent = this.PrivateExponent;
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  public TLInt Modulus;

  public TLInt PublicExponent;

  public TLInt PrivateExponent;
}
