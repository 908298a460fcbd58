/*
 * Public holder for a certificate and a private key as byte buffers with size counts; all are zero
 * or null after construction.
 */
package obnorix.SSL.Client;

import app.crypto.support.DestructibleObject;

public class TElCertificateNeededEventParams extends DestructibleObject
{
  public int CertificateSize;
  public int PrivateKeySize;
  public byte[] CertificateBuffer;
  public byte[] PrivateKeyBuffer;
  static
  {
    fpc_init_typed_consts_helper();
  }

  public TElCertificateNeededEventParams()
  {
    super();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

}
