package obnorix.PGP;

import app.crypto.support.DestructibleObject;

/**
 * One entry of a preferred AEAD ciphersuites subpacket: a symmetric algorithm with the AEAD mode
 * it is used in.
 */
public class TElPGPAEADCiphersuite extends DestructibleObject {

  protected int FSymmetricKeyAlgorithm;
  protected int FAEADAlgorithm;

  public TElPGPAEADCiphersuite(int symmetricKeyAlgorithm, int AEADAlgorithm) {
    FSymmetricKeyAlgorithm = symmetricKeyAlgorithm;
    FAEADAlgorithm = AEADAlgorithm;
  }

  public final int getSymmetricKeyAlgorithm() {
    return FSymmetricKeyAlgorithm;
  }

  public final int getAEADAlgorithm() {
    return FAEADAlgorithm;
  }

  @Override
  public TElPGPAEADCiphersuite clone() {
    return new TElPGPAEADCiphersuite(FSymmetricKeyAlgorithm, FAEADAlgorithm);
  }

}
