/*
 * Holds key material in one of two forms: a bit size with data, or a named curve with data. Each
 * constructor sets a fixed algorithm code and leaves the other form's field empty (bits 0 or an
 * empty curve). Data is stored through SBBufferUtils.cloneArray. getData returns the stored array
 * itself. Destroy releases the curve string and the data array.
 */
package obnorix.PKI;

import app.crypto.support.DestructibleObject;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

class TElKeyVaultTempKey extends DestructibleObject {
  protected int FAlgorithm;
  protected int FBits;
  protected String FCurve;
  protected byte[] FData;

  static {
    fpc_init_typed_consts_helper();
  }

  public TElKeyVaultTempKey(int Bits, byte[] Data) {
    super();
    FAlgorithm = 29697;
    FBits = Bits;
    FCurve = SBStrUtils.EmptyString;
    FData = SBBufferUtils.cloneArray(Data);
  }

  public TElKeyVaultTempKey(String Curve, byte[] Data) {
    super();
    FAlgorithm = 29701;
    FBits = 0;
    FCurve = Curve;
    FData = SBBufferUtils.cloneArray(Data);
  }

  public TElKeyVaultTempKey() {
    super();
  }

  public static void fpc_init_typed_consts_helper() {
  }

  @Override
  public void Destroy() {
    String[] curveRef = new String[]{FCurve};
    SBUtils.releaseString(curveRef);
    FCurve = curveRef[0];
    byte[][] dataRef = new byte[][]{FData};
    SBUtils.releaseArray(dataRef);
    FData = dataRef[0];
    super.Destroy();
  }

  public int getAlgorithm() {
    return FAlgorithm;
  }

  public int getBits() {
    return FBits;
  }

  public String getCurve() {
    return FCurve;
  }

  public byte[] getData() {
    return FData;
  }

}
