/*
 * Runs hashes by OpenPGP digest algorithm number, translating each number through
 * SBPGPUtils.translateMDAlgorithmFromPGP. mdInitialize puts a new handler in slot 0, mdFinalize
 * returns its digest and frees it, and mdHash wraps one update between the two.
 */
package obnorix.PGP;

import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;

public final class SBPGPMD {

  public static final void mdInitialize(TElHashFunction[] handler,
                                        int algorithm) {
    handler[0] = null;
    handler[0] = new TElHashFunction(SBPGPUtils.translateMDAlgorithmFromPGP(algorithm), (TElCustomCryptoProvider)null);
  }
  
  /**
   * Slot 0 receives whatever freeAndNil leaves in the temporary array. Call mdInitialize before
   * hashing with this slot again.
   */
  public static final byte[] mdFinalize(TElHashFunction[] handler) {
      byte[] result;
      result = handler[0].finish();
      Object[] tmpObjectArray1 = { handler[0] };
      SBUtils.freeAndNil(tmpObjectArray1);
      handler[0] = (TElHashFunction)tmpObjectArray1[0];
      return result;
  }

  public static final int mdGetDigestSize(int algorithm) {
      int result;
      // Shifting right by 3 turns bits into bytes; for example, 256 bits gives 32.
      result = TElHashFunction.getDigestSizeBits(TElHashFunction.class, SBPGPUtils.translateMDAlgorithmFromPGP(algorithm), null) >>> 3;
      return result;
  }

  public static final byte[] mdHash(int algorithm, byte[] data, int size) {
    byte[] result;
    TElHashFunction[] hash_handler = new TElHashFunction[1];
    mdInitialize(hash_handler, algorithm);
    TElHashFunction handler = hash_handler[0];
    handler.update(data, 0, size);
    result = mdFinalize(new TElHashFunction[] { handler });
    return result;
  }
}
