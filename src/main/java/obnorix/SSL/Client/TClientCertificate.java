/*
 * Record holding a client certificate's type, certificate bytes and private key bytes, with copy
 * and initialization helpers.
 */
package obnorix.SSL.Client;

import app.crypto.support.Copyable;

public final class TClientCertificate extends Copyable
{
  public TClientCertificateType CertificateType = TClientCertificateType.ccRSA;
  public byte[] CertificateData;
  public byte[] PrivateKeyData;
  static
  {
    fpc_init_typed_consts_helper();
  }

  // Copies this record's fields into the given record
  @Override
  public final void fpcDeepCopy(Copyable _dest)
  {
    TClientCertificate dest = (TClientCertificate)_dest;
    dest.CertificateType = this.CertificateType;
    // The byte arrays are shared by reference, not cloned, so changing one record's array contents
    // shows in the other.
    dest.CertificateData = this.CertificateData;
    dest.PrivateKeyData = this.PrivateKeyData;
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  public final void fpcInitializeRec()
  {
    // Replaces both arrays with empty non-null arrays; CertificateType keeps its current value.
    this.CertificateData = new byte[0];
    this.PrivateKeyData = new byte[0];
  }

}
